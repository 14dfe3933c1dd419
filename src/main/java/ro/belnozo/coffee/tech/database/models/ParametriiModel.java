/*
 * Names the parameters table and its columns, and carries one parameter row. ParametriiController
 * uses the same constants for its SQL and as the JSON keys when it loads the asset.
 */
package ro.belnozo.coffee.tech.database.models;

public class ParametriiModel
{
	public static final String TABLE = "parametrii";

	public static final String COL_COD = "cod";
	public static final String COL_VALOARE = "valoare";
	public static final String COL_DESCRIERE = "descriere";
	public static final String COL_ACCES_PUBLIC = "acces_public";


	private String cod;
	private String valoare;
	private String descriere;
	/**
	 * Stored in an INTEGER column that the table's CHECK limits to 0 or 1; a new object holds 0.
	 */
	private int acces_public;

	public String getCod()
	{
		return cod;
	}

	public void setCod(String cod)
	{
		this.cod = cod;
	}

	public String getValoare()
	{
		return valoare;
	}

	public void setValoare(String valoare)
	{
		this.valoare = valoare;
	}

	public String getDescriere()
	{
		return descriere;
	}

	public void setDescriere(String descriere)
	{
		this.descriere = descriere;
	}

	public int getAcces_public()
	{
		return acces_public;
	}

	public void setAcces_public(int acces_public)
	{
		this.acces_public = acces_public;
	}
}
