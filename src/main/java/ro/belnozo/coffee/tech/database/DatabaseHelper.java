package ro.belnozo.coffee.tech.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import java.util.ArrayList;

import ro.belnozo.coffee.tech.MainApplication;
import ro.belnozo.coffee.tech.database.controllers.ControllerFactory;
import ro.belnozo.coffee.tech.utils.JSONTabeleList;

/**
 * Opens the app database through the application context. Table names come from JSONTabeleList and
 * each table's SQL from ControllerFactory.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = DatabaseHelper.class.getSimpleName();
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "CoffeeTechRepo.db";
    private ArrayList<String> tabeleList = new ArrayList<String>() ;

    // Constructor
    public DatabaseHelper() {
        super(MainApplication.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
        // Calling getWritableDatabase here means constructing the helper creates or upgrades the
        // file right away, so onCreate runs during the first construction.
        getWritableDatabase();
    }

    // Se creează baza de date fizică şi instanţa obiectului pe baza căreia se face managementul bazei de date
    public void onCreate(SQLiteDatabase db) {

        //<editor-fold desc="Se crează tabelele în baza de date !">
        String metoda = "create";
        tabeleList = JSONTabeleList.getList();
        for (int i = 0 ; i < tabeleList.size(); i++)
        {
            String tabela = tabeleList.get(i);
            // With the action "create" the factory calls no controller method. It only hands back
            // the CREATE text for this table.
            ControllerFactory controllerFactory = new ControllerFactory(tabela,metoda);
            String sqlCreate = controllerFactory.getSql();

            try {
                // A failure on one table is reported by a toast, and the loop goes on with the
                // next table.
                db.execSQL(sqlCreate);
                Toast.makeText(MainApplication.getContext(), "Tabela " + tabela + " creată !", Toast.LENGTH_SHORT).show();

            } catch (Exception e) {
                Toast.makeText(MainApplication.getContext(), "Nu am putut crea tabela " + tabela + " !", Toast.LENGTH_SHORT).show();
            }
        }
        //</editor-fold>

        //<editor-fold desc="Se inserează parametrii iniţiali !">
        metoda = "insertDataFromAssets";

        try {
            // The factory constructor itself runs the asset load. Seeding comes after the loop, so
            // every listed table already exists by then.
            new ControllerFactory("parametrii",metoda);
            Toast.makeText(MainApplication.getContext(), "Parametrii inserați în tabela parametrii !", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(MainApplication.getContext(), "Nu am putut insera în tabela parametrii !", Toast.LENGTH_SHORT).show();
        }
        //</editor-fold>
    }

    // Se activează constrângerile de tipul Foreign Key pentru aceasta baza de date
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        db.setForeignKeyConstraintsEnabled(true);

    }

    //  Se activează constrângerile de tipul Foreign Key înaintea deschiderii bazei de date pentru a asigura constrângerile ON DELETE CASCADE, vezi SQLite: “pragma foreign_keys on” in each connection
    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // Set in onConfigure because it runs before onCreate, onUpgrade and onOpen on this
        // connection, so cascades also apply while tables are built.
        db.setForeignKeyConstraintsEnabled(true);
    }

    public void onUpgrade(SQLiteDatabase db, int old_ver, int crt_ver) {

        // Any version change discards all local data and rebuilds from the table list and the
        // asset files. The tables are dropped children first on the connection passed in, which
        // stays open for onCreate.
        tabeleList = JSONTabeleList.getList();
        for (int i = tabeleList.size() - 1; i >= 0; i--) {
            db.execSQL(new ControllerFactory(tabeleList.get(i), "drop").getSql());
        }
        onCreate(db);
    }

    // Getter
    public static String getDatabaseFileName() {
        return DATABASE_NAME;
    }
    public static int getDatabaseVersion() {
        return DATABASE_VERSION;
    }
}
