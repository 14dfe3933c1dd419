/*
 * Names the maintenance master table and its columns, and carries one maintenance record: machine
 * code, location id, registration date, check-in and check-out times, remarks and a server-side
 * id. Dates and times are held as strings. The daily machine report joins this table to the
 * machines table and filters it by registration date.
 */
package ro.belnozo.coffee.tech.database.models;

public class MentenanteMasterModel
{
	public static final String TABLE = "mentenante_master";

	public static final String COL_ID = "_id";
	public static final String COL_COD_APARAT = "cod_aparat";
	public static final String COL_ID_LOCATIE = "id_locatie";
	public static final String COL_DATA_INREGISTRARE = "data_inregistrare";
	public static final String COL_ORA_CHECKIN = "ora_checkin";
	public static final String COL_ORA_CHECKOUT = "ora_checkout";
	public static final String COL_OBSERVATII = "observatii";
	public static final String COL_ID_INREGISTRARE_SERVER = "id_inregistrare_server";


	/**
	 * The daily machine report orders its rows by this _id, highest first.
	 */
	private int ID;
	private String cod_aparat;
	/**
	 * RaportAparateModel joins on cod_aparat and id_locatie together, so a record shows up in the
	 * daily report only if both values match the same machine row.
	 */
	private int id_locatie;
	/**
	 * The daily report compares data_inregistrare with the caller's string by plain equality, so a
	 * record is found only when the stored text is exactly the text passed in.
	 */
	private String data_inregistrare;
	private String ora_checkin;
	private String ora_checkout;
	private String observatii;
	/**
	 * An int that reads 0 until a setter assigns it.
	 */
	private int id_inregistrare_server;


	public int getID()
	{
		return ID;
	}

	public void setID(int ID)
	{
		this.ID = ID;
	}

	public String getCod_aparat()
	{
		return cod_aparat;
	}

	public void setCod_aparat(String cod_aparat)
	{
		this.cod_aparat = cod_aparat;
	}

	public int getId_locatie()
	{
		return id_locatie;
	}

	public void setId_locatie(int id_locatie)
	{
		this.id_locatie = id_locatie;
	}

	public String getData_inregistrare()
	{
		return data_inregistrare;
	}

	public void setData_inregistrare(String data_inregistrare)
	{
		this.data_inregistrare = data_inregistrare;
	}

	public String getOra_checkin()
	{
		return ora_checkin;
	}

	public void setOra_checkin(String ora_checkin)
	{
		this.ora_checkin = ora_checkin;
	}

	public String getOra_checkout()
	{
		return ora_checkout;
	}

	public void setOra_checkout(String ora_checkout)
	{
		this.ora_checkout = ora_checkout;
	}

	public String getObservatii()
	{
		return observatii;
	}

	public void setObservatii(String observatii)
	{
		this.observatii = observatii;
	}

	public int getId_inregistrare_server()
	{
		return id_inregistrare_server;
	}

	public void setId_inregistrare_server(int id_inregistrare_server)
	{
		this.id_inregistrare_server = id_inregistrare_server;
	}
}
