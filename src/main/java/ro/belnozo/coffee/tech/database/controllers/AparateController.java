/*
 * Keeps the local "aparate" table filled and readable. It builds the CREATE and DROP SQL that
 * ControllerFactory hands to DatabaseHelper, turns JSON from an asset file or a server POST
 * response into maps keyed by column name, and merges them through insertOrUpdateFromList, which
 * updates codes already present and inserts new ones in one transaction. Every database access
 * sits between DatabaseManager.openDatabase and closeDatabase, so
 * DatabaseManager.initializeInstance must have run first, and each open needs its matching close
 * to keep the shared counter balanced. The lookup getters read one column for a machine code and
 * fall back to an empty string or 0.
 */
package ro.belnozo.coffee.tech.database.controllers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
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
import ro.belnozo.coffee.tech.database.models.AparateModel;
import ro.belnozo.coffee.tech.utils.JSONManager;

public class AparateController  {

    /**
     * Table name, also used as the single wrapper key of the asset and server JSON and as the
     * tabela parameter of the server URL.
     */
    private String numeTabela   ;
    private String numeColCod   ;
    private String numeColSerie  ;
    private String numeColTipAparat  ;
    private String numeColIdLocatie    ;
    private String numeColLocatie   ;
    private String numeColLocalitate   ;
    /**
     * Holds the last server response wrapped as {"aparate": <response>}, so it parses as an object
     * with one array key, like the asset file.
     */
    private String jsonAsString;

     // Constructor
    public AparateController() {

        // Se definesc numele coloanelor care trebuie sa corespunda cu cele din JSON-ul preluat de pe server
        numeTabela = "aparate";
        numeColCod = "cod";
        numeColSerie = "serie";
        numeColTipAparat = "cod_tip_aparat";
        numeColIdLocatie = "id_locatie";
        numeColLocatie = "locatie";
        numeColLocalitate = "localitate";

    }

    // Comanda SQL de creare a tabelei
    public String create() {

        // The column order here is relied on by the positional INSERT in insertOrUpdateFromList.
        // IF NOT EXISTS makes a repeated onCreate harmless. Because cod is the primary key, a
        // second row with the same code is refused, which is why merging checks exist() first.
        return "CREATE TABLE IF NOT EXISTS `" + numeTabela + "`(" +
                "`" + numeColCod + "` TEXT PRIMARY KEY, " +
                "`" + numeColSerie + "` TEXT NOT NULL, " +
                "`" + numeColTipAparat + "` TEXT NOT NULL, " +
                "`" + numeColIdLocatie + "` INTEGER , " +
                "`" + numeColLocatie + "` TEXT , " +
                "`" + numeColLocalitate + "` TEXT   " +
                ");";
    }

    // Comanda SQL de distrugere a tabelei
    public String drop() {

        // Only the text is returned; DatabaseHelper.onUpgrade executes it.
        return "DROP TABLE IF EXISTS `" + numeTabela + "`;";
    }

    //  Se goleste complet tabela
    public void delete() {

        Toast.makeText(MainApplication.getContext(), "Golire  " + numeTabela, Toast.LENGTH_SHORT).show();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // A null where clause removes every row; the returned row count is not used.
        db.delete(this.numeTabela, null, null);
        DatabaseManager.getInstance().closeDatabase();
    }

