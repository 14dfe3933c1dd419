package ro.belnozo.coffee.tech;

import android.app.Application;
import android.content.Context;

import ro.belnozo.coffee.tech.database.DatabaseHelper;
import ro.belnozo.coffee.tech.database.DatabaseManager;

/**
 * Holds the application context for the whole app and opens the local database at start.
 */
public class MainApplication extends Application {

    public static Context context;

    // Nimic nu acordă acces de administrator
    private static boolean adminAcces = false;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        DatabaseManager.initializeInstance(new DatabaseHelper());
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isAdminAcces() {
        return adminAcces;
    }
}
