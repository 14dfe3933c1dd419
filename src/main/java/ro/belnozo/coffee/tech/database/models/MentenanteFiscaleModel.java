/*
 * Names the fiscal maintenance table and its columns, and wraps one row that ties a registration
 * id to an operation code with a description. RaportMentenanteFiscaleModel.getList filters this
 * table by id_inregistrare and matches cod_operatiune against the codes in the nomenclator table.
 */
package ro.belnozo.coffee.tech.database.models;

public class MentenanteFiscaleModel
{
	public static final String TABLE = "mentenante_fiscale";

	public static final String COL_ID = "_id";
	public static final String COL_ID_INREGISTRARE = "id_inregistrare";
	public static final String COL_COD_OPERATIUNE = "cod_operatiune";
	public static final String COL_DESCRIERE = "descriere";


	private int ID;
	/**
	 * For one registration, getList counts the rows that share this id and an operation code to
	 * decide whether that operation counts as done.
	 */
	private int id_inregistrare;
	private String cod_operatiune;
	private String descriere;

	public int getID()
	{
		return ID;
	}

	public void setID(int ID)
	{
		this.ID = ID;
	}

	public int getId_inregistrare()
	{
		return id_inregistrare;
	}

	public void setId_inregistrare(int id_inregistrare)
	{
		this.id_inregistrare = id_inregistrare;
	}

	public String getCod_operatiune()
	{
		return cod_operatiune;
	}

	public void setCod_operatiune(String cod_operatiune)
	{
		this.cod_operatiune = cod_operatiune;
	}

	public String getDescriere()
	{
		return descriere;
	}

	public void setDescriere(String descriere)
	{
		this.descriere = descriere;
	}

}
