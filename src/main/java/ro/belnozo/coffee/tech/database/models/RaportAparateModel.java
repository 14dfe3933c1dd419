/*
 * Builds read-only report rows for machines, each with a code, series, type and a combined
 * location label. Two static queries load them from the machines table: one returns every machine,
 * and one returns the machines whose maintenance master records carry a given registration date.
 * Both open the database through DatabaseManager, map each cursor row into a new object, close the
 * cursor and the database, and show a short Toast when nothing matches.
 */
package ro.belnozo.coffee.tech.database.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import ro.belnozo.coffee.tech.MainApplication;
import ro.belnozo.coffee.tech.database.DatabaseManager;

public class RaportAparateModel
{
	private String codAparat;
	private String serie;
	private String tipAparat;
	/**
	 * Location and locality joined into one label, for example "Hall" and "Town" become "Hall,
	 * Town".
	 */
	private String locatia;


	public RaportAparateModel(String codAparat, String serie, String tipAparat, String locatia)
	{
		this.codAparat = codAparat;
		this.serie = serie;
		this.tipAparat = tipAparat;
		this.locatia = locatia;
	}

	public String getCodAparat()
	{
		return codAparat;
	}

	public String getLocatia()
	{
		return locatia;
	}

	public String getSerie()
	{
		return serie;
	}

	//intoarce lista tuturor aparatelor
	public static ArrayList<RaportAparateModel> getList()
	{
		// An empty list is returned, not null, when the table has no rows.
		ArrayList<RaportAparateModel> aparateList = new ArrayList<>();

		// database instance
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		// In SQLite, || gives NULL if either side is NULL, so a machine missing its location or
		// locality gets a null locatia. DISTINCT drops rows that match in all four selected
		// columns.
		String selectSQL = "SELECT DISTINCT " +
				" cod AS codAparat, " +
				" serie AS serie, " +
				" cod_tip_aparat AS tipAparat, " +
				" locatie ||', '|| localitate AS locatia " +

				" FROM " + AparateModel.TABLE + " " +
				" ORDER BY serie ASC;";

		Cursor c = db.rawQuery(selectSQL, null);

		if (c.moveToFirst())
		{
			do
			{
				// The map only relabels cursor columns 0 to 3 before they are passed to the
				// constructor, in the same order as the SELECT list.
				HashMap<String, String> aparat = new HashMap<>();

				aparat.put("codAparat", c.getString(0));
				aparat.put("serie", c.getString(1));
				aparat.put("tipAparat", c.getString(2));
				aparat.put("locatia", c.getString(3));


				aparateList.add(new RaportAparateModel(
						aparat.get("codAparat"),
						aparat.get("serie"),
						aparat.get("tipAparat"),
						aparat.get("locatia")));

			} while (c.moveToNext());
		} else
		{
			// The user is told the list is empty, and the empty list is still returned.
			Toast.makeText(MainApplication.getContext(), "Nu sunt aparate", Toast.LENGTH_SHORT).show();
		}
		c.close();
		DatabaseManager.getInstance().closeDatabase();

		return aparateList;
	}


	/**
	 * @param azi : data selectata
	 * @return toate aparatele pentru care s-a facut mentenanta la data "azi"
	 */

	public static ArrayList<RaportAparateModel> getListMentenantaAzi(String azi)
	{
		ArrayList<RaportAparateModel> aparateList = new ArrayList<>();

		// database instance
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();


		// A maintenance record counts only when both its machine code and its location id match
		// the machine row. DISTINCT collapses several records for the same machine on that date
		// into one row. Rows come out in descending order of the master _id.
		String selectSQL = "SELECT DISTINCT " +
				" a.cod AS codAparat, " +
				" a.serie AS serieAparat, " +
				" a.cod_tip_aparat AS tipAparat, " +
				" a.locatie||', '|| a.localitate AS locatia " +

				" FROM " + AparateModel.TABLE + " a " +
				" INNER JOIN " + MentenanteMasterModel.TABLE + " m ON " +
				" m." + MentenanteMasterModel.COL_COD_APARAT + "=a." + AparateModel.COL_COD + " AND " +
				" m." + MentenanteMasterModel.COL_ID_LOCATIE + " =a." + AparateModel.COL_ID_LOCATIE + " " +

				" WHERE m." + MentenanteMasterModel.COL_DATA_INREGISTRARE + " = ?" +
				" ORDER BY m." + MentenanteMasterModel.COL_ID + " DESC;";

		Log.d("aparateMentenanteAzi", selectSQL);

		// azi is bound as a parameter and compared by exact string equality with
		// data_inregistrare, so its format must match the stored text.
		Cursor c = db.rawQuery(selectSQL, new String[]{azi});

		if (c.moveToFirst())
		{
			do
			{
				HashMap<String, String> aparat = new HashMap<>();

				aparat.put("codAparat", c.getString(0));
				aparat.put("serieAparat", c.getString(1));
				aparat.put("tipAparat", c.getString(2));
				aparat.put("locatieAparat", c.getString(3));

				aparateList.add(new RaportAparateModel(
						aparat.get("codAparat"),
						aparat.get("serieAparat"),
						aparat.get("tipAparat"),
						aparat.get("locatieAparat")));

			} while (c.moveToNext());
		} else
		{
			Toast.makeText(MainApplication.getContext(), "Nu sunt aparate cu mentenanțe efectuate azi!", Toast.LENGTH_SHORT).show();
		}
		c.close();
		DatabaseManager.getInstance().closeDatabase();

		return aparateList;
	}


}
