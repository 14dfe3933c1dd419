/*
 * Reads only the rows of the shared nomenclator table whose fiscal flag is 1, to list and count
 * them. Creating, importing and updating rows are inherited unchanged from NomenclatorController.
 */
package ro.belnozo.coffee.tech.database.controllers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

import ro.belnozo.coffee.tech.database.DatabaseManager;

public class NomenclatorFiscalController extends NomenclatorController {

    public NomenclatorFiscalController() {
        this.numeTabela = "nomenclator";
        this.numeColCod = "cod";
        this.numeColNume = "nume";
        this.numeColFiscal = "fiscal";
    }

    /**
     * Returns maps with "cod" and "nume", with the name recased so that only its first letter is
     * upper case; for example "aBC" becomes "Abc". SQLite's UPPER and LOWER change only ASCII
     * letters. Codes sort as text, so "10" comes before "9".
     */
    public ArrayList<HashMap<String, String>> getList(){

        ArrayList<HashMap<String, String>> operatiuni = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String selectSQL =  "SELECT "+this.numeColCod+", " +
                " UPPER(SUBSTR("+this.numeColNume+", 1, 1)) || LOWER(SUBSTR("+this.numeColNume+", 2))   " +
                "FROM "+this.numeTabela+" " +
                "WHERE "+this.numeColFiscal+" = 1 ";
        selectSQL+= " ORDER BY "+this.numeColCod+" ASC;";

        Cursor c = db.rawQuery(selectSQL, null);

        if (c.moveToFirst()) {
            do {
                HashMap<String, String> operatiune = new HashMap<>();
                operatiune.put("cod", c.getString(0));
                operatiune.put("nume", c.getString(1));
                operatiuni.add(operatiune);
            } while (c.moveToNext());
        }

        c.close();
        DatabaseManager.getInstance().closeDatabase();

        return operatiuni;
    }

    /**
     * Counts only rows with fiscal 1, in place of the parent's count of all rows.
     */
    @Override
    public int getCount() {
        int recNo = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String sql =  "SELECT COUNT(" + this.numeColCod + ") " +
                "FROM " + this.numeTabela + " " +
                "WHERE " + this.numeColFiscal + "=1; ";

        Cursor c = db.rawQuery(sql, null);
        if (c != null && c.moveToFirst()) {
            recNo = c.getInt(0);
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();

        return recNo;
    }

}
