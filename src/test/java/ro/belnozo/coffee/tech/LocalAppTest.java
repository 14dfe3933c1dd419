/*
 * Helpers shared by the screen tests. Rows go in with plain SQL through the process-wide
 * DatabaseManager. Activities are built by Robolectric, and the main looper is idled after each
 * step. List rows are read through their adapters, and dialogs through the latest one shown. Each
 * database call pairs openDatabase with closeDatabase in a try/finally, so the two stay matched
 * even when a statement throws.
 */
package ro.belnozo.coffee.tech;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ro.belnozo.coffee.tech.activities.InregistrariActivity;
import ro.belnozo.coffee.tech.activities.MainActivity;
import ro.belnozo.coffee.tech.database.DatabaseManager;

/** Set-up by plain SQL and the few steps a user takes on every screen (start, tap a row, confirm). */
abstract class LocalAppTest extends AppTest {

    /**
     * Formats the current date in the JVM default time zone; tests compare it with values stored
     * for today, so a run crossing midnight can see two different days.
     */
    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /**
     * Hours and minutes on the 24-hour clock, e.g. 14:05.
     */
    static String now() {
        return new SimpleDateFormat("HH:mm").format(new Date());
    }

    static void sql(String... statements) {
        // Each statement gets its own open/close cycle and no shared transaction, so earlier
        // statements stay applied if a later one throws.
        for (String s : statements) {
            sqlWith(s);
        }
    }

    /** One statement, its values bound to the '?' in it. */
    static void sqlWith(String statement, Object... values) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            // execSQL binds the values in order to the '?' markers; with no values the statement
            // runs as written.
            db.execSQL(statement, values);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /** First column of the first row joined by '|', or null when there is no row. */
    static String value(String query, String... args) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The cursor closes through try-with-resources before the finally closes the database.
        try (Cursor c = db.rawQuery(query, args)) {
            // An empty result gives null, so callers that parse the answer must query something
            // that always returns a row.
            if (!c.moveToFirst()) {
                return null;
            }
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) {
                // Every column is read as text, so a row ('noua', 2) becomes noua|2, and a SQL
                // NULL appears as the word null.
                row.append(i == 0 ? "" : "|").append(c.getString(i));
            }
            return row.toString();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    static int count(String table) {
        // COUNT(*) always yields one row, so parseInt never gets null; the table name is
        // concatenated because SQL parameters cannot name a table.
        return Integer.parseInt(value("SELECT COUNT(*) FROM " + table));
    }

    /** The settings "Configurația inițială" loads, but with a url nothing answers on. */
    static void parametrii() {
        // Five rows of four columns each, in the column order of parametrii; the last column is 0
        // for url and versiune_api and 1 for the other three.
        sql("INSERT INTO parametrii VALUES ('url','http://127.0.0.1:9','',0),('versiune_api','v1','',0),"
                + "('cod_client','C1','',1),('id_tehnician','5','',1),('id_sector','1','',1)");
    }

    static void machine(String cod, String serie, int idLocatie, String locatie, String localitate) {
        // The type column is fixed to Espresor, which is why screens show titles such as 202
        // (Espresor).
        sqlWith("INSERT INTO aparate VALUES (?,?,'Espresor',?,?,?)", cod, serie, idLocatie, locatie, localitate);
    }

    static void operation(String cod, String nume, int fiscal) {
        sqlWith("INSERT INTO nomenclator VALUES (?,?,?)", cod, nume, fiscal);
    }

    /** A visit as Check IN stores it; checkOut '' means still open. */
    static void visit(int id, String cod, String date, String checkOut) {
        // The location id is copied from the machine's row by subquery, so machine() must run
        // first for the same cod or the column gets NULL; check-in is fixed at 09:00.
        sqlWith("INSERT INTO mentenante_master VALUES (?,?,(SELECT id_locatie FROM aparate WHERE cod=?),?,'09:00',?,'','')",
                id, cod, cod, date, checkOut);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible; idle()
        // then finishes the work it posted.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** The visit screen as the main list opens it. */
    static InregistrariActivity openVisit(String cod) {
        // Carries the extras the machine list sends: the machine code, and today's date under
        // dataFill.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InregistrariActivity.class)
                .putExtra("codAparat", cod).putExtra("dataFill", today());
        return start(InregistrariActivity.class, intent);
    }

    /** Starts the screen the activity opened last, as Android would. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // Robolectric records started intents instead of launching them; this pops the latest one,
        // checks that it targets the class, and builds that activity from it with its extras.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return start(screen, next);
    }

    /** The machine list activity_main holds itself, beside the pager (a tab holds another with its id). */
    static ListView ownList(MainActivity main) {
        // Searches among the pager's siblings instead of calling findViewById on the activity,
        // which could return the tab's list that has the same id.
        ViewGroup root = (ViewGroup) main.findViewById(R.id.pager).getParent();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).getId() == R.id.listAparateLocatii) {
                return (ListView) root.getChildAt(i);
            }
        }
        throw new AssertionError("no list");
    }

    static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        // Idles first so fragments added by posted transactions are attached; the first fragment
        // of the given type wins.
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    static View row(ListView list, int position) {
        // Builds a fresh row view from the adapter with nothing to recycle, so it shows the
        // adapter's current data even for rows not laid out.
        return list.getAdapter().getView(position, null, list);
    }

    static String rowText(ListView list, int position, int id) {
        return text(row(list, position), id);
    }

    /** The text of one view in every row the list's adapter shows. */
    static List<String> texts(ListView list, int id) {
        List<String> out = new ArrayList<>();
        // Counts through the adapter, so only the rows the current filter leaves are read, and no
        // layout pass is needed.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(rowText(list, i, id));
        }
        return out;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first position whose view with that id shows exactly this text, matching case
     * and spacing.
     */
    static int rowOf(ListView list, int id, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (rowText(list, i, id).equals(text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    static void tapRow(ListView list, int position) {
        // Calls the list's item click listener with the same view, position and id that a real tap
        // would give.
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the dialog shown last. */
    static void press(int button) {
        // Assumes the latest dialog holds a view with this id; idle() then runs what the click
        // posted.
        latestDialog().findViewById(button).performClick();
        idle();
    }

    static String dialogMessage() {
        // Reads android.R.id.message, the message view of the platform alert dialog layout.
        return ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