     // Se inserează aparatul respectiv în tabela de baza de date
    public int insert(AparateModel aparat) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put(numeColCod, aparat.getCod());
        values.put(numeColSerie, aparat.getSerie());
        values.put(numeColTipAparat, aparat.getTip_aparat());
        values.put(numeColIdLocatie, aparat.getId_locatie());
        values.put(numeColLocatie, aparat.getLocatie());
        values.put(numeColLocalitate, aparat.getLocalitate());
        db.beginTransaction();
        int aparatID;
        try {
            // db.insert returns the new rowid, e.g. 1 for the first row, or -1 when the row is
            // refused, such as on a duplicate cod, instead of throwing.
            aparatID = (int) db.insert(this.numeTabela, null, values);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut insera datele în tabela " + this.numeTabela + " !");
        } finally {
            db.endTransaction();
            // Runs in finally, so the toast appears whether or not the insert succeeded.
            Toast.makeText(MainApplication.getContext(), "Aparat inserat în baza de date locală ", Toast.LENGTH_SHORT).show();
        }
        DatabaseManager.getInstance().closeDatabase();
        return aparatID;
    }

    // Se verifică existenta aparatului cu codul specificat in tabela de baza de date
    public boolean exist(String codAparat)
    {
        int recNo = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();


        // cod is the primary key, so the count is 0 or 1; recNo stays 0 if the cursor has no row.
        String sql = "SELECT COUNT(" + numeColCod + ") FROM " + numeTabela + " WHERE " +
                numeColCod + "=?; ";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(codAparat)});

        if (c != null && c.moveToFirst()) {
            recNo = c.getInt(0);
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return (recNo > 0);

    }

    // Se face actualizarea sau inserarea de date in tabela
    private void insertOrUpdateFromList(ArrayList<HashMap<String,String>> aparateList)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // Six positional placeholders, bound in create() order: cod, serie, cod_tip_aparat,
        // id_locatie, locatie, localitate.
        String sqlInsert = "INSERT INTO " + numeTabela + " VALUES (?,?,?,?,?,?);";
        // serie is not in the SET list, so an existing machine keeps its stored serial.
        // Placeholder 5 is the cod in the WHERE clause, and 1 to 4 are the updated columns.
        String sqlUpdate = "UPDATE " + numeTabela + " SET " + numeColTipAparat + "= ?, " + numeColIdLocatie +  " = ?, " + numeColLocatie + " = ?, " + numeColLocalitate + " = ?  WHERE " + numeColCod + " = ? ;";

        // Both statements are compiled once and reused for every row, with clearBindings before
        // each row.
        SQLiteStatement statementInsert = db.compileStatement(sqlInsert);
        SQLiteStatement statementUpdate = db.compileStatement(sqlUpdate);

        // All rows share one transaction. On an SQLException nothing from this batch is committed,
        // because setTransactionSuccessful is never reached.
        db.beginTransaction();
        try {
            for (int i = 0; i < aparateList.size(); i++) {
                HashMap<String, String> aparat = aparateList.get(i);
                // The code is looked up as the same text that INSERT and UPDATE bind, e.g. "007".
                // exist() opens and closes through the same counter, so the shared connection
                // stays open during the transaction.
                if (exist(String.valueOf(aparat.get(numeColCod)))) {
                    statementUpdate.clearBindings();
                    statementUpdate.bindString(5, String.valueOf(aparat.get(numeColCod)));
                    statementUpdate.bindString(1, aparat.get(numeColTipAparat));
                    // The value is bound as text into an INTEGER column. SQLite's integer affinity
                    // stores numeric text such as "12" as the integer 12.
                    statementUpdate.bindString(2, aparat.get(numeColIdLocatie));
                    statementUpdate.bindString(3, aparat.get(numeColLocatie));
                    statementUpdate.bindString(4, aparat.get(numeColLocalitate));

                    statementUpdate.execute();
                } else {
                    statementInsert.clearBindings();
                    statementInsert.bindString(1, String.valueOf(aparat.get(numeColCod)));
                    statementInsert.bindString(2, aparat.get(numeColSerie));
                    statementInsert.bindString(3, aparat.get(numeColTipAparat));
                    statementInsert.bindString(4, String.valueOf(aparat.get(numeColIdLocatie)));
                    statementInsert.bindString(5, aparat.get(numeColLocatie));
                    statementInsert.bindString(6, aparat.get(numeColLocalitate));

                    statementInsert.executeInsert();
                }
            }

            db.setTransactionSuccessful();
        } catch (SQLException errAparate) {
            Log.d("errAparate:", errAparate.toString());
            throw new Error("Nu am putut actualiza datele în tabela " + this.numeTabela + " !");
        } finally {

            // endTransaction commits only if the transaction was marked successful and otherwise
            // rolls back. The statements are then closed and the connection count released, and
            // the toast is shown in both cases.
            db.endTransaction();
            statementInsert.close();
            statementUpdate.close();
            DatabaseManager.getInstance().closeDatabase();
            Toast.makeText(MainApplication.getContext(), "S-a actualizat tabela " + numeTabela + " !", Toast.LENGTH_SHORT).show();
        }
    }

    // Inserarea datelor preluate din dintr-un fişier JSON din folder-ul assets în tabela corespunzatoare
    public void insertDataFromAssets() {

        ArrayList<HashMap<String, String>> aparateList = new ArrayList<>();

        try {
            JSONManager jsonManager = new JSONManager();
            // Expects {"aparate":[{"cod":..., "serie":..., "tip_aparat":..., "id_locatie":...,
            // "locatie":..., "localitate":...}, ...]}. The JSON key tip_aparat maps to the column
            // cod_tip_aparat.
            JSONObject obj = new JSONObject(jsonManager.loadJSONFromAsset("json_data/" + numeTabela + ".json"));

            // Aici am folosit o singura cheie (key-ul meu) pentru inceputul json-ului, care ma conduce la un array.
            JSONArray jsonArray = obj.getJSONArray(numeTabela);

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject objRec = jsonArray.getJSONObject(i);
                HashMap<String,String> record = new HashMap<>();

                // getString throws when a key is missing. The catch below then stops the loop: if
                // the third record lacks "serie", only the first two records reach the merge.
                record.put(numeColCod, objRec.getString("cod"));
                record.put(numeColSerie, objRec.getString("serie"));
                record.put(numeColTipAparat, objRec.getString("tip_aparat"));
                record.put(numeColIdLocatie, objRec.getString("id_locatie"));
                record.put(numeColLocatie, objRec.getString("locatie"));
                record.put(numeColLocalitate, objRec.getString("localitate"));

                aparateList .add(record);

            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even after a parse error or with an empty list. An empty list commits an empty
        // transaction and still shows the update toast.
        insertOrUpdateFromList(aparateList);
    }

    // Se returneaza tipul aparatului în funcţie de codul specificat
    public String getTipAparat(String codAparat){
        String tipAparat = "";
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // At most one row matches because cod is the primary key, so ORDER BY and LIMIT 1 do not
        // change the result. The method returns "" when the code is absent.
        String selectSQL = "SELECT " + numeColTipAparat + "  FROM " + numeTabela + " WHERE " + numeColCod + "=? ORDER BY " + numeColTipAparat + " ASC LIMIT 1;";

        Cursor c = db.rawQuery(selectSQL, new String[]{String.valueOf(codAparat)});
        if (c.moveToFirst()) {
            do {
                tipAparat = c.getString(0);
            } while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return (tipAparat);

    }

    // Se returneaza id-ul locaţiei aparatului în funcţie de codul specificat
    public int getIdLocatieAparat(String codAparat){
        // Stays 0 when no row matches the code.
        int idLocatie = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String selectSQL = "SELECT " + numeColIdLocatie + " FROM " + numeTabela + "  WHERE " + numeColCod + "=? ORDER BY " + numeColIdLocatie + " ASC LIMIT 1;";

        Cursor c = db.rawQuery(selectSQL, new String[]{String.valueOf(codAparat)});
        if (c.moveToFirst()) {
            do {
                idLocatie = Integer.parseInt(c.getString(0));
            } while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return (idLocatie);

    }

    public String getLocatiaAparat(String codAparat){
        String locatia = "";
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // SQLite's || operator joins the two columns as "localitate, locatie", e.g. "X, Y". If
        // either column is NULL, the whole expression is NULL and getString returns null.
        String selectSQL = "SELECT " + numeColLocalitate + " ||', '|| " + numeColLocatie + " FROM " + numeTabela + "  WHERE " + numeColCod + "=? ORDER BY " + numeColLocatie + " ASC LIMIT 1;";

        Cursor c = db.rawQuery(selectSQL, new String[]{String.valueOf(codAparat)});
        if (c.moveToFirst()) {
            do {
                locatia = c.getString(0);
            } while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return (locatia);

    }

    public String getSerieAparat(String codAparat){
        // Returns "" when the code is absent. Otherwise it returns the stored serial, which merges
        // from the list leave unchanged once the row exists.
        String serie = "";
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String selectSQL = "SELECT " + numeColSerie + " FROM " + numeTabela + "  WHERE " + numeColCod + "=? ORDER BY " + numeColLocatie + " ASC LIMIT 1;";

        Cursor c = db.rawQuery(selectSQL, new String[]{String.valueOf(codAparat)});
        if (c.moveToFirst()) {
            do {
                serie = c.getString(0);
            } while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return (serie);

    }

    // Se preia JSON de pe server şi se inseaza în tabela SQLite
    public void getFromServer() {

        ParametriiController parametrii = new ParametriiController();

        // All four values are read from the parametrii table, so that table must already be
        // filled, for example by its asset load in DatabaseHelper.onCreate.
        String url = parametrii.getValoare("url");
        String client = parametrii.getValoare("cod_client");
        String versiune_api = parametrii.getValoare("versiune_api");
        String tehnician = parametrii.getValoare("id_tehnician");

        // Built as
        // <url>/<versiune_api>/JSON.obj.php?client=<cod_client>&sector=<id_tehnician>&tabela=aparate&actiune=get.
        // All four values come from the parametrii table.
        url = url +"/" + versiune_api + "/JSON.obj.php?client=" + client + "&sector=" + tehnician + "&tabela=" + numeTabela + "&actiune=get";

        Log.d("URLAparate" , url);

        // POST with no body; every parameter travels in the query string.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {

                        // The response is expected to be a bare JSON array. For example
                        // [{"cod":"7",...}] becomes {"aparate":[{"cod":"7",...}]}.
                        jsonAsString = "{\""+numeTabela+"\":"+response+"}";

                        try {

                            JSONObject obj = new JSONObject(jsonAsString);

                            // Aici am folosit o singura cheie (key-ul meu) pentru inceputul json-ului, care ma conduce la un array.
                            JSONArray jsonArray = obj .getJSONArray(numeTabela);
                            ArrayList<HashMap<String, String>> aparateList = new ArrayList<>();

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject objRec = jsonArray.getJSONObject(i);
                                HashMap<String,String> record = new HashMap<>();

                                record.put(numeColCod, objRec.getString("cod"));
                                record.put(numeColSerie, objRec.getString("serie"));
                                record.put(numeColTipAparat, objRec.getString("tip_aparat"));
                                // getInt accepts either a number or numeric text and turns it back
                                // into text, e.g. 12 or "12" gives "12". Non-numeric text throws a
                                // JSONException.
                                record.put(numeColIdLocatie, String.valueOf(objRec.getInt("id_locatie")));
                                record.put(numeColLocatie, objRec.getString("locatie"));
                                record.put(numeColLocalitate, objRec.getString("localitate"));

                                aparateList .add(record);
                            }

                            // The merge runs only after every record has parsed. Unlike the asset
                            // path, a single bad record here means nothing is merged.
                            insertOrUpdateFromList(aparateList);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(MainApplication.getContext(), "Eroare preluare " + numeTabela + " de pe Server", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        Toast.makeText(MainApplication.getContext(), "Eroare preluare " + numeTabela + " de pe Server", Toast.LENGTH_LONG).show();
                    }
                }
        );

        // 10,000 ms timeout, one retry and the default backoff multiplier, so at most two attempts
        // are made before the error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10*1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Each call creates a new request queue, stopped once its request has finished.
        RequestQueue requestQueue = Volley.newRequestQueue(MainApplication.getContext());
        requestQueue.addRequestEventListener((request, event) -> {
            // REQUEST_FINISHED follows delivery of either the response or the error, so the queue
            // stops in both cases.
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {requestQueue.stop();}
        });
        requestQueue.add(stringRequest);

    }

}
