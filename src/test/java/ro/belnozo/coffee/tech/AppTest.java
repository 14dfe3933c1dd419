package ro.belnozo.coffee.tech;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ro.belnozo.coffee.tech.database.DatabaseManager;

/**
 * Base of the app's tests. Robolectric starts the manifest's MainApplication before each test,
 * with a new database; the process-wide DatabaseManager is cleared after each test so that the
 * next start hands it the new helper, as a fresh process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @After
    public void clearDatabaseManager() throws Exception {
        Field helper = DatabaseManager.class.getDeclaredField("dbHelper");
        helper.setAccessible(true);
        if (helper.get(null) != null) {
            ((SQLiteOpenHelper) helper.get(null)).close();
        }
        helper.set(null, null);
        Field instance = DatabaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper, where Volley hands its answers, until done or 20 s have passed. */
    protected static void await(BooleanSupplier done) {
        if (!within(20000, done)) {
            fail("timed out");
        }
    }

    /** Like await, but answers false instead of failing when the time is up. */
    protected static boolean within(long millis, BooleanSupplier done) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }
}
