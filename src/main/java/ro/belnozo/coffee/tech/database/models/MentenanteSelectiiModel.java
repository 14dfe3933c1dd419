/*
 * Names the maintenance selections table and its columns, and carries one row: a maintenance id, a
 * selection code and that selection's counter value.
 */
package ro.belnozo.coffee.tech.database.models;

public class MentenanteSelectiiModel
{
	public static final String TABLE = "mentenante_selectii";

	public static final String COL_ID = "_id";
	public static final String COL_ID_MENTENANTA = "id_mentenanta";
	public static final String COL_COD_SELECTIE = "cod_selectie";
	public static final String COL_CONTOR = "contor";


	private int ID;
	private int id_mentenanta;
	private String cod_selectie;
	/**
	 * An int counter that reads 0 until it is set; the setter accepts any value.
	 */
	private int contor;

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

	public String getCod_selectie()
	{
		return cod_selectie;
	}

	public void setCod_selectie(String cod_selectie)
	{
		this.cod_selectie = cod_selectie;
	}

	public int getContor()
	{
		return contor;
	}

	public void setContor(int contor)
	{
		this.contor = contor;
	}
}
