/*
 * Holds the column-name constants for the machines table and a mutable row object with getters and
 * setters for code, series, machine type, location id, location name and locality.
 * RaportAparateModel builds its queries from TABLE and from the cod and id_locatie constants.
 */
package ro.belnozo.coffee.tech.database.models;

public class AparateModel
{
	public static final String TABLE = "aparate";

	public static final String COL_COD = "cod";
	public static final String COL_SERIE = "serie";
	public static final String COL_TIP_APARAT = "cod_tip_aparat";

	/**
	 * Report queries match id_locatie against the location id on maintenance master rows. The
	 * field is an int and is 0 when unset.
	 */
	public static final String COL_ID_LOCATIE = "id_locatie";
	public static final String COL_LOCATIE = "locatie";
	public static final String COL_LOCALITATE = "localitate";

	private String cod;
	private String serie;
	private String tip_aparat;

	private int id_locatie;
	private String locatie;
	private String localitate;

	public String getCod()
	{
		return cod;
	}

	public void setCod(String cod)
	{
		this.cod = cod;
	}

	public String getSerie()
	{
		return serie;
	}

	public void setSerie(String serie)
	{
		this.serie = serie;
	}

	public String getTip_aparat()
	{
		return tip_aparat;
	}

	public void setTip_aparat(String tip_aparat)
	{
		this.tip_aparat = tip_aparat;
	}

	public int getId_locatie()
	{
		return id_locatie;
	}

	public void setId_locatie(int id_locatie)
	{
		this.id_locatie = id_locatie;
	}

	public String getLocatie()
	{
		return locatie;
	}

	public void setLocatie(String locatie)
	{
		this.locatie = locatie;
	}

	public String getLocalitate()
	{
		return localitate;
	}

	public void setLocalitate(String localitate)
	{
		this.localitate = localitate;
	}


}
