/*
 * Keeps a lookup table of codes, each with a name and a fiscal flag of 0 or 1, in the local SQLite
 * database. It is also the base for controllers that reassign the table and column names in their
 * constructors, because every statement is built from those public fields. Records come either
 * from a JSON asset bundled with the app or from a server response. Both paths turn them into a
 * list of string maps and pass it to insertOrUpdateFromList, which inserts new codes and updates
 * changed ones in one transaction. Each method opens the database through DatabaseManager and
 * closes it again, including exist and corespunde when they are called inside that transaction.
 */
package ro.belnozo.coffee.tech.database.controllers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.belnozo.coffee.tech.MainApplication;
import ro.belnozo.coffee.tech.database.DatabaseManager;
import ro.belnozo.coffee.tech.database.models.NomenclatorModel;
import ro.belnozo.coffee.tech.utils.JSONManager;

public class NomenclatorController {

    public String numeTabela;
    public String numeColCod;
    public String numeColNume;

    public String numeColFiscal;

    /**
     * Holds the latest server response after getFromServer's callback wraps it under the table
     * name.
     */
    String jsonAsString;

    public NomenclatorController() {
        this.numeTabela = "nomenclator";
        this.numeColCod = "cod";
        this.numeColNume = "nume";
        this.numeColFiscal = "fiscal";
    }

    public String create() {
        // cod is the primary key, and fiscal may only be 0 or 1, so a row with fiscal 2 or "null"
        // fails the CHECK.
        return "CREATE TABLE IF NOT EXISTS `" +this.numeTabela+ "`(" +
                "`" + this.numeColCod +"` TEXT PRIMARY KEY, " +
                "`" + this.numeColNume +"` TEXT NOT NULL , " +
                "`" + this.numeColFiscal +"` INTEGER NOT NULL DEFAULT 0 CHECK(`" + this.numeColFiscal +"` IN (0,1)) );";
    }

    public String drop(){
        return "DROP TABLE IF EXISTS `" +this.numeTabela+ "`;";
    }

    public void delete(){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.delete(this.numeTabela, null, null);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Returns the SQLite rowid, not the code, or -1 when SQLiteDatabase.insert rejects the row,
     * for example a duplicate cod. The toast appears only when the result is not -1.
     */
    public int insert(NomenclatorModel nomenclator){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put(this.numeColCod, nomenclator.getCod());
        values.put(this.numeColNume, nomenclator.getNume());
        values.put(this.numeColFiscal, nomenclator.getFiscal());
        int nomenclatorID = -1;
        db.beginTransaction();
        try {
            nomenclatorID = (int) db.insert(this.numeTabela,null, values);
            db.setTransactionSuccessful();
        }catch (SQLException e) {
            throw new Error("Nu am putut insera datele în tabela " +this.numeTabela+ " !");
        }finally {
            db.endTransaction();
            if (nomenclatorID != -1) {Toast.makeText(MainApplication.getContext(),"S-a actualizat tabela "+this.numeTabela+" !", Toast.LENGTH_SHORT).show();}
        }
        DatabaseManager.getInstance().closeDatabase();
        return nomenclatorID;
    }

    public boolean exist(String cod){
        int recNo = 0;
        boolean exist = false;

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // cod is the primary key, so the count is always 0 or 1.
        String sql =  "SELECT COUNT(" + this.numeColCod + ") " +
                "FROM " + this.numeTabela + " " +
                "WHERE " + this.numeColCod + "=?; ";

        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(cod)});
        if (c != null && c.moveToFirst()) {
            recNo = c.getInt(0);
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        if(recNo>0){
            exist = true;
        }
        return exist;
    }

