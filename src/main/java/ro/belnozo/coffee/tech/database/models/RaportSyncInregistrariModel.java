/*
 * Lists the rows of mentenante_master as string holders carrying the local _id, cod_aparat,
 * data_inregistrare and id_inregistrare_server. getList opens the database via DatabaseManager,
 * reads one cursor into the list, and closes both. On an empty table it shows a toast and returns
 * the empty list.
 */
package ro.belnozo.coffee.tech.database.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import ro.belnozo.coffee.tech.MainApplication;
import ro.belnozo.coffee.tech.database.DatabaseManager;

public class RaportSyncInregistrariModel {
    /**
     * idInregistrare holds _id and idServer holds id_inregistrare_server, both converted from
     * integers to decimal text.
     */
    private String idInregistrare, codAparat, dataInregistrare, idServer;

    public RaportSyncInregistrariModel(String idInregistrare, String codAparat, String dataInregistrare, String idServer) {
        this.idInregistrare = idInregistrare;
        this.codAparat = codAparat;
        this.dataInregistrare = dataInregistrare;
        this.idServer = idServer;
    }

    public String getIdInregistrare() {
        return idInregistrare;
    }

    public void setIdInregistrare(String idInregistrare) {
        this.idInregistrare = idInregistrare;
    }

    public String getCodAparat() {
        return codAparat;
    }

    public void setCodAparat(String codAparat) {
        this.codAparat = codAparat;
    }

    public String getDataInregistrare() {
        return dataInregistrare;
    }

    public void setDataInregistrare(String dataInregistrare) {
        this.dataInregistrare = dataInregistrare;
    }

    public String getIdServer() {
        return idServer;
    }

    public void setIdServer(String idServer) {
        this.idServer = idServer;
    }

    /**
     * Rows are sorted by id_inregistrare_server first, then by cod_aparat. For example, rows
     * 5/"A", 0/"B" and 0/"A" come out as 0/"A", 0/"B", 5/"A".
     */
    public static ArrayList<RaportSyncInregistrariModel> getList() {
        ArrayList<RaportSyncInregistrariModel> syncInregistrariList = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String selectSQL = "SELECT DISTINCT " +
                " _id, " +
                " cod_aparat, " +
                " data_inregistrare, " +
                " id_inregistrare_server " +
                "FROM mentenante_master " +
                "ORDER BY id_inregistrare_server, cod_aparat ASC;";
        Cursor c = db.rawQuery(selectSQL, null);
        if (c.moveToFirst()) {
            do {
                HashMap<String, String> inregistrare = new HashMap<>();
                // _id and id_inregistrare_server are read with getInt and turned into text, so 12
                // becomes "12". The other two columns are read directly as strings.
                inregistrare.put("idInregistrare", String.valueOf(c.getInt(0)));
                inregistrare.put("codAparat", c.getString(1));
                inregistrare.put("dataInregistrare", c.getString(2));
                // The map key idInregistrareServer is used only inside this loop, where it feeds
                // the constructor's idServer argument.
                inregistrare.put("idInregistrareServer", String.valueOf(c.getInt(3)));
                syncInregistrariList.add(new RaportSyncInregistrariModel(inregistrare.get("idInregistrare"),
                        inregistrare.get("codAparat"), inregistrare.get("dataInregistrare"), inregistrare.get("idInregistrareServer")));
            } while (c.moveToNext());
        }
         else
            Toast.makeText(MainApplication.getContext(), "Nu sunt înregistrări!", Toast.LENGTH_SHORT).show();
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return syncInregistrariList;
    }
}
