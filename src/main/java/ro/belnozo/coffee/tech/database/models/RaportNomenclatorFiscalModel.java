/*
 * Reads the nomenclator entries flagged fiscal = 1 into a list of cod/nume holders through the
 * static getList. getList opens the database via DatabaseManager, reads one cursor, and closes
 * both before returning.
 */
package ro.belnozo.coffee.tech.database.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

import ro.belnozo.coffee.tech.database.DatabaseManager;

public class RaportNomenclatorFiscalModel {
    private String cod, nume;

    public RaportNomenclatorFiscalModel(String cod, String nume) {
        this.cod = cod;
        this.nume = nume;
    }

    public String getCod() {
        return cod;
    }

    public void setCod(String cod) {
        this.cod = cod;
    }

    public String getNume() {
        return nume;
    }

    public void setNume(String nume) {
        this.nume = nume;
    }

    public static ArrayList<RaportNomenclatorFiscalModel> getList() {
        ArrayList<RaportNomenclatorFiscalModel> nomenclatorFiscal = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // DISTINCT collapses repeated cod/nume pairs, and the list comes back ordered by cod
        // ascending.
        String selectSQL = "SELECT DISTINCT cod, nume FROM nomenclator WHERE fiscal = 1 " +
                " ORDER BY cod ASC;";
        Cursor c = db.rawQuery(selectSQL, null);
        // An empty result gives an empty list with no message, unlike the toast shown for
        // mentenante.
        if (c.moveToFirst()) {
            do {
                // The map is filled by column position, so indexes 0 and 1 must follow the SELECT
                // order.
                HashMap<String, String> nomenclator = new HashMap<>();
                nomenclator.put("cod", c.getString(0));
                nomenclator.put("nume", c.getString(1));
                nomenclatorFiscal.add(new RaportNomenclatorFiscalModel(nomenclator.get("cod"), nomenclator.get("nume")));
            } while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return nomenclatorFiscal;
    }
}
