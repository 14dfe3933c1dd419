package ro.belnozo.coffee.tech.database.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import ro.belnozo.coffee.tech.MainApplication;
import ro.belnozo.coffee.tech.database.DatabaseManager;

/**
 * Builds one report row per fiscal operation from the nomenclator table, for a given registration.
 * Each row carries the operation's code and name, whether it was done (as a count in text), and
 * its recorded description. getList runs one SQL query, maps each cursor row into a new object,
 * and shows a Toast when nothing comes back.
 */
public class RaportMentenanteFiscaleModel
{
	private String cod;
	private String nume;
	/**
	 * The count of matching fiscal maintenance rows, as text, for example "0" or "1".
	 */
	private String efectuata;
	private String descriere;

	public RaportMentenanteFiscaleModel(String cod, String nume, String efectuata, String descriere)
	{
		this.cod = cod;
		this.nume = nume;
		this.efectuata = efectuata;
		this.descriere = descriere;
	}

	public String getCod()
	{
		return cod;
	}

	public void setCod(String cod)
	{
		this.cod = cod;
	}

	public String getNume()
	{
		return nume;
	}

	public void setNume(String nume)
	{
		this.nume = nume;
	}

	public String getEfectuata()
	{
		return efectuata;
	}

	public void setEfectuata(String efectuata)
	{
		this.efectuata = efectuata;
	}

	public String getDescriere()
	{
		return descriere;
	}

	public void setDescriere(String descriere)
	{
		this.descriere = descriere;
	}


	public static ArrayList<RaportMentenanteFiscaleModel> getList(int idInregistrare, boolean validat)
	{

		ArrayList<RaportMentenanteFiscaleModel> list = new ArrayList<>();

		// database instance
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		String SQLJoin;
		// With validat set, the INNER JOIN keeps only the operations recorded for this
		// registration. Otherwise the LEFT JOIN lists every fiscal operation, and the description
		// is null for those not recorded.
		if (validat) SQLJoin = " INNER JOIN ";
		else SQLJoin = " LEFT JOIN ";

		// The operations come from nomenclator rows with fiscal = 1, sorted by name. Worked case:
		// fiscal operations A and B, and registration 7 has one row for A. With validat false this
		// gives A with efectuata 1 and its description, and B with 0 and a null description; with
		// validat true it gives only A. If one operation is recorded twice with different
		// descriptions, two rows appear and each counts 2.
		String selectSQL = "SELECT DISTINCT o.cod, o.nume, " +
				" (SELECT COUNT(r." + MentenanteFiscaleModel.COL_COD_OPERATIUNE + ") FROM " + MentenanteFiscaleModel.TABLE + " r " +
				" WHERE (" + MentenanteFiscaleModel.COL_ID_INREGISTRARE + " = " + idInregistrare + " AND r." + MentenanteFiscaleModel.COL_COD_OPERATIUNE + "=o.cod)) efectuata, " +
				" m." + MentenanteFiscaleModel.COL_DESCRIERE + " " +

				" FROM nomenclator o " +
				SQLJoin + " ( SELECT * FROM " + MentenanteFiscaleModel.TABLE + " WHERE " + MentenanteFiscaleModel.COL_ID_INREGISTRARE + " = " + idInregistrare + " ) m " +
				" ON o.cod=m." + MentenanteFiscaleModel.COL_COD_OPERATIUNE + " " +

				" WHERE o.fiscal = 1 " +
				" ORDER BY o.nume ASC ";

		Log.d("sqlMF", selectSQL);

		Cursor c = db.rawQuery(selectSQL, null);

		if (c.moveToFirst())
		{
			do
			{
				HashMap<String, String> mentenante = new HashMap<>();

				mentenante.put("cod", c.getString(0));
				mentenante.put("nume", c.getString(1));
				// getInt reads the COUNT as a number and String.valueOf turns it into text for the
				// model.
				mentenante.put("efectuata", String.valueOf(c.getInt(2)));
				mentenante.put("descriere", c.getString(3));

				list.add(new RaportMentenanteFiscaleModel(
						mentenante.get("cod"),
						mentenante.get("nume"),
						mentenante.get("efectuata"),
						mentenante.get("descriere")));

			} while (c.moveToNext());
		} else
		{
			// Shown when the join returns no rows, for example when validat is true and nothing
			// has been recorded for this registration.
			Toast.makeText(MainApplication.getContext(), "Nu sunt mentenante fiscale", Toast.LENGTH_SHORT).show();
		}
		c.close();
		DatabaseManager.getInstance().closeDatabase();
		return list;

	}
}
