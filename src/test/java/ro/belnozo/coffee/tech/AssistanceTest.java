/*
 * Drives the main screen's menu under Robolectric. After its confirmation dialog, the assistance
 * action must zip the app database with the password kept in preferences into the app's Downloads
 * folder and offer the zip through an email chooser. The about and help actions must open the
 * about screen and a browser intent. The assistance code reads the database from a fixed Android
 * path, so the test copies the database there first and deletes every directory it created
 * afterwards. The last test checks that cancelling, a missing database file or a missing browser
 * each end in a toast and start no activity.
 */
package ro.belnozo.coffee.tech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.stream.Stream;

import net.lingala.zip4j.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import ro.belnozo.coffee.tech.activities.AboutActivity;
import ro.belnozo.coffee.tech.activities.MainActivity;

public class AssistanceTest extends LocalAppTest {

    /** Where Android keeps the database and where the assistance code reads it. */
    private static final File ANDROID_DB = new File("/data/data/ro.belnozo.coffee.tech/databases/CoffeeTechRepo.db");

    /**
     * JUnit creates this folder before each test and deletes it after, so the zip is extracted
     * here and never onto the database path itself.
     */
    @Rule
    public TemporaryFolder unzipped = new TemporaryFolder();

    /**
     * Inserts the settings before the main screen is built, then runs the main looper so work
     * posted during setup has finished before a test presses anything.
     */
    private static MainActivity startMain() {
        parametrii();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /**
     * listFiles returns null when the path is not a readable directory; mapping that to an empty
     * array lets callers simply compare lengths.
     */
    private static File[] downloads(MainActivity main) {
        File dir = main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File[] files = dir.listFiles();
        return files == null ? new File[0] : files;
    }

    /** Copies the database where Android would have it; returns the topmost directory made for it. */
    private static File placeDatabase() throws IOException {
        // Climbs from the databases directory to the highest ancestor that does not exist yet, so
        // remove() later deletes only directories made here; for example, if /data exists but
        // /data/data does not, top ends as /data/data.
        File top = ANDROID_DB.getParentFile();
        while (!top.getParentFile().exists()) {
            top = top.getParentFile();
        }
        // mkdirs answers false both when it fails and when the directory already exists, so
        // isDirectory tells the second case apart.
        assertTrue(ANDROID_DB.getParentFile().mkdirs() || ANDROID_DB.getParentFile().isDirectory());
        // Files.copy without options throws if the target already exists, which is why the tests
        // first assert that nothing stands at ANDROID_DB.
        Files.copy(RuntimeEnvironment.getApplication().getDatabasePath("CoffeeTechRepo.db").toPath(), ANDROID_DB.toPath());
        return top;
    }

    private static void remove(File top) throws IOException {
        // Reverse path order puts children before their parents, so each directory is already
        // empty when its own delete runs.
        try (Stream<java.nio.file.Path> paths = Files.walk(top.toPath())) {
            paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    @Test
    public void assistanceZipsTheDatabaseWithThePasswordAndOffersItInAnEmailChooser() throws Exception {
        // Stops early if the fixed path is taken, because the copy would throw and the finally
        // block deletes the whole tree above it.
        assertFalse("a database already stands at " + ANDROID_DB, ANDROID_DB.exists());
        MainActivity main = startMain();
        // The copy is taken after startMain, so it already holds the parametrii rows that
        // startMain inserted.
        File top = placeDatabase();
        try {
            main.onOptionsItemSelected(new RoboMenuItem(R.id.actionAsistenta));
            // The zip and the intent are checked right after press, whose idle() runs the
            // main-looper work the confirmation queued.
            press(R.id.buttonConfirm);

            File[] zips = downloads(main);
            assertEquals(1, zips.length);
            // Exactly one file must be written, named C1_1_ followed by fourteen digits and no
            // extension.
            assertTrue(zips[0].getName(), zips[0].getName().matches("C1_1_\\d{14}"));
            // The zip is opened with the password read from the app's parameters preferences under
            // zip_pass, falling back to the given default when that key is unset.
            String password = main.getSharedPreferences("parameters", Context.MODE_PRIVATE)
                    .getString("zip_pass", "ZIP_PASSWORD_PLACEHOLDER");
            try (ZipFile zip = new ZipFile(zips[0], password.toCharArray())) {
                assertTrue(zip.isEncrypted());
                zip.extractAll(unzipped.getRoot().getPath());
            }
            // Byte-for-byte equality with the copy at ANDROID_DB shows that the archive holds the
            // file from that fixed path, under the name CoffeeTechRepo.db.
            assertArrayEquals(Files.readAllBytes(ANDROID_DB.toPath()),
                    Files.readAllBytes(new File(unzipped.getRoot(), "CoffeeTechRepo.db").toPath()));

            // getNextStartedActivity pops the intent Robolectric recorded; the email intent
            // travels inside the chooser as its EXTRA_INTENT.
            Intent chooser = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            assertArrayEquals(new String[]{"assistance@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
            assertEquals(Uri.fromFile(zips[0]), mail.getParcelableExtra(Intent.EXTRA_STREAM));
            assertEquals("C11 Asistenta CoffeeRepo", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        } finally {
            // Runs even when an assertion fails, so the fixed path is free again for the next
            // test's assertFalse.
            remove(top);
        }
    }

    @Test
    public void aboutShowsTheAuthorAndLinkAndHelpOpensTheDocumentation() {
        MainActivity main = startMain();

        main.onOptionsItemSelected(new RoboMenuItem(R.id.actionDespre));
        AboutActivity about = follow(main, AboutActivity.class);
        assertEquals("Autor aplicație: Belnozo (2020)", about.<TextView>findViewById(R.id.textViewAutor).getText().toString());
        TextView web = about.findViewById(R.id.textViewAutorWeb);
        // The web text must be a Spanned carrying a URLSpan; the LinkMovementMethod is what makes
        // that span react to taps.
        URLSpan[] links = ((Spanned) web.getText()).getSpans(0, web.getText().length(), URLSpan.class);
        assertEquals("http://belnozo.example", links[0].getURL());
        assertTrue(web.getMovementMethod() instanceof LinkMovementMethod);

        main.onOptionsItemSelected(new RoboMenuItem(R.id.actionAjutor));
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(Uri.parse("http://docs.example/coffeerepo"), help.getData());
    }

    @Test
    public void cancelMissingDatabaseOrNoBrowserEndInAToastAndStartNothing() {
        assertFalse("a database already stands at " + ANDROID_DB, ANDROID_DB.exists());
        MainActivity main = startMain();

        main.onOptionsItemSelected(new RoboMenuItem(R.id.actionAsistenta));
        press(R.id.buttonCancel);
        assertEquals("Am renunțat!", ShadowToast.getTextOfLatestToast());

        main.onOptionsItemSelected(new RoboMenuItem(R.id.actionAsistenta));
        // No database was copied to ANDROID_DB, so confirming must fail, leaving no file in
        // Downloads and starting no intent.
        press(R.id.buttonConfirm);
        assertEquals("Nu am putut trimte datele pentru asistență ", ShadowToast.getTextOfLatestToast());
        assertEquals(0, downloads(main).length);
        assertNull(shadowOf(main).getNextStartedActivity());

        // checkActivities(true) makes Robolectric refuse any intent that no activity resolves,
        // which produces the case of a device with no browser for the help link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.actionAjutor));
        assertEquals("http://docs.example/coffeerepo indisponibil!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
