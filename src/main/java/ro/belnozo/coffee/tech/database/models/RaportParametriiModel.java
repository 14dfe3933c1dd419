/*
 * Loads every row of parametrii into read-only holders. getList reads all four columns as strings
 * through one cursor, opening and closing the database around it. The class offers getters but no
 * setters, so values are fixed once an object is built.
 */
package ro.belnozo.coffee.tech.database.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

import ro.belnozo.coffee.tech.database.DatabaseManager;

public class RaportParametriiModel {
    /**
     * acces_public is read with getString like the other columns, so it is never parsed into a
     * boolean here.
     */
    private String cod, valoare, descriere, acces_public;

    public RaportParametriiModel(String cod, String valoare, String descriere, String acces_public) {
        this.cod = cod;
        this.valoare = valoare;
        this.descriere = descriere;
        this.acces_public = acces_public;
    }

    public String getCod() {
        return cod;
    }

    public String getValoare() {
        return valoare;
    }

    public String getDescriere() {
        return descriere;
    }

    public String getAcces_public() {
        return acces_public;
    }

    public static ArrayList<RaportParametriiModel> getList() {
        ArrayList<RaportParametriiModel> parametrii = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The query has no ORDER BY, so list order is whatever SQLite returns. DISTINCT drops only
        // rows equal in all four columns.
        String selectSQL = "SELECT DISTINCT cod, valoare, descriere, acces_public FROM parametrii;";
        Cursor c = db.rawQuery(selectSQL, null);
        if (c.moveToFirst()) {
            do {
                HashMap<String, String> parametru = new HashMap<>();
                parametru.put("cod", c.getString(0));
                parametru.put("valoare", c.getString(1));
                parametru.put("descriere", c.getString(2));
                parametru.put("acces_public", c.getString(3));
                parametrii.add(new RaportParametriiModel(parametru.get("cod"), parametru.get("valoare"), parametru.get("descriere"), parametru.get("acces_public")));
            } while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return parametrii;
    }
}
