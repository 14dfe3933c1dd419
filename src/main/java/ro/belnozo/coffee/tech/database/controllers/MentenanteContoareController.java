/*
 * Stores and reads the counter readings of each maintenance in the SQLite table
 * mentenante_contoare. Each row is keyed by id_mentenanta, which the schema makes UNIQUE and links
 * to mentenante_master, so a maintenance has at most one counter row. The methods that touch rows
 * take the shared connection from DatabaseManager's singleton and call closeDatabase at the end of
 * their normal path. Writes run inside a transaction and turn an SQLException into an Error with a
 * Romanian message. Reads return zero or false when no row matches. A map of permitted column
 * names lets the generic update and read methods pick a counter column from a string.
 */
package ro.belnozo.coffee.tech.database.controllers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.belnozo.coffee.tech.database.DatabaseManager;
import ro.belnozo.coffee.tech.database.models.MentenanteContoareModel;

/**
 * The generic counter methods read coloaneTipContor, so they need an instance; createTable is
 * static and needs none.
 */
public class MentenanteContoareController {

    private static final String columnID = "_id";
    private static final String mentenanteMasterTable = "mentenante_master";
    private static final String mentenanteContoareTable = "mentenante_contoare";
    /**
     * Almost every query here filters on this column rather than on _id, because the schema allows
     * only one row per maintenance.
     */
    private static final String mentenanteContoareTable_idMentenanta = "id_mentenanta";
    /**
     * contor_general and contor_teste are INTEGER columns, while the three money and rest counters
     * are REAL, so pick the int or double accessors to match.
     */
    private static final String mentenanteContoareTable_contorGeneral = "contor_general";
    private static final String mentenanteContoareTable_contorBaniTotal = "contor_bani_total";
    private static final String mentenanteContoareTable_contorBaniPartial = "contor_bani_partial";
    private static final String mentenanteContoareTable_ContorRest = "contor_rest";
    private static final String mentenanteContoareTable_contorTeste = "contor_teste";

    private MentenanteContoareModel mentenanteContoare;
    private String mentenanteContoareAsString;
    /**
     * Maps each accepted counter type string to itself, so a caller must pass the exact column
     * name, for example "contor_rest".
     */
    private Map<String, String> coloaneTipContor;


    /**
     * Only the five counter columns go in, so _id and id_mentenanta can never be chosen through
     * updateContor or getContor.
     */
    public MentenanteContoareController() {
        this.coloaneTipContor = new HashMap<>();
        coloaneTipContor.put(mentenanteContoareTable_contorGeneral, mentenanteContoareTable_contorGeneral);
        coloaneTipContor.put(mentenanteContoareTable_contorBaniTotal, mentenanteContoareTable_contorBaniTotal);
        coloaneTipContor.put(mentenanteContoareTable_contorBaniPartial, mentenanteContoareTable_contorBaniPartial);
        coloaneTipContor.put(mentenanteContoareTable_ContorRest, mentenanteContoareTable_ContorRest);
        coloaneTipContor.put(mentenanteContoareTable_contorTeste, mentenanteContoareTable_contorTeste);
        this.mentenanteContoare = new MentenanteContoareModel();
    }

    /**
     * IF NOT EXISTS lets this run on every start without failing. SQLite applies the cascading
     * update and delete only when foreign key enforcement is enabled on the connection.
     */
    public static String createTable() {
        return "CREATE TABLE IF NOT EXISTS `" + mentenanteContoareTable + "`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "`" + mentenanteContoareTable_idMentenanta + "` INTEGER UNIQUE NOT NULL, "
                + "`" + mentenanteContoareTable_contorGeneral + "` INTEGER NOT NULL, "
                + "`" + mentenanteContoareTable_contorBaniTotal + "` REAL, "
                + "`" + mentenanteContoareTable_contorBaniPartial + "` REAL, "
                + "`" + mentenanteContoareTable_ContorRest + "` REAL, "
                + "`" + mentenanteContoareTable_contorTeste + "` INTEGER, "
                + "FOREIGN KEY (`" + mentenanteContoareTable_idMentenanta + "`) REFERENCES `" + mentenanteMasterTable + "`(`_id`) ON UPDATE CASCADE ON DELETE CASCADE);";
    }