    /**
     * True only when one row has this code with exactly this name and fiscal value.
     */
    public boolean corespunde(String cod, String nume, String fiscal){
        int recNo = 0;
        boolean corespunde = false;

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // fiscal arrives as text. SQLite applies the column's INTEGER affinity to it in the
        // comparison, so "1" matches a stored 1.
        String sql =  "SELECT COUNT(" + this.numeColCod + ") " +
                "FROM " + this.numeTabela + " " +
                "WHERE " + this.numeColCod + "=? " +
                "AND " + this.numeColNume + "=? " +
                "AND " + this.numeColFiscal + "=?; ";

        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(cod), String.valueOf(nume), String.valueOf(fiscal)});
        if (c != null && c.moveToFirst()) {
            recNo = c.getInt(0);
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        if(recNo>0){
            corespunde = true;
        }
        return corespunde;
    }

    /**
     * Returns "" when the code is not found; with LIMIT 1 the loop reads at most one row.
     */
    public String getNume(String cod){
        String nume = "";

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String selectSQL =  "SELECT DISTINCT " + this.numeColNume + " " +
                "FROM " + this.numeTabela + " " +
                "WHERE " + this.numeColCod + "=? " +
                "LIMIT 1";

        Cursor c = db.rawQuery(selectSQL, new String[]{String.valueOf(cod)});

        if (c.moveToFirst()) {
            do {
                nume = c.getString(0);
            } while (c.moveToNext());
        }

        c.close();
        DatabaseManager.getInstance().closeDatabase();

        return nume;
    }

    /**
     * Upserts by cod inside one transaction: any SQLException rolls back the whole list and
     * surfaces as an Error. An existing code whose name and fiscal value already match is skipped.
     */
    private void insertOrUpdateFromList(ArrayList<HashMap<String, String>> elementList){

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // The insert values follow create()'s column order: cod, nume, fiscal.
        String sqlInsert =  "INSERT INTO " + this.numeTabela + " VALUES (?,?,?);";
        SQLiteStatement statementInsert = db.compileStatement(sqlInsert);

        String sqlUpdate =  "UPDATE " + this.numeTabela +
                " SET " + this.numeColNume + " = ? ," + this.numeColFiscal + " = ? " +
                " WHERE " + this.numeColCod + " = ? ;";
        SQLiteStatement statementUpdate = db.compileStatement(sqlUpdate);
        db.beginTransaction();
        try{
            for(int i = 0, elementListSize = elementList.size(); i < elementListSize; i++) {
                HashMap<String, String> element = elementList.get(i);
                if(exist(element.get(this.numeColCod))){ // daca exista il modific doar daca difera
                    if(corespunde(element.get(this.numeColCod),element.get(this.numeColNume),element.get(this.numeColFiscal))){
                        continue;
                    }else{
                        statementUpdate.clearBindings();
                        // The indices follow the placeholders: 1 is the name, 2 the fiscal value
                        // and 3 the code.
                        statementUpdate.bindString(3, element.get(this.numeColCod));
                        statementUpdate.bindString(1, element.get(this.numeColNume));
                        // String.valueOf turns a missing fiscal into the text "null", which the
                        // CHECK rejects. The resulting SQLException becomes an Error, and the
                        // whole list rolls back.
                        statementUpdate.bindString(2, String.valueOf(element.get(this.numeColFiscal)));
                        statementUpdate.execute();
                    }
                }else{
                    statementInsert.clearBindings();
                    // bindString throws IllegalArgumentException for a missing code or name. The
                    // catch handles only SQLException, but finally still ends the transaction
                    // without committing it and closes both statements.
                    statementInsert.bindString(1, element.get(this.numeColCod));
                    statementInsert.bindString(2, element.get(this.numeColNume));
                    statementInsert.bindString(3, String.valueOf(element.get(this.numeColFiscal)));
                    statementInsert.executeInsert();
                }
            }
            db.setTransactionSuccessful();
        }catch (SQLException e){
            throw new Error("Nu am putut actualiza datele în tabela " +this.numeTabela+ " !");
        }finally {
            db.endTransaction();
            statementInsert.close();
            statementUpdate.close();
            DatabaseManager.getInstance().closeDatabase();
            Toast.makeText(MainApplication.getContext(),"S-a actualizat tabela "+this.numeTabela+" !", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads json_data/<numeTabela>.json from assets, shaped {"<numeTabela>": [{"cod": ..., "nume":
     * ..., "fiscal": ...}, ...]}; a record without "fiscal" gets 0. A parse error stops reading,
     * but the records gathered before it are still written.
     */
    public void insertDataFromAssets(){
        ArrayList<HashMap<String, String>> elementeList = new ArrayList<>();
        try {
            JSONManager jsonManager = new JSONManager();
            JSONObject obj = new JSONObject(jsonManager.loadJSONFromAsset("json_data/" + this.numeTabela + ".json"));
            JSONArray jsonArray = obj.getJSONArray(this.numeTabela);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objRec = jsonArray.getJSONObject(i);
                HashMap<String, String> record = new HashMap<>();
                record.put(this.numeColCod, objRec.getString("cod"));
                record.put(this.numeColNume, objRec.getString("nume"));
                record.put(this.numeColFiscal, objRec.optString("fiscal", "0"));
                elementeList.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when reading failed at the start, so an empty list still opens and commits an
        // empty transaction and shows the toast.
        this.insertOrUpdateFromList(elementeList);
    }

    public void insertDataFromServer() {}

    public int getCount() {
        int recNo = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // Counts every row, whatever its fiscal value; getCountOperatiuni counts only rows with
        // fiscal 0.
        String sql =  "SELECT COUNT(" + this.numeColCod + ") " +
                "FROM " + this.numeTabela + "; ";

        Cursor c = db.rawQuery(sql, null);
        if (c != null && c.moveToFirst()) {
            recNo = c.getInt(0);
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();

        return recNo;
    }

    /**
     * Gives the same count as NomenclatorOperatiuniController.getCount.
     */
    public int getCountOperatiuni() {
        int recNo = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String sql =  "SELECT COUNT(" + this.numeColCod + ") " +
                "FROM " + this.numeTabela + " " +
                "WHERE " + this.numeColFiscal + "=0; ";

        Cursor c = db.rawQuery(sql, null);
        if (c != null && c.moveToFirst()) {
            recNo = c.getInt(0);
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();

        return recNo;
    }

    public String test(){
        return "test Nomenclator!";
    }

    /**
     * Builds the URL from four ParametriiController values. With base B, version V, client C and
     * technician T it becomes
     * B/V/JSON.obj.php?client=C&sector=T&tabela=mentenante_operatiuni&actiune=get, which names
     * mentenante_operatiuni whatever numeTabela holds. The POST is answered asynchronously, so
     * this method returns before any row changes.
     */
    public void getFromServer(){

        ParametriiController parametriiController = new ParametriiController();

        String url = parametriiController.getValoare("url");
        String client = parametriiController.getValoare("cod_client");
        String versiune_api = parametriiController.getValoare("versiune_api");
        String tehnician = parametriiController.getValoare("id_tehnician");

        url = url + "/" + versiune_api + "/JSON.obj.php?client=" + client + "&sector=" + tehnician + "&tabela=mentenante_operatiuni&actiune=get";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The server returns a bare JSON array, which is wrapped here under the table name
                // so it parses like the asset file. Unlike the asset path, every record must carry
                // "fiscal", and one bad record discards the whole response before anything is
                // written.
                jsonAsString = "{\"" + numeTabela + "\":" +  response + "}";
                ArrayList<HashMap<String, String>> nomenclatorList = new ArrayList<>();
                try {
                    JSONObject obj = new JSONObject(jsonAsString);
                    JSONArray jsonArray = obj.getJSONArray(numeTabela);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject objRec = jsonArray.getJSONObject(i);
                        HashMap<String, String> record = new HashMap<>();
                        record.put(numeColCod, objRec.getString("cod"));
                        record.put(numeColNume, objRec.getString("nume"));
                        record.put(numeColFiscal, objRec.getString("fiscal"));
                        nomenclatorList.add(record);
                    }
                    insertOrUpdateFromList(nomenclatorList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Appears only after Volley gives up, that is, after the retry has also failed.
                Toast.makeText(MainApplication.getContext(), "Eroare preluare " + numeTabela + " de pe Server", Toast.LENGTH_LONG).show();
            }
        });
        // Sets a 10000 ms timeout and one retry. With a multiplier of 1 the timeout grows by
        // itself, so the retry waits up to 20000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        // Each call creates a new request queue, stopped once its request has finished.
        RequestQueue requestQueue = Volley.newRequestQueue(MainApplication.getContext());
        requestQueue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {requestQueue.stop();}
        });
        requestQueue.add(stringRequest);
    }

}
