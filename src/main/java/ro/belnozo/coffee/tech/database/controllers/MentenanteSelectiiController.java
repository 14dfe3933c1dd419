/*
 * Keeps one counter per maintenance record and selection code in the mentenante_selectii table of
 * the local SQLite database, and exports those counters as JSON. The table and column names are
 * set in the constructor and every query is built from them; drop() and delete(), inherited from
 * NomenclatorController, act on this table too. Each method opens the database through
 * DatabaseManager and closes it before returning. insertContor creates a counter row, taking its
 * id from getLastId. updateContor changes only rows that already exist. exist and
 * getContorSelectie read one pair, and getJsonInregistrari reads every pair of one maintenance
 * record.
 */
package ro.belnozo.coffee.tech.database.controllers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.belnozo.coffee.tech.MainApplication;
import ro.belnozo.coffee.tech.database.DatabaseManager;
import ro.belnozo.coffee.tech.database.models.MentenanteSelectiiModel;

public class MentenanteSelectiiController extends NomenclatorController{
    //columns
    private String numeColId;
    private String numeColIdMenetenanta;
    private String numeColCodSelectie;
    private String numeColContor;

    /**
     * Runs after the parent constructor, so numeTabela replaces the parent's "nomenclator". The
     * parent's cod, nume and fiscal column names stay set, but none of this class's own statements
     * use them.
     */
    public MentenanteSelectiiController() {
        this.numeTabela = "mentenante_selectii";
        this.numeColId = "_id";
        this.numeColIdMenetenanta = "id_mentenanta";
        this.numeColCodSelectie = "cod_selectie";
        this.numeColContor = "contor";
    }

    @Override
    public String create() {
        // Each row belongs to a mentenante_master row through id_mentenanta. Deleting a master row
        // removes its selection rows, and changing its _id updates them, but SQLite applies these
        // cascades only when foreign key enforcement is on for the connection.
        return "CREATE TABLE IF NOT EXISTS `" +this.numeTabela+ "`(" +
                "`" + this.numeColId +"` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "`" + this.numeColIdMenetenanta +"` INTEGER NOT NULL, " +
                "`" + this.numeColCodSelectie +"` TEXT NOT NULL, " +
                "`" + this.numeColContor +"` INTEGER NOT NULL, FOREIGN KEY (`" + numeColIdMenetenanta + "`) " +
                "REFERENCES `mentenante_master`(`_id`)  ON UPDATE CASCADE ON DELETE CASCADE);";
    }

    public int insert(MentenanteSelectiiModel inregistrareSelectie){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        // The model's own id goes into _id, so AUTOINCREMENT does not pick one.
        values.put(this.numeColId, inregistrareSelectie.getID());
        values.put(this.numeColIdMenetenanta, inregistrareSelectie.getId_mentenanta());
        values.put(this.numeColCodSelectie, inregistrareSelectie.getCod_selectie());
        values.put(this.numeColContor, inregistrareSelectie.getContor());
        int inregistrareProdusID;
        db.beginTransaction();
        try {
            // SQLiteDatabase.insert returns the new rowid, or -1 when SQLite rejects the row, so a
            // rejected row usually shows up as -1 here rather than reaching the catch.
            inregistrareProdusID = (int) db.insert(this.numeTabela,null, values);
            db.setTransactionSuccessful();
        }catch (SQLException e) {
            throw new Error("Nu am putut insera datele în tabela " +this.numeTabela+ " !");
        }finally {
            db.endTransaction();
            Toast.makeText(MainApplication.getContext(),"Înregistrare contor seleție inserată în baza de date locală ", Toast.LENGTH_SHORT).show();
        }
        DatabaseManager.getInstance().closeDatabase();
        return inregistrareProdusID;
    }

