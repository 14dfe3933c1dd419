/*
 * Pairs each non-fiscal nomenclator entry with the mentenante_operatiuni rows stored for one
 * id_inregistrare. The static getList runs one joined query and wraps each cursor row in a
 * string-only holder whose setters do no checking. getList opens the database through
 * DatabaseManager and closes it again before returning.
 */
package ro.belnozo.coffee.tech.database.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import ro.belnozo.coffee.tech.MainApplication;
import ro.belnozo.coffee.tech.database.DatabaseManager;

public class RaportMentenanteOperatiuniModel {
    /**
     * efectuata holds a count as decimal text, such as "0" or "2", not a yes/no flag.
     */
    private String cod, nume, efectuata, descriere;

    public RaportMentenanteOperatiuniModel(String cod, String nume, String efectuata, String descriere) {
        this.cod = cod;
        this.nume = nume;
        this.efectuata = efectuata;
        this.descriere = descriere;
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

    public String getEfectuata() {
        return efectuata;
    }

    public void setEfectuata(String efectuata) {
        this.efectuata = efectuata;
    }

    public String getDescriere() {
        return descriere;
    }

    public void setDescriere(String descriere) {
        this.descriere = descriere;
    }

    /**
     * validat picks the join: true keeps only entries with at least one row for idInregistrare,
     * while false keeps every fiscal = 0 entry, with descriere null where no row exists.
     */
    public static ArrayList<RaportMentenanteOperatiuniModel> getList(int idInregistrare, boolean validat) {
        ArrayList<RaportMentenanteOperatiuniModel> list = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String SQLJoin;
        if (validat) SQLJoin = " INNER JOIN ";
         else SQLJoin = " LEFT JOIN ";
        // efectuata counts this code's rows for idInregistrare, so an entry recorded twice gets 2
        // and an unmatched one gets 0. DISTINCT removes only rows equal in all four columns, so
        // two rows with different descriere give two entries, each with efectuata 2.
        String selectSQL = "SELECT DISTINCT o.cod, o.nume, " +
                " (SELECT COUNT(r.cod_operatiune) FROM mentenante_operatiuni r " +
                " WHERE (id_inregistrare = " + idInregistrare + " AND r.cod_operatiune=o.cod)) efectuata, " +
                " m.descriere FROM nomenclator o " +
                SQLJoin + " ( SELECT * FROM mentenante_operatiuni WHERE id_inregistrare = " + idInregistrare + " ) m " +
                " ON o.cod=m.cod_operatiune " +
                "WHERE o.fiscal = 0 " +
                " ORDER BY o.nume ASC ";
        Log.d("sqlMO", selectSQL);
        Cursor c = db.rawQuery(selectSQL, null);
        // With no rows a short toast is shown and the empty list is still returned.
        if (c.moveToFirst()) {
            do {
                HashMap<String, String> mentenante = new HashMap<>();
                mentenante.put("cod", c.getString(0));
                mentenante.put("nume", c.getString(1));
                mentenante.put("efectuata", String.valueOf(c.getInt(2)));
                mentenante.put("descriere", c.getString(3));
                list.add(new RaportMentenanteOperatiuniModel(mentenante.get("cod"), mentenante.get("nume"),
                        mentenante.get("efectuata"), mentenante.get("descriere")));
            } while (c.moveToNext());
        }
         else
            Toast.makeText(MainApplication.getContext(), "Nu sunt mentenante", Toast.LENGTH_SHORT).show();
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return list;
    }
}
