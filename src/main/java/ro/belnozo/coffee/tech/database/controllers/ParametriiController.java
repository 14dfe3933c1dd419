/*
 * Manages the local SQLite table of named parameters. It builds the table's CREATE statement,
 * inserts one row, reads the value, description or public-access flag for a single code, lists
 * every code, and reloads the whole table from a bundled JSON asset. The methods that read or
 * write open the database through the DatabaseManager singleton and call closeDatabase before
 * returning normally. All SQL is built from column names that the constructor copies out of
 * ParametriiModel into fields.
 */
package ro.belnozo.coffee.tech.database.controllers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.belnozo.coffee.tech.MainApplication;
import ro.belnozo.coffee.tech.database.DatabaseManager;
import ro.belnozo.coffee.tech.database.models.ParametriiModel;
import ro.belnozo.coffee.tech.utils.JSONManager;

public class ParametriiController extends NomenclatorController
{

	/**
	 * Column names for the parameters table, copied from ParametriiModel in the constructor;
	 * create, every query and the JSON load build their SQL from these.
	 */
	private String numeColCod;
	private String numeColValoare;
	private String numeColDescriere;
	private String numeColAccesPublic;

	public ParametriiController()
	{
		super();

		// numeTabela is inherited; setting it here points create, the queries and the asset file
		// name at the parameters table.
		this.numeTabela = ParametriiModel.TABLE;
		numeColCod = ParametriiModel.COL_COD;
		numeColValoare = ParametriiModel.COL_VALOARE;
		numeColDescriere = ParametriiModel.COL_DESCRIERE;
		numeColAccesPublic = ParametriiModel.COL_ACCES_PUBLIC;

	}

	@Override
	public String create()
	{
		// cod is both UNIQUE and the primary key, so a second row with the same code is rejected.
		// acces_public defaults to 0, and the CHECK rejects any value but 0 or 1. The column order
		// is cod, valoare, descriere, acces_public, and the positional INSERT in
		// insertDataFromAssets depends on it.
		String createQuery = "CREATE TABLE IF NOT EXISTS `" + numeTabela + "`(" +
				"`" + numeColCod + "` TEXT NOT NULL UNIQUE, " +
				"`" + numeColValoare + "` TEXT NOT NULL, " +
				"`" + numeColDescriere + "` TEXT, " +
				"`" + numeColAccesPublic + "` INTEGER NOT NULL DEFAULT 0 CHECK(`" + numeColAccesPublic + "` IN (0,1)), " +
				"PRIMARY KEY(`cod`));";

		return createQuery;
	}

	/**
	 * Insereaza o valoare in tabela parametrii
	 *
	 * @param parametrii
	 * @return id-ul randului inserat sau -1 la eroare
	 */
	public String insert(ParametriiModel parametrii)
	{

		// database instance
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		String parametruID;

		ContentValues values = new ContentValues();
		values.put(numeColCod, parametrii.getCod());
		values.put(numeColValoare, parametrii.getValoare());
		values.put(numeColDescriere, parametrii.getDescriere());
		// getAcces_public is an int, so it must be 0 or 1 to pass the table's CHECK constraint.
		values.put(numeColAccesPublic, parametrii.getAcces_public());

		db.beginTransaction();
		try
		{
			// SQLiteDatabase.insert returns the new rowid, or -1 when the row is rejected (for
			// example on a duplicate cod), and that number is returned as text.
			parametruID = String.valueOf(db.insert(numeTabela, null, values));

			db.setTransactionSuccessful();

		} catch (SQLException e)
		{
			throw new Error("Nu am putut insera datele în tabela " + numeTabela + "!");
		} finally
		{
			db.endTransaction();
		}

		DatabaseManager.getInstance().closeDatabase();

		return parametruID;
	}

	//intoarce valoare in functie de codul parametrului
	public String getValoare(String cod_parametru)
	{
		ParametriiModel parametru = new ParametriiModel();


		// database instance
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		// Starting from an empty string means an unknown code returns an empty string, not null.
		String valoare = "";
		parametru.setValoare(valoare);

		String selectSQL = "SELECT DISTINCT " + numeColValoare + " FROM " + numeTabela + " WHERE " + numeColCod + "=? LIMIT 1;";

		// String.valueOf turns a null code into the text "null", which is then matched as an
		// ordinary code and normally finds nothing.
		Cursor c = db.rawQuery(selectSQL, new String[]{String.valueOf(cod_parametru)});
		if (c.moveToFirst())
		{
			do
			{
				parametru.setValoare(c.getString(0));

			} while (c.moveToNext());
		}
		c.close();
		DatabaseManager.getInstance().closeDatabase();

		return parametru.getValoare();
	}

	//intoarce descriere in functie de codul parametrului
	public String getDescriere(String cod_parametru)
	{
		ParametriiModel parametru = new ParametriiModel();


		// database instance
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		String descriere = "";
		parametru.setDescriere(descriere);

		// descriere is the only nullable column, so a found code without a description returns
		// null, while a code that is not found returns the empty default.
		String selectSQL = "SELECT DISTINCT " + numeColDescriere + " FROM " + numeTabela + " WHERE " + numeColCod + "=? LIMIT 1;";

		Cursor c = db.rawQuery(selectSQL, new String[]{String.valueOf(cod_parametru)});
		if (c.moveToFirst())
		{
			do
			{
				parametru.setDescriere(c.getString(0));

			} while (c.moveToNext());
		}
		c.close();
		DatabaseManager.getInstance().closeDatabase();

		return parametru.getDescriere();
	}

