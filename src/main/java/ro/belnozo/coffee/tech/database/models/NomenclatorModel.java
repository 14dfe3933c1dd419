package ro.belnozo.coffee.tech.database.models;

/**
 * One operation of the catalogue (table nomenclator): cod, nume and the fiscal flag 0/1.
 */
public class NomenclatorModel
{
	private String cod;
	private String nume;
	private int fiscal;

	public String getCod()
	{
		return cod;
	}

	public String getNume()
	{
		return nume;
	}

	public int getFiscal()
	{
		return fiscal;
	}
}