    /**
     * Only builds the statement; the caller has to execute it.
     */
    public String drop() {
        return "DROP TABLE IF EXISTS `" + mentenanteContoareTable + "`;";
    }

    public void delete() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // A null where clause removes every row in the table.
        db.delete(mentenanteContoareTable, null, null);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * The model's own ID is written into _id, so a caller passing an ID that already exists gets a
     * conflict on the primary key.
     */
    public int insert(MentenanteContoareModel contoare) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put(columnID, contoare.getID());
        values.put(mentenanteContoareTable_idMentenanta, contoare.getId_mentenanta());
        values.put(mentenanteContoareTable_contorGeneral, contoare.getContor_general());
        values.put(mentenanteContoareTable_contorBaniTotal, contoare.getContor_bani_total());
        values.put(mentenanteContoareTable_contorBaniPartial, contoare.getContor_bani_partial());
        values.put(mentenanteContoareTable_ContorRest, contoare.getContor_rest());
        values.put(mentenanteContoareTable_contorTeste, contoare.getContor_teste());

        int contoareID;
        db.beginTransaction();
        try {
            // SQLiteDatabase.insert reports a failed insert, for example a duplicate
            // id_mentenanta, by returning -1 instead of throwing, so callers should check for -1.
            // The long row id is narrowed to int.
            contoareID = (int) db.insert(mentenanteContoareTable, null, values);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            // An Error is not an Exception, so a caller's catch of Exception will not intercept
            // it.
            throw new Error("Nu am putut insera contoarele!");
        } finally {
            db.endTransaction();
        }
        DatabaseManager.getInstance().closeDatabase();
        return contoareID;
    }

    /**
     * Runs the same DELETE as deleteMentenantaContoare, removing the counter row of one
     * maintenance.
     */
    public void deleteByIdFill(int idMentenanta) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sqlDelete = "DELETE FROM " + mentenanteContoareTable + " WHERE " + mentenanteContoareTable_idMentenanta + "=" + idMentenanta + ";";
        db.beginTransaction();
        try {
            db.execSQL(sqlDelete);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut șterge contoarele pentru mentenanța curentă !");
        } finally {
            db.endTransaction();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    public boolean existmentenanteContoare(int idMentenanta) {
        Boolean exist = false;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Only the presence of a row matters; LIMIT 1 keeps the cursor to at most one row.
        String selectSQL = "SELECT DISTINCT " + columnID
                + " FROM " + mentenanteContoareTable
                + " WHERE " + mentenanteContoareTable_idMentenanta + "=" + idMentenanta + "  LIMIT 1";
        Cursor c = db.rawQuery(selectSQL, null);
        if (c.moveToFirst())
            exist = true;
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return exist;
    }

    /**
     * adaugare contoare in baza de date folosind compileStatement
     *
     * @param idMentenanta  id fill
     * @param contorGeneral       contor_general curent
     * @param contorBaniTotal   contor_bani_total curent
     * @param contorBaniPartial contor_bani_partial curent
     * @param contorRest        contor_rest curent
     * @param contorTeste       numarul de contor teste efectuate
     */
    public void addMentenanteContoare(int idMentenanta, double contorGeneral, double contorBaniTotal, double contorBaniPartial, double contorRest, int contorTeste) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The next _id is computed here as MAX(_id) + 1 rather than left to AUTOINCREMENT.
        // Example: if the highest _id is 7, the new row gets 8. On an empty table MAX yields NULL,
        // which the cursor reads as 0, so the first row gets 1.
        int lastId = 0;
        String sqlLastId = "SELECT MAX(" + columnID + ") FROM " + mentenanteContoareTable + ";";
        Cursor c = db.rawQuery(sqlLastId, null);
        if (c != null && c.moveToFirst()) {
            lastId = c.getInt(0); //The 0 is the column index, we only have 1 column, so the index is 0
        }
        c.close();

        // The placeholders are positional, so they must follow the column order in createTable:
        // _id, id_mentenanta, contor_general, contor_bani_total, contor_bani_partial, contor_rest,
        // contor_teste. Adding a column means changing this statement.
        String sqlInsert = "INSERT INTO " + mentenanteContoareTable + " VALUES (?,?,?,?,?,?,?);";
        SQLiteStatement statement = db.compileStatement(sqlInsert);
        db.beginTransaction();
        try {
            statement.clearBindings();
            // Every value is bound as text, and SQLite column affinity converts it on storage.
            // Example: contorGeneral 1500.0 becomes "1500.0", which the INTEGER column stores as
            // 1500 because no precision is lost.
            statement.bindString(1, String.valueOf(lastId + 1));
            statement.bindString(2, String.valueOf(idMentenanta));
            statement.bindString(3, String.valueOf(contorGeneral));
            statement.bindString(4, String.valueOf(contorBaniTotal));
            statement.bindString(5, String.valueOf(contorBaniPartial));
            statement.bindString(6, String.valueOf(contorRest));
            statement.bindString(7, String.valueOf(contorTeste));
            statement.executeInsert();
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut adăuga contoarele pentru fill curent!");
        } finally {
            // The finally block ends the transaction, closes the compiled statement and releases
            // the shared connection. It runs on both the success and the error path.
            db.endTransaction();
            statement.close();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Overwrites all five counters of the row whose id_mentenanta matches. If no row matches,
     * nothing changes and no error is raised.
     */
    public void updatementenanteContoare(int idMentenanta, int contorGeneral, double contorBaniTotal,
                                         double contorBaniPartial, double contorRest, int contorTeste) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sqlUpdate = "UPDATE " + mentenanteContoareTable + " SET  "
                + mentenanteContoareTable_contorGeneral + "=? , "
                + mentenanteContoareTable_contorBaniTotal + "=? , "
                + mentenanteContoareTable_contorBaniPartial + "=? , "
                + mentenanteContoareTable_ContorRest + "=? , "
                + mentenanteContoareTable_contorTeste + "=? "
                + " WHERE " + mentenanteContoareTable_idMentenanta + "=? ;";
        SQLiteStatement statement = db.compileStatement(sqlUpdate);
        db.beginTransaction();
        try {
            statement.clearBindings();
            // The bind indexes follow the placeholders: the five counters first, then the
            // maintenance id for the WHERE clause as index 6.
            statement.bindString(1, String.valueOf(contorGeneral));
            statement.bindString(2, String.valueOf(contorBaniTotal));
            statement.bindString(3, String.valueOf(contorBaniPartial));
            statement.bindString(4, String.valueOf(contorRest));
            statement.bindString(5, String.valueOf(contorTeste));
            statement.bindString(6, String.valueOf(idMentenanta));
            statement.executeInsert();
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut actualiza contoare mentenanță curentă !");
        } finally {
            db.endTransaction();
            statement.close();
            DatabaseManager.getInstance().closeDatabase();
        }
    }


    public void deleteMentenantaContoare(int idMentenanta) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sqlDelete = "DELETE FROM " + mentenanteContoareTable + " WHERE " + mentenanteContoareTable_idMentenanta + "=" + idMentenanta + ";";
        db.beginTransaction();
        try {
            db.execSQL(sqlDelete);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut șterge contoarele pentru mentenanță curentă !");
        } finally {
            db.endTransaction();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Returns six boxed values by position: Integer, Double, Double, Double, Integer, Double.
     * Callers must cast each one by its index. Index 5, bani_declarati, is not read from the table
     * and stays 0.0.
     */
    public Object[] getContoare(int idMentenanta) {
        int contor_general = 0;
        double contor_bani_total = 0;
        double contor_bani_partial = 0;
        double contor_rest = 0;
        int contor_teste = 0;
        double bani_declarati = 0;
        // The array is filled with defaults first and overwritten below, so a maintenance without
        // a row yields all zeros.
        Object[] contoare =
                {contor_general, contor_bani_total, contor_bani_partial, contor_rest, contor_teste, bani_declarati};

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "SELECT "
                + mentenanteContoareTable_contorGeneral + ", "
                + mentenanteContoareTable_contorBaniTotal + ", "
                + mentenanteContoareTable_contorBaniPartial + ", "
                + mentenanteContoareTable_ContorRest + ", "
                + mentenanteContoareTable_contorTeste
                + " FROM " + mentenanteContoareTable
                + " WHERE " + mentenanteContoareTable_idMentenanta + "=" + idMentenanta
                + " LIMIT 1";

        Cursor c = db.rawQuery(sql, null);
        if (c != null && c.moveToFirst()) {
            // The column indexes follow the order of the SELECT list, not the order of the table's
            // columns.
            contor_general = c.getInt(0);
            contor_bani_total = c.getDouble(1);
            contor_bani_partial = c.getDouble(2);
            contor_rest = c.getDouble(3);
            contor_teste = c.getInt(4);

        }
        c.close();
        contoare[0] = contor_general;
        contoare[1] = contor_bani_total;
        contoare[2] = contor_bani_partial;
        contoare[3] = contor_rest;
        contoare[4] = contor_teste;
        contoare[5] = bani_declarati;
        DatabaseManager.getInstance().closeDatabase();
        return contoare;
    }

    /**
     * Returns the highest _id stored for the maintenance, or 0 when it has no row.
     */
    public int getLastIdMentenanteContoare(int idMentenanta) {
        int id = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "SELECT " + columnID
                + " FROM " + mentenanteContoareTable
                + " WHERE " + mentenanteContoareTable_idMentenanta + "=" + idMentenanta
                + " ORDER BY " + columnID + " DESC LIMIT 1 ; ";


        Cursor c = db.rawQuery(sql, null);
        if (c != null && c.moveToFirst()) {
            id = c.getInt(0);
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return id;
    }

    /**
     * The idInregistrare value is matched against id_mentenanta, not against _id.
     */
    public void updateContorGeneral(int idInregistrare, int valoareContor) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "UPDATE " + mentenanteContoareTable
                + " SET " + mentenanteContoareTable_contorGeneral + " = ? "
                + " WHERE " + mentenanteContoareTable_idMentenanta + " = ? ;";

        SQLiteStatement statement = db.compileStatement(sql);
        db.beginTransaction();
        try {
            statement.clearBindings();
            statement.bindString(1, String.valueOf(valoareContor));
            statement.bindString(2, String.valueOf(idInregistrare));
            statement.execute();
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut actualiza Contor General!");
        } finally {
            db.endTransaction();
            statement.close();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    public void updateContor(int idInregistrare, int valoareContor, String tipContor) {
        // The column name comes from the map and is built into the SQL, so only the five known
        // counter columns can be targeted. An unknown type raises IllegalArgumentException.
        // Example: "contor_teste" updates contor_teste.
        String coloana = coloaneTipContor.get(tipContor);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        if (coloana == null) {
            throw new IllegalArgumentException("Tip contor necunoscut: " + tipContor);
        }
        String sql = "UPDATE " + mentenanteContoareTable
                + " SET " + coloana + " = ? "
                + " WHERE " + mentenanteContoareTable_idMentenanta + " = ? ;";

        SQLiteStatement statement = db.compileStatement(sql);
        db.beginTransaction();
        try {
            statement.clearBindings();
            // The value is an int, so use this overload for contor_general and contor_teste, and
            // updateContorDouble for the REAL columns.
            statement.bindString(1, String.valueOf(valoareContor));
            statement.bindString(2, String.valueOf(idInregistrare));
            statement.execute();
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut actualiza " + tipContor + " !");
        } finally {
            db.endTransaction();
            statement.close();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    public void updateContorDouble(int idInregistrare, double valoareContor, String tipContor) {
        // Same lookup and statement as updateContor, but the value is a double. Example: 12.5 is
        // bound as "12.5" and stored as REAL.
        String coloana = coloaneTipContor.get(tipContor);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        if (coloana == null) {
            throw new IllegalArgumentException("Tip contor necunoscut: " + tipContor);
        }
        String sql = "UPDATE " + mentenanteContoareTable
                + " SET " + coloana + " = ? "
                + " WHERE " + mentenanteContoareTable_idMentenanta + " = ? ;";

        SQLiteStatement statement = db.compileStatement(sql);
        db.beginTransaction();
        try {
            statement.clearBindings();
        statement.bindString(1, String.valueOf(valoareContor));
        statement.bindString(2, String.valueOf(idInregistrare));
        statement.execute();
            db.setTransactionSuccessful();
    } catch (SQLException e) {
        throw new Error("Nu am putut actualiza " + tipContor + " !");
    } finally {
        db.endTransaction();
        statement.close();
        DatabaseManager.getInstance().closeDatabase();
    }
}

    /**
     * Reads one counter column as an int, returning 0 when no row matches. On a REAL column,
     * SQLite truncates the value, so 12.75 comes back as 12.
     */
    public int getContor(int idInregistrare, String tipContor) {
        int contor = 0;
        String coloana = coloaneTipContor.get(tipContor);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        if (coloana == null) {
            throw new IllegalArgumentException("Tip contor necunoscut: " + tipContor);
        }

        String sql = "SELECT " + coloana
                + " FROM " + mentenanteContoareTable
                + " WHERE " + mentenanteContoareTable_idMentenanta + "=" + idInregistrare
                + " LIMIT 1; ";

        Cursor c = db.rawQuery(sql, null);
        if (c != null && c.moveToFirst()) {
            contor = c.getInt(0);
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return contor;
    }

    /**
     * Same as getContor but reads the value with getDouble, so REAL counters keep their fraction.
     */
    public double getContorDouble(int idInregistrare, String tipContor) {
        double contor = 0.0;
        String coloana = coloaneTipContor.get(tipContor);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        if (coloana == null) {
            throw new IllegalArgumentException("Tip contor necunoscut: " + tipContor);
        }

        String sql = "SELECT " + coloana
                + " FROM " + mentenanteContoareTable
                + " WHERE " + mentenanteContoareTable_idMentenanta + "=" + idInregistrare
                + " LIMIT 1; ";

        Cursor c = db.rawQuery(sql, null);
        if (c != null && c.moveToFirst()) {
            contor = c.getDouble(0);
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return contor;
    }


    /**
     * Builds one JSON object per matching row, keyed by the column names. contor_general is left
     * out. Since id_mentenanta is unique, the array holds zero or one object.
     */
    public JSONArray getJsonInregistrari(int idMaster) {
        JSONArray arrayJsonInregistrari = new JSONArray();
        String sql = "SELECT "
                + " " + mentenanteContoareTable_contorBaniTotal + ", "
                + " " + mentenanteContoareTable_contorBaniPartial + ", "
                + " " + mentenanteContoareTable_ContorRest + ", "
                + " " + mentenanteContoareTable_contorTeste
                + " FROM " + mentenanteContoareTable
                + " WHERE " + mentenanteContoareTable_idMentenanta + " = " + idMaster + ";";

        // The connection is taken inline for the query and released after the cursor is closed.
        Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery(sql, null);
        if (c != null && c.moveToFirst()) {
            do {
                try {
                    JSONObject objectJsonInregistrare = new JSONObject();
                    objectJsonInregistrare.put(mentenanteContoareTable_contorBaniTotal, c.getDouble(0));
                    objectJsonInregistrare.put(mentenanteContoareTable_contorBaniPartial, c.getDouble(1));
                    objectJsonInregistrare.put(mentenanteContoareTable_ContorRest, c.getDouble(2));
                    objectJsonInregistrare.put(mentenanteContoareTable_contorTeste, c.getInt(3));
                    arrayJsonInregistrari.put(objectJsonInregistrare);
                } catch (JSONException e) {
                    // A JSONException drops only that row's object; the loop continues with the
                    // next row.
                    e.printStackTrace();
                }
            } while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return arrayJsonInregistrari;
    }

    /**
     * Returns true only when a row exists and its contor_general is above zero. A missing row, or
     * a stored 0, gives false.
     */
    public boolean existaContorGeneral(int idMentenanta) {
        Boolean exist = false;
        Integer contor_general = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String selectSQL = "SELECT DISTINCT " + mentenanteContoareTable_contorGeneral
                + " FROM " + mentenanteContoareTable
                + " WHERE " + mentenanteContoareTable_idMentenanta + "=" + idMentenanta + "  LIMIT 1";
        Cursor c = db.rawQuery(selectSQL, null);
        if (c != null && c.moveToFirst()) {
            contor_general = c.getInt(0);
        }
        if (contor_general > 0) {
            exist = true;
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return exist;
    }

}
