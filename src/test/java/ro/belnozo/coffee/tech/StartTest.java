/*
 * Checks that launching the main screen builds the user interface and the local database together.
 * The activity runs through Robolectric's full lifecycle, and its tab strip is then read. Next the
 * shared database manager is opened to list the tables SQLite reports, and it is closed before the
 * list is compared.
 */
package ro.belnozo.coffee.tech;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import ro.belnozo.coffee.tech.activities.MainActivity;
import ro.belnozo.coffee.tech.database.DatabaseManager;

public class StartTest extends AppTest {

    @Test
    public void startCreatesTheTablesAndShowsThreeTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Mentenanțe Azi", tabs.getTabAt(0).getText().toString());

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        List<String> tables = new ArrayList<>();
        // The filter drops SQLite's internal tables and Android's locale table, so only the
        // application's own eight tables remain. ORDER BY name makes the list line up with the
        // alphabetical expected list.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite%' AND name != 'android_metadata' ORDER BY name", null)) {
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        assertEquals(List.of("aparate", "mentenante_contoare", "mentenante_fiscale", "mentenante_master",
                "mentenante_operatiuni", "mentenante_selectii", "nomenclator", "parametrii"), tables);
    }
}
