/*
 * Declares a report row for one maintenance, with an id, machine code, series, location, check-in
 * time and registration date, all kept as strings.
 */
package ro.belnozo.coffee.tech.database.models;

public class RaportMentenanteAziModel
{
	private String id;
	private String codAparat;
	private String serie;
	private String locatia;
	private String ora_checkin;
	private String data_inregistrare;

	public RaportMentenanteAziModel(String id, String codAparat, String serie, String locatia, String ora_checkin, String data_inregistrare)
	{
	}
}
