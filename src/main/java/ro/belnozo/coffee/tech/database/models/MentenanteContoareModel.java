/*
 * Names the maintenance counters table and its columns, and carries one row of counter readings as
 * a plain mutable object. Only getters and setters are defined, and nothing here touches the
 * database.
 */
package ro.belnozo.coffee.tech.database.models;

public class MentenanteContoareModel
{
	public static final String TABLE = "mentenante_contoare";

	public static final String COL_ID = "_id";
	public static final String COL_ID_MENTENANTA = "id_mentenanta";
	public static final String COL_CONTOR_GENERAL = "contor_general";
	public static final String COL_CONTOR_BANI_TOTAL = "contor_bani_total";
	public static final String COL_CONTOR_BANI_PARTIAL = "contor_bani_partial";
	public static final String COL_CONTOR_REST = "contor_rest";
	public static final String COL_CONTOR_TESTE = "contor_teste";


	/**
	 * Unset fields keep Java defaults, so a new object reads 0 for the ids and int counters and
	 * 0.0 for the double ones.
	 */
	private int ID;
	private int id_mentenanta;
	private int contor_general;
	/**
	 * The total money, partial money and rest counters are doubles, while the general and test
	 * counters are ints. No setter checks ranges or signs.
	 */
	private double contor_bani_total;
	private double contor_bani_partial;
	private double contor_rest;
	private int contor_teste;

	public int getID()
	{
		return ID;
	}

	public void setID(int ID)
	{
		this.ID = ID;
	}

	public int getId_mentenanta()
	{
		return id_mentenanta;
	}

	public void setId_mentenanta(int id_mentenanta)
	{
		this.id_mentenanta = id_mentenanta;
	}

	public int getContor_general()
	{
		return contor_general;
	}

	public void setContor_general(int contor_general)
	{
		this.contor_general = contor_general;
	}

	public double getContor_bani_total()
	{
		return contor_bani_total;
	}

	public void setContor_bani_total(double contor_bani_total)
	{
		this.contor_bani_total = contor_bani_total;
	}

	public double getContor_bani_partial()
	{
		return contor_bani_partial;
	}

	public void setContor_bani_partial(double contor_bani_partial)
	{
		this.contor_bani_partial = contor_bani_partial;
	}

	public double getContor_rest()
	{
		return contor_rest;
	}

	public void setContor_rest(double contor_rest)
	{
		this.contor_rest = contor_rest;
	}

	public int getContor_teste()
	{
		return contor_teste;
	}

	public void setContor_teste(int contor_teste)
	{
		this.contor_teste = contor_teste;
	}

}