	//intoarce acces_public in functie de codul parametrului
	public String getAcces_public(String cod_parametru)
	{
		// database instance
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		String acces_public = "";

		String selectSQL = "SELECT DISTINCT " + numeColAccesPublic + " FROM " + numeTabela + " WHERE " + numeColCod + "=? LIMIT 1;";

		Cursor c = db.rawQuery(selectSQL, new String[]{String.valueOf(cod_parametru)});
		if (c.moveToFirst())
		{
			do
			{
				// acces_public is stored as an INTEGER, and getString hands it back as text, for
				// example "0" or "1"; a missing code leaves the empty string.
				acces_public = c.getString(0);

			} while (c.moveToNext());
		}
		c.close();
		DatabaseManager.getInstance().closeDatabase();

		return acces_public;
	}

	//intoarce toate codurile parametriilor
	public List<String> getAllCodParametrii()
	{
		List<String> param = new ArrayList<>();

		// database instance
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		// Codes come back sorted ascending as text; an empty table gives an empty list rather than
		// null.
		String selectSQL = "SELECT DISTINCT " + numeColCod + " FROM " + numeTabela + " ORDER BY " + numeColCod + " ASC;";

		Cursor c = db.rawQuery(selectSQL, null);
		if (c.moveToFirst())
		{
			do
			{
				param.add(c.getString(0));
			} while (c.moveToNext());
		}
		c.close();
		DatabaseManager.getInstance().closeDatabase();
		return param;
	}

	/**
	 * Stocheaza datele existente in assets, prin apelarea metodelor definite in {@link ro.belnozo.coffee.tech.utils.JSONManager }
	 */
	@Override
	public void insertDataFromAssets()
	{
		// database instance
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		//query pentru stergerea inregistrarilor din tabela respectiva
		String sqlDelete = "DELETE FROM " + numeTabela + " ;";
		// No column list is given, so the four placeholders bind in the column order declared by
		// create().
		String sqlInsert = "INSERT INTO " + numeTabela + " VALUES (?,?,?,?);";

		//pregateste statement insert
		SQLiteStatement statement = db.compileStatement(sqlInsert);
		// Every JSON record is parsed into this list before anything is deleted, so the table is
		// touched only once the whole file has been read.
		ArrayList<HashMap<String, String>> parametriiList = new ArrayList<>();

		try
		{
			JSONManager jsonManager = new JSONManager();

			// Reads json_data/parametrii.json. The root object must hold an array under the table
			// name, and every element needs all four keys, because getString throws on a missing
			// one.
			JSONObject obj = new JSONObject(jsonManager.loadJSONFromAsset("json_data/" + numeTabela + ".json"));
			JSONArray jsonArray = obj.getJSONArray(numeTabela);
			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject objRec = jsonArray.getJSONObject(i);
				HashMap<String, String> record = new HashMap<>();
				record.put(numeColCod, objRec.getString(ParametriiModel.COL_COD));
				record.put(numeColValoare, objRec.getString(ParametriiModel.COL_VALOARE));
				record.put(numeColDescriere, objRec.getString(ParametriiModel.COL_DESCRIERE));
				record.put(numeColAccesPublic, objRec.getString(ParametriiModel.COL_ACCES_PUBLIC));
				parametriiList.add(record);
			}
		} catch (Exception e)
		{
			// A parse error keeps the rows already in the table and ends the load with an Error.
			e.printStackTrace();
			statement.close();
			DatabaseManager.getInstance().closeDatabase();
			throw new Error("Nu am putut citi datele pentru tabela " + numeTabela + " !");
		}

		//insereaza datele json in baza date
		db.beginTransaction();
		try
		{
			//executa delete querry
			db.execSQL(sqlDelete);
			for (int i = 0; i < parametriiList.size(); i++)
			{
				HashMap<String, String> parametru = parametriiList.get(i);
				// One compiled statement is reused for every row, so its bindings are cleared
				// before each set of values.
				statement.clearBindings();
				statement.bindString(1, parametru.get(numeColCod));
				statement.bindString(2, parametru.get(numeColValoare));
				statement.bindString(3, parametru.get(numeColDescriere));
				// The flag is bound as text; the INTEGER column affinity stores "1" as the number
				// 1, so the CHECK still sees 0 or 1.
				statement.bindString(4, String.valueOf(parametru.get(numeColAccesPublic)));
				statement.executeInsert();
			}
			// The delete and all rows commit together, so one failing insert rolls back the whole
			// batch and the old rows stay.
			db.setTransactionSuccessful();
		} catch (SQLException e)
		{
			throw new Error("Nu am putut insera datele în tabela " + numeTabela + " !");
		} finally
		{
			db.endTransaction();
			statement.close();
			DatabaseManager.getInstance().closeDatabase();
			// Runs from finally, after the transaction has ended and the database has been
			// released.
			Toast.makeText(MainApplication.getContext(), "Parametrii inserați în baza de date locală ", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void insertDataFromServer()
	{
	}
}