    public boolean exist(int idMaster, String codSelectie){
        int recNo = 0;
        boolean exist = false;

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // The maintenance id is an int concatenated into the SQL, while the code is bound as a
        // parameter. String.valueOf on a null code gives the text "null", which matches only a
        // stored "null".
        String sql =  "SELECT COUNT(" + this.numeColId + ") " +
                "FROM " + this.numeTabela + " " +
                "WHERE " + this.numeColIdMenetenanta + "="+ idMaster +" " +
                "AND " + this.numeColCodSelectie + "=?; ";

        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(codSelectie)});
        if (c != null && c.moveToFirst()) {
            recNo = c.getInt(0);
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        // Any count above zero gives true; for example, two rows with the same pair still give
        // true.
        if(recNo>0){
            exist = true;
        }
        return exist;
    }

    public int getLastId(){

        int lastId=0;

        int recNo = 0;

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String sqlRecNo =  "SELECT COUNT(" + this.numeColId + ") " +
                "FROM " + this.numeTabela + "; ";

        Cursor crn = db.rawQuery(sqlRecNo, null);
        if (crn != null && crn.moveToFirst()) {
            recNo = crn.getInt(0);
        }
        crn.close();

        // The count is checked first so that an empty table returns 0. For example, ids 1, 2 and 5
        // give 5, and no rows give 0.
        if (recNo>0){
            String sqlLastId =  "SELECT MAX(" + this.numeColId + ") " +
                    "FROM " + this.numeTabela + "; ";
            Cursor c = db.rawQuery(sqlLastId, null);
            if (c != null && c.moveToFirst()) {
                lastId = c.getInt(0);
            }
            c.close();
        }else{
            lastId = 0;
        }

        DatabaseManager.getInstance().closeDatabase();


        return lastId;

    }

    /**
     * Returns the contor of the first matching row, or 0 when the pair has no row. A stored 0 and
     * a missing pair therefore look the same; use exist to tell them apart.
     */
    public int getContorSelectie(int idMentenanta, String codSelectie){
        int contor=0;

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql =  "SELECT " + this.numeColContor + " " +
                "FROM " + this.numeTabela + " " +
                "WHERE " + this.numeColIdMenetenanta + "="+ idMentenanta +" " +
                "AND " + this.numeColCodSelectie + "=?; ";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(codSelectie)});
        if (c != null && c.moveToFirst()) {
            contor = c.getInt(0);
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();

        return contor;
    }

    public void insertContor(int idMaster, String codSelectie, int valoare){

        // The id is the current largest _id plus one: for example 6 when the largest is 5, and 1
        // on an empty table. It is read before this method opens its own connection.
        int id = getLastId() + 1;

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The positional values follow the column order of create(): _id, id_mentenanta,
        // cod_selectie, contor.
        String sql =  "INSERT INTO " + this.numeTabela + " VALUES (?,?,?,?);";
        SQLiteStatement statement = db.compileStatement(sql);
        db.beginTransaction();
        try{
            statement.clearBindings();

            // Numbers are bound as text; SQLite type affinity turns numeric text such as "6" into
            // an integer in the INTEGER columns.
            statement.bindString(1, String.valueOf(id));
            statement.bindString(2, String.valueOf(idMaster));
            // bindString throws IllegalArgumentException for a null code, and the SQLException
            // catch does not handle that exception.
            statement.bindString(3, codSelectie);
            statement.bindString(4, String.valueOf(valoare));
            statement.executeInsert();

            db.setTransactionSuccessful();
        }catch (SQLException e){
            throw new Error("Nu am putut insera contor produs: " + e);
        }finally{
            db.endTransaction();
        }
        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * Sets contor on every row that matches the pair. When no row matches, nothing changes and no
     * row is created; only insertContor adds rows.
     */
    public void updateContor(int idMaster, String codSelectie, int contor){

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String sql =  "UPDATE  " + this.numeTabela +
                " SET " + this.numeColContor + " = ? " +
                " WHERE " + this.numeColIdMenetenanta + " = ? " +
                " AND " + this.numeColCodSelectie + " = ? ;";

        SQLiteStatement statement = db.compileStatement(sql);
        db.beginTransaction();
        try{
            statement.clearBindings();
            // The indices follow the placeholders, not the order of these calls: 1 is the counter,
            // 2 the maintenance id and 3 the code.
            statement.bindString(3, codSelectie);
            statement.bindString(2, String.valueOf(idMaster));
            statement.bindString(1, String.valueOf(contor));
            statement.execute();

            db.setTransactionSuccessful();
        }catch (SQLException e){
            throw new Error("Nu am putut actualiza: " + e);
        }finally{
            db.endTransaction();
        }

        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Counts every row of one maintenance record, because cod_selectie is NOT NULL and COUNT skips
     * only nulls.
     */
    public int getCountSelectii(int idInregistrare) {
        int recNo = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String sqlRecNo =  "SELECT COUNT(" + this.numeColCodSelectie + ")" +
                "FROM " + this.numeTabela + " " +
                "WHERE " + this.numeColIdMenetenanta +" =  "+ idInregistrare + ";";

        Cursor crn = db.rawQuery(sqlRecNo, null);
        if (crn != null && crn.moveToFirst()) {
            recNo = crn.getInt(0);
        }
        crn.close();
        DatabaseManager.getInstance().closeDatabase();
        return recNo;
    }

    /**
     * Each row becomes an object with "cod_selectie" and "contor_selectie". A record with no rows
     * gives an empty array, and with no ORDER BY the rows come in whatever order SQLite returns
     * them.
     */
    public JSONArray getJsonInregistrari(int idMaster){

        JSONArray arrayJsonInregistrari = new JSONArray();

        String sql = "SELECT   "+this.numeColCodSelectie+", "+this.numeColContor+" AS contor_selectie  " +
                "FROM " + this.numeTabela + " " +
                "WHERE " + this.numeColIdMenetenanta + " = "+ idMaster + ";";

        Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery(sql, null);
        if (c != null && c.moveToFirst()) {
            do {
                try {
                    JSONObject objectJsonInregistrare = new JSONObject();
                    objectJsonInregistrare.put("cod_selectie", c.getString(0));
                    objectJsonInregistrare.put("contor_selectie", c.getInt(1));
                    arrayJsonInregistrari.put(objectJsonInregistrare);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();

        return arrayJsonInregistrari;
    }

}
