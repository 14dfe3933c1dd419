/*
 * Keeps maintenance-visit header rows in a local SQLite table and exchanges them with a remote
 * HTTP endpoint through Volley. Each local method opens the database through the shared
 * DatabaseManager, runs one query or statement, then closes its cursor and the database. A visit
 * row is created with a check-in time, later gets a check-out time and notes, and is then
 * serialized with its counter, selection, operation and fiscal child rows into a header/payload
 * JSON and posted. A positive server id written into id_inregistrare_server takes the row out of
 * the pending set, which is the set of rows whose server id is 0, empty or NULL. The network
 * methods build their URL from values read through ParametriiController and send one request on a
 * fresh queue that stops when that request finishes.
 */
package ro.belnozo.coffee.tech.database.controllers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.belnozo.coffee.tech.MainApplication;
import ro.belnozo.coffee.tech.database.DatabaseManager;
import ro.belnozo.coffee.tech.database.models.MentenanteMasterModel;

/**
 * The table name and jsonAsString are inherited fields. Every response callback below writes
 * jsonAsString on this one instance, so callbacks for overlapping requests share it.
 */
public class MentenanteMasterController extends NomenclatorController {

    /**
     * Column names are assigned once in the constructor and concatenated into every SQL string.
     * inregistrareNoua inserts by position, so it depends on the column order declared in
     * create(), not on these names.
     */
    private String numeColId;
    private String numeColCodAparat;
    private String numeColIdLocatie;
    private String numeColDataInregistrare;
    private String numeColOraCheckin;
    private String numeColOraCheckout;
    private String numeColObservatii;
    private String numeColIdInregistrareServer;
    private String numeColContorGeneral;
    /**
     * Names a column of mentenante_contoare rather than of this table, and only
     * updateContorPartial uses it.
     */
    private String numeColContorPartial;
    private String numeColContorTest;
    private String numeColContorTube;


    // constructor
    public MentenanteMasterController() {
        // Written to the inherited table-name field, which create() and every query here read.
        this.numeTabela            = "mentenante_master";
        this.numeColId             = "_id";
        this.numeColCodAparat      = "cod_aparat";
        this.numeColIdLocatie      = "id_locatie";
        this.numeColDataInregistrare = "data_inregistrare";
        this.numeColOraCheckin = "ora_checkin";
        this.numeColOraCheckout = "ora_checkout";
        this.numeColObservatii = "observatii";
        this.numeColIdInregistrareServer = "id_inregistrare_server";
        // This column is not part of this table's DDL. It is assigned here only so that the UPDATE
        // in updateContorPartial can name it.
        this.numeColContorPartial = "contor_bani_partial";
    }

    @Override
    public String create(){
       // The column order here is what the positional eight-value INSERT in inregistrareNoua
       // relies on, so adding or moving a column means changing that statement too. The cascade
       // makes renaming or deleting a device code in aparate update or remove its visits, but only
       // when SQLite foreign-key enforcement is on for the connection.
       return "CREATE TABLE IF NOT EXISTS `"+this.numeTabela+"`(" +
                "`"+this.numeColId+"` INTEGER PRIMARY KEY AUTOINCREMENT, " +
               "`"+this.numeColCodAparat+"` TEXT NOT NULL , " +
               "`"+this.numeColIdLocatie+"` INTEGER , " +
               "`"+this.numeColDataInregistrare+"` TEXT NOT NULL, " +
               "`"+this.numeColOraCheckin+"` TEXT NOT NULL, " +
               "`"+this.numeColOraCheckout+"` TEXT , " +
               "`"+this.numeColObservatii+"` TEXT , " +
               "`"+this.numeColIdInregistrareServer+"` INTEGER , "+
               "FOREIGN KEY (`"+this.numeColCodAparat+"`) " +
               "REFERENCES `aparate`(`cod`) " +
               "ON UPDATE CASCADE " +
               "ON DELETE CASCADE" +
               ");";
    }

    /**
     * Writes all eight columns, including _id, straight from the model, so the caller chooses the
     * key. SQLiteDatabase.insert reports a failed insert, for example a duplicate _id, by
     * returning -1 rather than throwing. In that case the method returns -1 and the catch below
     * does not run. The long row id is narrowed to int.
     */
    public int insert(MentenanteMasterModel inregistrare){

        SQLiteDatabase  db = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put(this.numeColId,                   inregistrare.getID());
        values.put(this.numeColCodAparat,            inregistrare.getCod_aparat());
        values.put(this.numeColIdLocatie,            inregistrare.getId_locatie());
        values.put(this.numeColDataInregistrare,     inregistrare.getData_inregistrare());
        values.put(this.numeColOraCheckin,           inregistrare.getOra_checkin());
        values.put(this.numeColOraCheckout,          inregistrare.getOra_checkout());
        values.put(this.numeColObservatii,           inregistrare.getObservatii());
        values.put(this.numeColIdInregistrareServer, inregistrare.getId_inregistrare_server());
        int inregistrareID;
        db.beginTransaction();
        try {
            inregistrareID = (int)db.insert(this.numeTabela, null, values);
            db.setTransactionSuccessful();
        } catch (SQLException e){
            // An Error rather than an Exception is thrown, so callers that catch Exception will
            // not catch it.
            throw new Error("Nu am putut insera datele în tabela "+this.numeTabela+" !");
        } finally {
            db.endTransaction();
            // Runs in finally, so the toast shows whether or not the insert succeeded.
            Toast.makeText(MainApplication.getContext(), "Înregistrare mentenanță master inserată în baza de date locală ", Toast.LENGTH_SHORT).show();
        }
        // închidere bază de date
        DatabaseManager.getInstance().closeDatabase();
        return inregistrareID;
    }

