package ro.belnozo.coffee.tech.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Process-wide holder that counts opens, so every caller shares one SQLiteDatabase and only the
 * last matching close shuts it.
 */
public class DatabaseManager {
    private static DatabaseManager instance;
    private static SQLiteOpenHelper dbHelper;
    private SQLiteDatabase db;
    private Integer openCounter = 0;


    //  Initializarea bazei de date
    public static synchronized void initializeInstance (SQLiteOpenHelper sqliteHelper) {
        if (instance == null) {
            instance = new DatabaseManager();
            dbHelper = sqliteHelper;
        }
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName() +
                    " Clasă neinițializată, apelează întâi metoda initializeInstance().");

        }
        return instance;
    }

    // Se deschide baza de date. Dacă acea este închisa, se creează un obiect SQLiteDatabase utilizâd metoda getWritableDatabase() a clasei SQLiteOpenHelper. Dacă în acelaşi timp este deschisa mai mult de o instanţă, daco acestea portă acelaşi nume, vor partaja acceaşi conexiune, în caz contrar se iniţializează o nouă conexiune.
    public synchronized SQLiteDatabase openDatabase () {
        openCounter++;
        // Only the opener that raises the counter from 0 to 1 asks the helper for the database.
        // Nested opens reuse the same db.
        if(openCounter == 1) {
            db = dbHelper.getWritableDatabase();
        }
        return db;
    }

    //  Se închide baza de date. Daca baza de date este deschisa de mai multe ori se decrementează contorul instanţelor. Dacă aceste instanţe au acelaşi nume, conexiunea rămâne încă deschisa, daca nu se va inchide baza de date acestia.
    public synchronized void closeDatabase () {
        // Each openDatabase must be paired with exactly one closeDatabase, or the count no longer
        // matches the real users.
        if(--openCounter == 0) {
            db.close();
        }
    }
}