    /**
     * Returns the largest _id, or 0 when the table is empty. The row count is checked first so
     * that an empty table yields 0 from the else branch. Example: rows with ids 1, 2 and 5 give a
     * count of 3 and then MAX 5, so 5 is returned. Gaps left by deleted rows do not lower the
     * result.
     */
    public int getLastId(){
        // creez o variabilă de lucru
        int lastId = 0;
        int recNo  = 0;

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String sqlRecNo = "SELECT COUNT("+this.numeColId+") FROM "+this.numeTabela+";";
        Cursor crn = db.rawQuery(sqlRecNo, null);
        if (crn != null && crn.moveToFirst()) {
            recNo = crn.getInt(0);
        }
        crn.close();

        if (recNo > 0) {
            String sqlLastId = "SELECT MAX("+this.numeColId+") FROM "+this.numeTabela+";";
            Cursor c = db.rawQuery(sqlLastId, null);
            if (c != null && c.moveToFirst()) {
                lastId = c.getInt(0);
            }
            c.close();
        } else {
            lastId = 0;
        }
        // închidere bază de date
        DatabaseManager.getInstance().closeDatabase();
        return lastId;
    }

    /**
     * True when at least one row has this device code and this date. A null argument becomes the
     * text null through String.valueOf and is searched as that text instead of throwing.
     */
    public boolean exist(String codAparat, String dataInregistrare){
        int recNo = 0;
        boolean exist = false;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String sql = "SELECT COUNT("+this.numeColId+") FROM "+this.numeTabela
                +" WHERE "
                +this.numeColCodAparat+"=?"
                +" AND "
                +this.numeColDataInregistrare+"=?; ";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(codAparat), String.valueOf(dataInregistrare)});
        if(c!=null && c.moveToFirst()){
            recNo = c.getInt(0);
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        if(recNo > 0){
            exist = true;
        }
        return exist;
    }

    /**
     * True when the device already has a row for this date whose check-in is less than 5 minutes
     * before oraInregistrare, the caller's local HH:mm. Both times are turned into minutes since
     * midnight and subtracted. Example: "10:07" gives 607, a check-in of "10:03" gives 603, and
     * 607 - 603 = 4 < 5, so the row counts. A later check-in gives a negative difference, which
     * also counts.
     */
    public boolean existaAparatZiOra(String codAparat, String dataInregistrare, String oraInregistrare){
        int recNo = 0;
        // The window in minutes used in the SQL below. The comparison is strict, so a difference
        // of exactly 5 does not count.
        int minutePermise = 5;
        boolean exista = false;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // Both the bound time and ora_checkin must be zero-padded HH:mm, because hours come from
        // characters 1–2 and minutes from characters 4–5. For example, an unpadded "9:30" reads as
        // 9 hours and "0" minutes, which is 540 instead of 570. A stored check-in of "" casts to 0
        // minutes, which makes the difference large for any later time.
        String sql = "SELECT COUNT("+this.numeColId+") FROM "+this.numeTabela
                +" WHERE "
                +this.numeColCodAparat+"=?"
                +" AND "
                +this.numeColDataInregistrare+"=?"
                +" AND ("
                +"(  CAST(" +
                "SUBSTR(?,1,2) " +
                "AS INTEGER) *60 + CAST(SUBSTR(?, 4, 2) AS INTEGER) " +
                ")"
                +"-"
                +"( CAST(" +
                "SUBSTR("+this.numeColOraCheckin+", 1, 2)" +
                " AS INTEGER) * 60 + CAST(SUBSTR("+this.numeColOraCheckin+", 4, 2) AS INTEGER))" +
                ")"
                +" < "+minutePermise+"; ";
        // The caller's time is bound twice because the SQL has two placeholders for it, in the
        // order code, date, time, time. rawQuery rejects a null bind value, so oraInregistrare
        // must not be null.
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(codAparat), String.valueOf(dataInregistrare), oraInregistrare, oraInregistrare});
        if(c!=null && c.moveToFirst()){
            recNo = c.getInt(0);
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        if(recNo > 0){
            exista = true;
        }
        return exista;
    }

    /**
     * Inserts a new visit by position: the id, device code, location, date and check-in, followed
     * by empty strings for check-out, notes and server id. The empty check-out is what
     * existCheckOut and existaMentenantaNefinalizataZiCurenta treat as still open. The empty
     * server id is one of the three pending markers that uploadSequencial and
     * getAllJsonInregistrari select.
     */
    public void inregistrareNoua(int idInregistrare, String codAparat, int idLocatie, String dataInregistrare, String oraCheckIn) {
        String textGol = "";

        // Deschid baza de date
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // The eight placeholders must match the eight columns of create(). Numbers are bound as
        // strings and stored as integers by SQLite column affinity where the column is INTEGER.
        String sql = "INSERT INTO "+this.numeTabela+" VALUES (?,?,?,?,?,?,?,?);";

        SQLiteStatement statement = db.compileStatement(sql);
        db.beginTransaction();
        try {
            // Clears any earlier bindings on the compiled statement before binding the new values.
            statement.clearBindings();
            statement.bindString(1, String.valueOf(idInregistrare));
            statement.bindString(2, codAparat);
            statement.bindString(3, String.valueOf(idLocatie));
            statement.bindString(4, dataInregistrare);
            statement.bindString(5, oraCheckIn);
            statement.bindString(6, textGol);
            statement.bindString(7, textGol);
            statement.bindString(8, textGol);
            statement.executeInsert();
            db.setTransactionSuccessful();
        } catch (SQLException e){
            // Thrown as an Error, as in insert(). The toast below still shows because it sits in
            // finally.
            throw new Error("Nu am putut creea înregistrare nouă !");
        } finally {
            db.endTransaction();
            Toast.makeText(MainApplication.getContext(), "Înregistrarea " + idInregistrare + " creată ", Toast.LENGTH_SHORT).show();
        }

        // închidere bază de date
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Returns the newest visit (highest _id) for a device and date, or 0 when none exists.
     * syncServer relies on this to map server records onto local rows, so two visits on the same
     * day both resolve to the later one.
     */
    public int getIdInregistrare(String codAparat, String dataInregistrare){
        int idFill = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "SELECT "+this.numeColId+" FROM "+this.numeTabela
                +" WHERE "
                +this.numeColCodAparat+"=?"
                +" AND "
                +this.numeColDataInregistrare+"=? "
                +" ORDER BY "+this.numeColId+" DESC LIMIT 1 ; ";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(codAparat), String.valueOf(dataInregistrare)});
        if(c!=null && c.moveToFirst()){
            idFill = c.getInt(0);
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return idFill;
    }

    /**
     * Parses the stored date with the yyyy-MM-dd pattern. It returns null when no row has this id
     * or when the stored text does not parse; the parse error is only printed.
     */
    public Date getDataInregistrare(int idInregistrare){
        Date dataFill = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "SELECT "+this.numeColDataInregistrare+" FROM "+this.numeTabela
                +" WHERE "
                +this.numeColId+"="+idInregistrare+"; ";
        Cursor c = db.rawQuery(sql,null);
        if(c!=null && c.moveToFirst()){
            String strData = c.getString(0);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                dataFill = format.parse(strData);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return dataFill;
    }

    /**
     * Returns the date text exactly as stored, or null when the id is absent. getIdFromServer and
     * getFromServer use this form so that it matches the server's data_interventie text.
     */
    public String getStringDataInregistrare(int idInregistrare){
        String dataFill = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "SELECT "+this.numeColDataInregistrare+" FROM "+this.numeTabela
                +" WHERE "
                +this.numeColId+"="+idInregistrare+"; ";
        Cursor c = db.rawQuery(sql,null);
        if(c!=null && c.moveToFirst()){
            dataFill = c.getString(0);
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return dataFill;
    }

    /**
     * Returns the stored check-in text, or null when no row has this id.
     */
    public String getOraCheckIn(int idInregistrare){
        String oraCheckIn = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "SELECT "+this.numeColOraCheckin+" FROM "+this.numeTabela
                +" WHERE "
                +this.numeColId+"="+idInregistrare+"; ";
        Cursor c = db.rawQuery(sql,null);
        if(c!=null && c.moveToFirst()){
            oraCheckIn = c.getString(0);
        }

        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return oraCheckIn;
    }

    /**
     * _id is the primary key, so LIMIT 1 never changes the result. It returns null when the id is
     * absent and the stored text otherwise, which may be the empty string set by inregistrareNoua.
     */
    public String getOraCheckOut(int idInregistrare){
        String oraCheckOut = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "SELECT "+this.numeColOraCheckout+" FROM "+this.numeTabela
                +" WHERE "
                +this.numeColId+"="+idInregistrare+" LIMIT 1; ";
        Cursor c = db.rawQuery(sql,null);
        if(c!=null && c.moveToFirst()){
            oraCheckOut = c.getString(0);
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return oraCheckOut;
    }

    /**
     * Returns the notes column, or null when the id is absent. A row created by inregistrareNoua
     * returns "" until updateObservatii sets it.
     */
    public String getObsInregistrare(int idInregistrare){
        String obs = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "SELECT "+this.numeColObservatii+" FROM "+this.numeTabela
                +" WHERE "
                +this.numeColId+"="+idInregistrare+" LIMIT 1; ";
        Cursor c = db.rawQuery(sql,null);
        if(c!=null && c.moveToFirst()){
            obs = c.getString(0);
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return obs;
    }

    /**
     * Defaults to "" rather than null when the id is absent, so the URL concatenation and equals()
     * comparisons that use it do not receive null.
     */
    public String getCodAparat(int idInregistrare){
        String codAparat = "";
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "SELECT "+this.numeColCodAparat+" FROM "+this.numeTabela
                +" WHERE "
                +this.numeColId+"="+idInregistrare+" ; ";
        Cursor c = db.rawQuery(sql,null);
        if(c!=null && c.moveToFirst()){
            codAparat = c.getString(0);
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return codAparat;
    }

    /**
     * A NULL or empty server id reads as 0 through getInt, so a result of 0 means the row has no
     * server id yet. It is also 0 when the id is absent.
     */
    public int getIdServer(int idInregistrare){
        Integer idServer = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "SELECT "+this.numeColIdInregistrareServer+" FROM "+this.numeTabela
                +" WHERE "
                +this.numeColId+"="+idInregistrare+" ; ";
        Cursor c = db.rawQuery(sql,null);
        if(c!=null && c.moveToFirst()){
            idServer = c.getInt(0);
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return idServer;
    }

    /**
     * Counts the row only when its check-out is non-empty. A NULL check-out is not counted either,
     * because a != comparison with NULL is never true. The query and the count are logged for
     * debugging.
     */
    public boolean existCheckOut(int idInregistrare){
        int  recNo = 0;
        boolean exist = false;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String sql = "SELECT COUNT("+this.numeColId+") FROM "+this.numeTabela
                +" WHERE "
                +this.numeColId+"="+idInregistrare+""
                +" AND "
                +this.numeColOraCheckout+"!=\"\"";
        Log.d("sqlExistCheckOut",sql);
        Cursor c = db.rawQuery(sql,null);
        if(c!=null && c.moveToFirst()){
            recNo = c.getInt(0);
        }
        c.close();

        DatabaseManager.getInstance().closeDatabase();
        Log.d("recExistCheckOut",String.valueOf(recNo));
        if(recNo > 0){
            exist = true;
        }
        return exist;
    }

    /**
     * Same test as existCheckOut, applied to the check-in column. A row with an empty or NULL
     * check-in returns false.
     */
    public boolean existCheckIn(int idInregistrare){
        int  recNo = 0;
        boolean exist = false;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "SELECT COUNT("+this.numeColId+") FROM "+this.numeTabela
                +" WHERE "
                +this.numeColId+"="+idInregistrare+""
                +" AND "
                +this.numeColOraCheckin+"!=\"\"";
        Cursor c = db.rawQuery(sql,null);
        if(c!=null && c.moveToFirst()){
            recNo = c.getInt(0);
        }
        c.close();

        DatabaseManager.getInstance().closeDatabase();
        if(recNo > 0){
            exist = true;
        }
        return exist;
    }

    /**
     * Counts the mentenante_operatiuni rows joined to this visit through id_inregistrare. It is
     * true when at least one operation is recorded, and false when there are none or the visit
     * does not exist.
     */
    public boolean existMentenante(int idInregistrare){
        int  recNo = 0;
        boolean exist = false;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "SELECT COUNT(i.id_inregistrare) AS inregistrari "
                +" FROM "+this.numeTabela+" m "// m: mentenanțe master
                +" INNER JOIN mentenante_operatiuni i "  // i: intervenții
                +" ON m."+this.numeColId+" = i.id_inregistrare WHERE m."+this.numeColId+"="+idInregistrare+";";
        Cursor c = db.rawQuery(sql,null);
        if(c!=null && c.moveToFirst()){
            recNo = c.getInt(0);
        }
        c.close();

        DatabaseManager.getInstance().closeDatabase();
        if(recNo > 0){
            exist = true;
        }
        return exist;
    }

    /**
     * Binds the notes first and the id second, matching the two placeholders. bindString rejects
     * null, so obs must not be null. An id with no row changes nothing and raises no error.
     */
    public void updateObservatii(int idInregistrare, String obs){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sqlUpdate = "UPDATE "+this.numeTabela+" SET  "+this.numeColObservatii+"=?" +
                " WHERE "+this.numeColId+"=? ;";
        SQLiteStatement statement = db.compileStatement(sqlUpdate);
        db.beginTransaction();
        try {
            statement.clearBindings();
            statement.bindString(1, obs);
            statement.bindString(2, String.valueOf(idInregistrare));
            statement.executeInsert();
            db.setTransactionSuccessful();
        } catch (SQLException e){
            throw new Error("Nu am putut actualiza observația înregistrare curentă !");
        } finally {
            db.endTransaction();
        }
        // închidere bază de date
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Overwrites the check-out of one row. After this call existCheckOut returns true for a
     * non-empty time, and the row no longer counts as open in
     * existaMentenantaNefinalizataZiCurenta. oraCheckOut must not be null because bindString
     * rejects null.
     */
    public void updateCheckOut(int idInregistrare, String oraCheckOut){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "UPDATE "+this.numeTabela+" SET "+this.numeColOraCheckout+" = ?  " +
                "WHERE "+this.numeColId+" = ? ;";
        SQLiteStatement statement = db.compileStatement(sql);
        db.beginTransaction();
        try {
            statement.clearBindings();
            statement.bindString(1, oraCheckOut);
            statement.bindString(2, String.valueOf(idInregistrare));
            statement.execute();
            db.setTransactionSuccessful();
        } catch (SQLException e){
            throw new Error("Nu am putut actualiza CheckOut !");
        } finally {
            db.endTransaction();
            // Shown from finally, so the confirmation appears even when the update threw.
            Toast.makeText(MainApplication.getContext(), "CheckOut efectuat! ", Toast.LENGTH_SHORT).show();
        }
        // închidere bază de date
        DatabaseManager.getInstance().closeDatabase();
    }

    // set contor partial
    public void updateContorPartial(int idInregistrare, int valoareContor){
        // An UPDATE does not create rows. If mentenante_contoare has no row for this visit,
        // nothing is written and no error is raised.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The partial counter of a record is kept in mentenante_contoare, under id_mentenanta.
        String sql = "UPDATE mentenante_contoare SET "+this.numeColContorPartial+" = ?  " +
                "WHERE id_mentenanta = ? ;";
        SQLiteStatement statement = db.compileStatement(sql);
        db.beginTransaction();
        try {
            statement.clearBindings();
            statement.bindString(1, String.valueOf(valoareContor));
            statement.bindString(2, String.valueOf(idInregistrare));
            statement.execute();
            db.setTransactionSuccessful();
        } catch (SQLException e){
            throw new Error("Nu am putut actualiza Contor Parțial !");
        } finally {
            db.endTransaction();
        }
        // închidere bază de date
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Writing a positive server id removes the row from the pending set read by uploadSequencial
     * and getAllJsonInregistrari. A second call with another id overwrites the first.
     */
    public void updateIdServer(int idInregistrare, int idServer){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "UPDATE "+this.numeTabela+" SET "+this.numeColIdInregistrareServer+" = ?  " +
                "WHERE "+this.numeColId+" = ? ;";
        SQLiteStatement statement = db.compileStatement(sql);
        db.beginTransaction();
        try {
            statement.clearBindings();
            statement.bindString(1, String.valueOf(idServer));
            statement.bindString(2, String.valueOf(idInregistrare));
            statement.execute();
            db.setTransactionSuccessful();
        } catch (SQLException e){
            throw new Error("Nu am putut actualiza Id Server !");
        } finally {
            db.endTransaction();
            Toast.makeText(MainApplication.getContext(), "Actualizare id Server "+idServer+" efectuată!", Toast.LENGTH_SHORT).show();
        }
        // închidere bază de date
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Sends at most one pending row per call: only the first cursor row is posted. The query has
     * no ORDER BY, so which pending row comes first is not fixed by the SQL. Calling it again
     * after a server id is stored moves on to the next row.
     */
    public void uploadSequencial() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String sql = "SELECT  " +
                " "+this.numeColId
                +" FROM "+this.numeTabela
                +" WHERE "
                +this.numeColIdInregistrareServer+" = 0 OR "
                +" "+this.numeColIdInregistrareServer+" = '' OR "
                +" "+this.numeColIdInregistrareServer+" IS NULL ";
        Cursor c = db.rawQuery(sql,null);
        if(c!=null && c.moveToFirst()) {
           // postToServer builds its JSON synchronously, and so opens and closes the database
           // through other controllers, while this cursor is still open. The HTTP request itself
           // completes later.
           this.postToServer(c.getInt(0));
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Posts one visit's JSON, built by getJsonInregistrari, to the set action. The response is
     * only shown and logged; nothing here stores a server id. The row stays pending until
     * getIdFromServer, syncServer or getFromServer writes one.
     */
    public void postToServer(int idMaster){
        ParametriiController parametrii = new ParametriiController();
        String url          = parametrii.getValoare("url");
        String client       = parametrii.getValoare("cod_client");
        String versiune_api = parametrii.getValoare("versiune_api");
        String tehnician    = parametrii.getValoare("id_tehnician");
        String metoda       = "set";
        JSONObject inregistrareRequest = getJsonInregistrari(idMaster);
        Log.d("JsonR",inregistrareRequest.toString());
        // With stored parameters url U, version V, client C and technician T, the result is
        // U/V/JSON.obj.php?client=C&sector=T&tabela=mentenante&actiune=set.
        url = url+"/"+versiune_api+"/JSON.obj.php?client="+client+"&sector="+tehnician+"&tabela=mentenante&actiune="+metoda;
        Log.d("URL_",url);
        RequestQueue requestQueue = Volley.newRequestQueue(MainApplication.getContext());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                JsonObjectRequest.Method.POST,
                url,
                inregistrareRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Toast.makeText(MainApplication.getContext(), "Înregistrare efectuată pe Server!",Toast.LENGTH_LONG).show();
                        Toast.makeText(MainApplication.getContext(), response.toString(),Toast.LENGTH_LONG).show();
                        Log.d("VolleyResponse", response.toString());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("VolleyEroare",String.valueOf(error.getMessage()));
                    }
                });
        // A 10000 ms timeout, one retry and a backoff multiplier of 1.0 allow at most two attempts
        // of about 10 seconds each.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        // The queue is created per call for this single request. Stopping it on REQUEST_FINISHED
        // ends its worker threads once the response or error has been delivered.
        requestQueue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {requestQueue.stop();}
        });
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Asks the server for the id of one visit. The action parameter carries the device code, date
     * and check-in joined by commas, for example sync,CODE,DATE,HH:mm. These are three separate
     * local reads, done before the request is queued, and they are concatenated without URL
     * encoding.
     */
    public void getIdFromServer(int idMaster){
        ParametriiController parametrii = new ParametriiController();
        String url          = parametrii.getValoare("url");
        String client       = parametrii.getValoare("cod_client");
        String versiune_api = parametrii.getValoare("versiune_api");
        String tehnician    = parametrii.getValoare("id_tehnician");
        url = url+"/"+versiune_api+"/JSON.obj.php?client="+client+"&sector="+tehnician+"&tabela=mentenante&actiune=sync,"
                +this.getCodAparat(idMaster)
                +","+this.getStringDataInregistrare(idMaster)
                +","+this.getOraCheckIn(idMaster)
        ;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,  new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response is expected to be a bare JSON array. Wrapping it as
                // {"mentenante_master":[...]} lets it be parsed as a JSONObject and read back as
                // an array. Example: the response [{"id":"17"}] leads to updateIdServer(idMaster,
                // 17).
                jsonAsString = "{\""+numeTabela+"\":"+response+"}";
                Log.d("VolleyResponse", jsonAsString);
                try {
                    JSONObject obj = new JSONObject(jsonAsString);
                    JSONArray jsonArray = obj.getJSONArray(numeTabela);
                    for(int i=0; i<jsonArray.length(); i++){
                        JSONObject objRec = jsonArray.getJSONObject(i);
                        // Every record with a positive id is written to the same local row, so
                        // with several records the last one wins. An id that is not numeric throws
                        // NumberFormatException, which the JSONException catch does not handle.
                        final int idServer = Integer.parseInt(objRec.getString("id"));
                        if(idServer > 0){
                            MentenanteMasterController.this.updateIdServer(idMaster, idServer);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(MainApplication.getContext(), "Id înregistrare Server nesincronizat",Toast.LENGTH_LONG).show();
                String errorMessage;
                // Guards against a null error or message so that Log.e always gets a non-null
                // text.
                if (error != null && error.getMessage() != null) {
                    errorMessage = error.getMessage();
                } else {
                    errorMessage = "Eroare necunoscută Volley";
                }
                Log.e("VOLLEY_ERROR", errorMessage);
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        RequestQueue requestQueue = Volley.newRequestQueue(MainApplication.getContext());
        requestQueue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {requestQueue.stop();}
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Downloads all server visits and maps each one to the newest local row with the same device
     * code and date. The server id is stored only when it is positive and differs from what the
     * row already holds, which avoids needless updates and toasts.
     */
    public void syncServer(){
        ParametriiController parametrii = new ParametriiController();
        String url          = parametrii.getValoare("url");
        String client       = parametrii.getValoare("cod_client");
        String versiune_api = parametrii.getValoare("versiune_api");
        String tehnician    = parametrii.getValoare("id_tehnician");
        url = url+"/"+versiune_api+"/JSON.obj.php?client="+client+"&sector="+tehnician+"&tabela=mentenante&actiune=get";
        Log.d("URLSync",url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,  new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                jsonAsString = "{\""+numeTabela+"\":"+response+"}";
                Integer idMaster = 0;
                Integer idServer= 0;
                try {
                    JSONObject obj = new JSONObject(jsonAsString);
                    JSONArray jsonArray = obj.getJSONArray(numeTabela);
                    for(int i=0; i<jsonArray.length(); i++){
                        JSONObject objRec = jsonArray.getJSONObject(i);
                        String codAparat = objRec.getString("cod_aparat");
                        // When no local row matches, idMaster is 0. The update then targets _id 0,
                        // which matches no row unless one was stored with that id through
                        // insert().
                        idMaster = getIdInregistrare(codAparat, objRec.getString("data_interventie"));
                        idServer = Integer.parseInt(objRec.getString("id"));
                        if(idServer > 0 && idServer != getIdServer(idMaster) ){
                            updateIdServer(idMaster, idServer);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("errReq", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(MainApplication.getContext(), "Eroare preluare id înregistrare de pe Server",Toast.LENGTH_LONG).show();
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        RequestQueue requestQueue = Volley.newRequestQueue(MainApplication.getContext());
        requestQueue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {requestQueue.stop();}
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Unlike syncServer, this matches a server record on device code, date and check-in time
     * together, and stops at the first match through return. Each loop pass re-reads the local
     * values: three reads for the toast and up to three for the comparison. Its retry timeout is
     * 5000 ms instead of 10000.
     */
    public void getFromServer(int idMaster){
        ParametriiController parametrii = new ParametriiController();
        String url = parametrii.getValoare("url");
        String client = parametrii.getValoare("cod_client");
        String versiune_api = parametrii.getValoare("versiune_api");
        String tehnician = parametrii.getValoare("id_tehnician");
        url = url+"/"+versiune_api+"/JSON.obj.php?client="+client+"&sector="+tehnician+"&tabela=mentenante&actiune=get";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,  new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                jsonAsString = "{\""+numeTabela+"\":"+response+"}";
                try {
                    JSONObject obj = new JSONObject(jsonAsString);
                    JSONArray jsonArray = obj.getJSONArray(numeTabela);
                    for(int i=0; i<jsonArray.length(); i++){
                        JSONObject objRec = jsonArray.getJSONObject(i);
                        Toast.makeText(MainApplication.getContext(), "Comparație: "
                                +objRec.getString("cod_aparat")
                                +" == "+getCodAparat(idMaster)

                                +" "+objRec.getString("data_interventie")
                                +" == "+getStringDataInregistrare(idMaster)

                                +" "+objRec.getString("ora_checkin")
                                +" == "+getOraCheckIn(idMaster)

                                , Toast.LENGTH_SHORT).show();
                        // The comparison is exact string equality. A check-in stored as "09:05"
                        // does not match "9:05", and a missing local row gives "" or null, which
                        // never equals a server value.
                        if(objRec.getString("cod_aparat").equals(getCodAparat(idMaster)) &&
                        objRec.getString("data_interventie").equals(getStringDataInregistrare(idMaster))&&
                        objRec.getString("ora_checkin").equals(getOraCheckIn(idMaster))){
                            final int idServer = Integer.parseInt(objRec.getString("id"));
                            if(idServer>0){
                                updateIdServer(idMaster, idServer);
                            }
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(MainApplication.getContext(), "Eroare preluare id mentenanță de pe Server",Toast.LENGTH_LONG).show();
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        RequestQueue requestQueue = Volley.newRequestQueue(MainApplication.getContext());
        requestQueue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {requestQueue.stop();}
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Builds one array entry for every pending row, in the same shape as getJsonInregistrari. It
     * has no fiscale key, and contor_general is taken from a correlated subquery on
     * mentenante_contoare. Here the child controllers are called while cursor c is still open.
     */
    public JSONObject getAllJsonInregistrari(){
        ParametriiController      parametrii = new ParametriiController();
        String tehnician = parametrii.getValoare("id_tehnician");
        JSONObject outputJson = new JSONObject();
        JSONObject headerJson = new JSONObject();
        JSONObject objJsonInregistrari = new JSONObject();
        JSONArray arrJsonInregistrari = new JSONArray();
        String sql;
        String android_id = Settings.Secure.getString(MainApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        MentenanteContoareController mentenanteContoareController = new MentenanteContoareController();
        MentenanteSelectiiController mentenanteSelectiiController = new MentenanteSelectiiController();
        MentenanteOperatiuniController mentenanteOperatiuniController = new MentenanteOperatiuniController();
        // The technician id is placed into the SQL as a literal and read back with getInt(2), so
        // the stored parameter is expected to be numeric. cod_aparat is read with getInt, so it is
        // sent as a number.
        sql = "SELECT  "
                +" "+this.numeColCodAparat+", "
                +" (SELECT contor_general FROM mentenante_contoare WHERE id_mentenanta = "+this.numeTabela+"."+this.numeColId+") AS contor_general , "
                +" "+tehnician+" AS id_tehnician , "
                +" "+this.numeColIdLocatie+", "
                +" "+this.numeColDataInregistrare+" AS data_interventie , "
                +" "+this.numeColOraCheckin+", "
                +" "+this.numeColOraCheckout+", "
                +" "+this.numeColObservatii+", "
                +" "+this.numeColId
                +" FROM "+this.numeTabela
                +" WHERE "
                +this.numeColIdInregistrareServer+" = 0 OR "
                +" "+this.numeColIdInregistrareServer+" = '' OR "
                +" "+this.numeColIdInregistrareServer+" IS NULL ;";
        // The database is opened inline for this cursor and closed once after the loop.
        Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery(sql,null);
        while(c!=null && c.moveToNext()) {
            objJsonInregistrari = new JSONObject();
            try {
                objJsonInregistrari.put("cod_aparat", c.getInt(0));
                objJsonInregistrari.put("contor_general", c.getInt(1));
                objJsonInregistrari.put("id_tehnician", c.getInt(2));
                objJsonInregistrari.put("id_locatie", c.getInt(3));
                objJsonInregistrari.put("data_interventie", c.getString(4));
                objJsonInregistrari.put("ora_checkin", c.getString(5));
                objJsonInregistrari.put("ora_checkout",c.getString(6));
                objJsonInregistrari.put("observatii",c.getString(7));
                Integer idMaster = c.getInt(8);
                JSONArray jsonMentenanteContoare   = mentenanteContoareController.getJsonInregistrari(idMaster);
                JSONArray jsonMentenanteSelectii   = mentenanteSelectiiController.getJsonInregistrari(idMaster);
                JSONArray jsonMentenanteOperatiuni = mentenanteOperatiuniController.getJsonInregistrari(idMaster);

                // Empty child arrays are left out, so the server sees a missing key rather than
                // [].
                if (jsonMentenanteContoare.length() > 0) { try { objJsonInregistrari.put("contoare", jsonMentenanteContoare);   } catch(JSONException e){ Log.d("errJsonContoare",   e.toString()); } }
                if (jsonMentenanteOperatiuni.length() > 0) { try { objJsonInregistrari.put("detalii", jsonMentenanteOperatiuni);  } catch(JSONException e){ Log.d("errJsonDetalii",    e.toString()); } }
                if (jsonMentenanteSelectii.length() > 0)   { try { objJsonInregistrari.put("selectii", jsonMentenanteSelectii);    } catch(JSONException e){ Log.d("errJsonSelectii",    e.toString()); } }
                arrJsonInregistrari.put(objJsonInregistrari);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        c.close();
        // Închidere bază de date
        DatabaseManager.getInstance().closeDatabase();
        //Header
        try {
            // The header carries a fixed token string and this device's ANDROID_ID, which the
            // platform returns per device.
            headerJson.put("token", "zen_token");
            headerJson.put("id_dispozitiv", android_id);
        } catch (JSONException e){
            e.printStackTrace();
        }
        // muta totul sus, intr-un singur json
        try {
            outputJson.put("header", headerJson);
            outputJson.put("payload", arrJsonInregistrari);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return outputJson;
    }

    /**
     * Produces {"header":{...},"payload":{...}} for a single visit, where payload is an object
     * rather than an array. If no row has idMaster, the payload holds only whichever child arrays
     * are non-empty.
     */
    public JSONObject getJsonInregistrari(int idMaster){
        ParametriiController parametrii = new ParametriiController();
        String tehnician = parametrii.getValoare("id_tehnician");
        JSONObject outputJson = new JSONObject();
        JSONObject headerJson = new JSONObject();
        JSONObject objJsonInregistrari = new JSONObject();
        String sql;
        String android_id = Settings.Secure.getString(MainApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        MentenanteContoareController mentenanteContoareController = new MentenanteContoareController();
        MentenanteSelectiiController mentenanteSelectiiController = new MentenanteSelectiiController();
        MentenanteOperatiuniController mentenanteOperatiuniController = new MentenanteOperatiuniController();
        MentenanteFiscaleController mentenanteFiscaleController = new MentenanteFiscaleController();
        // Child data is read before the master cursor is opened, so the other controllers' open
        // and close calls all finish before c is live.
        int contor_general  = mentenanteContoareController.getContor(idMaster,"contor_general");
        // Includes fiscal rows as well as counters, selections and operations, which
        // getAllJsonInregistrari does not.
        JSONArray jsonMentenanteContoare   = mentenanteContoareController.getJsonInregistrari(idMaster);
        JSONArray jsonMentenanteSelectii   = mentenanteSelectiiController.getJsonInregistrari(idMaster);
        JSONArray jsonMentenanteOperatiuni = mentenanteOperatiuniController.getJsonInregistrari(idMaster);
        JSONArray jsonMentenanteFiscale    = mentenanteFiscaleController.getJsonInregistrari(idMaster);
        // contor_general was already read above and is placed into the SELECT as a literal, so it
        // comes back at cursor index 1 next to the row's own columns.
        sql = "SELECT  "
                +" "+this.numeColCodAparat+", "
                +" "+contor_general+" AS contor_general , "
                +" "+tehnician+" AS id_tehnician , "
                +" "+this.numeColIdLocatie+", "
                +" "+this.numeColDataInregistrare+" AS data_interventie , "
                +" "+this.numeColOraCheckin+", "
                +" "+this.numeColOraCheckout+", "
                +" "+this.numeColObservatii
                +" FROM "+this.numeTabela
                +" WHERE "
                +this.numeColId+" = "+idMaster+";";
        Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery(sql,null);
        if(c!=null && c.moveToFirst()) {
            try {
                objJsonInregistrari.put("cod_aparat", c.getInt(0));
                objJsonInregistrari.put("contor_general", c.getInt(1));
                objJsonInregistrari.put("id_tehnician", c.getInt(2));
                objJsonInregistrari.put("id_locatie", c.getInt(3));
                objJsonInregistrari.put("data_interventie", c.getString(4));
                objJsonInregistrari.put("ora_checkin", c.getString(5));
                objJsonInregistrari.put("ora_checkout",c.getString(6));
                objJsonInregistrari.put("observatii",c.getString(7));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Închidere bază de date
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        // Child keys are added only when their arrays are non-empty, after the master cursor and
        // database are closed.
        if (jsonMentenanteContoare.length() > 0) { try { objJsonInregistrari.put("contoare", jsonMentenanteContoare);     } catch(JSONException e){ Log.d("errJsonContoare",   e.toString()); } }
        if (jsonMentenanteOperatiuni.length() > 0) { try { objJsonInregistrari.put("detalii", jsonMentenanteOperatiuni);  } catch(JSONException e){ Log.d("errJsonDetalii",    e.toString()); } }
        if (jsonMentenanteSelectii.length() > 0)   { try { objJsonInregistrari.put("selectii", jsonMentenanteSelectii);    } catch(JSONException e){ Log.d("errJsonSelectii",    e.toString()); } }
        if (jsonMentenanteFiscale.length() > 0)    { try { objJsonInregistrari.put("fiscale", jsonMentenanteFiscale);       } catch(JSONException e){ Log.d("errJsonFiscale",     e.toString()); } }
        //Header
        try {
            headerJson.put("token", "zen_token");
            headerJson.put("id_dispozitiv", android_id);
        } catch (JSONException e){
            e.printStackTrace();
        }
        // muta totul sus, intr-un singur json
        try {
            outputJson.put("header", headerJson);
            outputJson.put("payload", objJsonInregistrari);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return outputJson;
    }

    /**
     * Compares today's date, formatted as yyyy-MM-dd in the device's default time zone, with the
     * stored date text. This only matches when dates were stored in the same format. The row
     * counts as unfinished when its check-out is NULL or the empty string left by
     * inregistrareNoua, so it returns true when any such visit exists today.
     */
    public  boolean existaMentenantaNefinalizataZiCurenta(){
        int recNo = 0;
        boolean exist = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
        String dataCurenta = sdf.format(new Date());
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();


        String sql = "SELECT COUNT("+this.numeColId+") FROM "+this.numeTabela
                +" WHERE "
                +this.numeColDataInregistrare+"='"+dataCurenta+"' AND ("
                +this.numeColOraCheckout
                +" IS NULL OR "
                +this.numeColOraCheckout+" =''); ";
        Cursor c = db.rawQuery(sql,null);
        if(c!=null && c.moveToFirst()){
            recNo = c.getInt(0);
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        if(recNo > 0){
            exist = true;
        }
        return exist;
    }

}
