/*
 * Exercises the synchronisation screen and the database controllers against local data only. Most
 * tests open the main activity, reach the sync screen through its menu item, click one sync button
 * and answer its confirmation dialog, then check table row counts. Other tests call the controller
 * factory, the helper's upgrade and the visit controller directly. These check table rebuilding,
 * the JSON upload body and the five-minute check-in window. The field main keeps the main activity
 * from the last openSync, so a test can open the configuration screen from it afterwards.
 */
package ro.belnozo.coffee.tech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import ro.belnozo.coffee.tech.activities.ConfigActivity;
import ro.belnozo.coffee.tech.activities.MainActivity;
import ro.belnozo.coffee.tech.activities.SyncActivity;
import ro.belnozo.coffee.tech.database.DatabaseHelper;
import ro.belnozo.coffee.tech.database.DatabaseManager;
import ro.belnozo.coffee.tech.database.controllers.ControllerFactory;
import ro.belnozo.coffee.tech.database.controllers.MentenanteMasterController;
import ro.belnozo.coffee.tech.database.models.MentenanteMasterModel;

public class SyncLocalTest extends LocalAppTest {

    private MainActivity main;

    /**
     * Builds a fresh main activity on each call and follows the activity it starts when the sync
     * menu item is chosen. openSync must run before a test uses main.
     */
    private SyncActivity openSync() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.actionSincronizare));
        return follow(main, SyncActivity.class);
    }

    /**
     * Clicks a sync button and then presses the dialog button given as answer. The tests pass
     * either buttonConfirm or buttonCancel.
     */
    private static void run(SyncActivity sync, int button, int answer) {
        sync.findViewById(button).performClick();
        press(answer);
    }

    /** Machines, the catalogue and one visit with a row in each visit table. */
    private static void localData() {
        machine("101", "S-101", 7, "Hotel", "Iasi");
        operation("O1", "Curatare", 0);
        operation("F1", "Raport Z", 1);
        visit(1, "101", today(), "");
        // The second value in each row is the visit id, here 1. This ties one row in each of the
        // four detail tables to the visit inserted above.
        sql("INSERT INTO mentenante_contoare VALUES (1,1,1500,12.5,0,0,3)",
                "INSERT INTO mentenante_selectii VALUES (1,1,'s1',7)",
                "INSERT INTO mentenante_operatiuni VALUES (1,1,'O1','filtru')",
                "INSERT INTO mentenante_fiscale VALUES (1,1,'F1','z')");
    }

    @Test
    public void initialConfigurationLoadsParametriiAndConfigureListsThem() {
        SyncActivity sync = openSync();
        assertEquals(0, count("parametrii"));

        run(sync, R.id.buttonConfigIni, R.id.buttonConfirm);

        // Five parameter rows are expected after confirming. The map built below checks their
        // codes and values as the configuration screen lists them.
        assertEquals(5, count("parametrii"));
        main.onOptionsItemSelected(new RoboMenuItem(R.id.actionConfigurare));
        ConfigActivity config = follow(main, ConfigActivity.class);
        ListView list = config.findViewById(R.id.listParametrii);
        Map<String, String> shown = new HashMap<>();
        // Each list row's code and value text go into a map, so the comparison ignores the order
        // in which the list shows them.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.put(rowText(list, i, R.id.tvCodParametru), rowText(list, i, R.id.tvValoareParametru));
        }
        assertEquals(Map.of("url", "http://127.0.0.1:8765", "versiune_api", "v1", "cod_client", "C1",
                "id_tehnician", "5", "id_sector", "1"), shown);
    }

    @Test
    public void initialConfigurationRunAgainReplacesTheRowsInsteadOfDuplicatingThem() {
        SyncActivity sync = openSync();
        run(sync, R.id.buttonConfigIni, R.id.buttonConfirm);
        // Changing one value between runs shows how the second load treats existing rows.
        // Appending would give 10 rows, and skipping existing rows would leave cod_client at C9;
        // the test expects 5 rows and C1.
        sql("UPDATE parametrii SET valoare='C9' WHERE cod='cod_client'");

        run(sync, R.id.buttonConfigIni, R.id.buttonConfirm);

        assertEquals(5, count("parametrii"));
        assertEquals("C1", value("SELECT valoare FROM parametrii WHERE cod='cod_client'"));
    }

    @Test
    public void deleteLocalRecordsKeepsTheCatalogueThenDeleteAllKeepsOnlyParametrii() {
        SyncActivity sync = openSync();
        run(sync, R.id.buttonConfigIni, R.id.buttonConfirm);
        localData();

        // buttonDeleteOperative empties the five visit tables only. The catalogue (two
        // operations), the machine and the five parameters must survive.
        run(sync, R.id.buttonDeleteOperative, R.id.buttonConfirm);

        for (String t : new String[]{"mentenante_master", "mentenante_contoare", "mentenante_selectii",
                "mentenante_fiscale", "mentenante_operatiuni"}) {
            assertEquals(t, 0, count(t));
        }
        assertEquals(2, count("nomenclator"));
        assertEquals(1, count("aparate"));
        assertEquals(5, count("parametrii"));

        // Visit 2 and its detail rows are added after the first delete, so buttonDeleteTables has
        // visit rows of its own to remove besides aparate and nomenclator.
        visit(2, "101", today(), "10:00");
        sql("INSERT INTO mentenante_operatiuni VALUES (2,2,'O1','')", "INSERT INTO mentenante_fiscale VALUES (2,2,'F1','')",
                "INSERT INTO mentenante_selectii VALUES (2,2,'s2',1)", "INSERT INTO mentenante_contoare VALUES (2,2,9,0,0,0,0)");
        run(sync, R.id.buttonDeleteTables, R.id.buttonConfirm);

        for (String t : new String[]{"aparate", "nomenclator", "mentenante_master", "mentenante_contoare",
                "mentenante_selectii", "mentenante_fiscale", "mentenante_operatiuni"}) {
            assertEquals(t, 0, count(t));
        }
        assertEquals(5, count("parametrii"));
        // After a confirmed run the confirmation dialog is expected to be closed.
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void cancelChangesNothingAndConfirmRunsOnlyTheButtonThatOpenedTheDialog() {
        SyncActivity sync = openSync();
        localData();

        // Both delete buttons are cancelled in turn. Cancelling shows the toast and leaves visit 1
        // in place.
        run(sync, R.id.buttonDeleteTables, R.id.buttonCancel);
        assertEquals("Am renunțat!", ShadowToast.getTextOfLatestToast());
        run(sync, R.id.buttonDeleteOperative, R.id.buttonCancel);
        assertEquals(1, count("mentenante_master"));

        // Confirming only the configuration load must not run the cancelled deletes. Parameters go
        // to 5, while aparate and the visit operation row keep their single rows.
        run(sync, R.id.buttonConfigIni, R.id.buttonConfirm);

        assertEquals(5, count("parametrii"));
        assertEquals(1, count("aparate"));
        assertEquals(1, count("mentenante_operatiuni"));
    }

    @Test
    public void factoryRunsAnActionWhoseNameIsReadAtRunTime() {
        machine("101", "S-101", 7, "Hotel", "Iasi");
        // The action names come from a string split at run time, so ControllerFactory has to
        // select the method by name. The assertions right after construction show that the action
        // has already run.
        String[] actiuni = "delete insertDataFromAssets".split(" ");

        new ControllerFactory("aparate", actiuni[0]);
        new ControllerFactory("parametrii", actiuni[1]);

        assertEquals(0, count("aparate"));
        assertEquals(5, count("parametrii"));
    }

    @Test
    public void upgradeRebuildsEveryTableOnTheConnectionItIsGiven() {
        localData();
        // The helper is closed at once, so the upgrade below runs only on the connection from
        // DatabaseManager, inside a transaction the test commits itself.
        DatabaseHelper helper = new DatabaseHelper();
        helper.close();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            db.beginTransaction();
            helper.onUpgrade(db, 1, 2);
            db.setTransactionSuccessful();
            db.endTransaction();
            // All eight named tables must exist after onUpgrade(1, 2). The visit table held one
            // row from localData and must now be empty, so the upgrade rebuilds the tables instead
            // of carrying rows over.
            assertEquals("8", value("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name IN "
                    + "('parametrii','nomenclator','aparate','mentenante_master','mentenante_contoare',"
                    + "'mentenante_selectii','mentenante_fiscale','mentenante_operatiuni')"));
            assertEquals(0, count("mentenante_master"));
        } finally {
            // The finally block pairs the open above with a close even when an assertion fails.
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    @Test
    public void visitsInsertedFromTheModelArePendingAndEachIsInTheUploadBody() throws Exception {
        // The parameters supply id_tehnician, which the upload body then reports as 5.
        parametrii();
        machine("101", "S-101", 7, "Hotel", "Iasi");
        machine("102", "S-102", 8, "Gara", "Iasi");
        MentenanteMasterController visits = new MentenanteMasterController();
        // Builds visits 1 and 2 for machines 101 and 102, with locations 7 and 8 (6 + id).
        for (int id = 1; id <= 2; id++) {
            MentenanteMasterModel m = new MentenanteMasterModel();
            m.setID(id);
            m.setCod_aparat("10" + id);
            m.setId_locatie(6 + id);
            m.setData_inregistrare(today());
            m.setOra_checkin("09:00");
            m.setOra_checkout("09:30");
            m.setObservatii("obs " + id);
            visits.insert(m);
        }
        // Only visit 2 gets a counters row, and updateContorPartial(2, 250) then sets its partial
        // money counter. So visit 1's entry has no contoare key, while visit 2's carries
        // contor_bani_partial 250.
        sql("INSERT INTO mentenante_contoare VALUES (1,2,1500,12.5,0,0,3)");
        visits.updateContorPartial(2, 250);

        JSONArray payload = visits.getAllJsonInregistrari().getJSONArray("payload");

        assertEquals(2, payload.length());
        assertEquals("obs 1", payload.getJSONObject(0).getString("observatii"));
        assertFalse(payload.getJSONObject(0).has("contoare"));
        JSONObject second = payload.getJSONObject(1);
        // cod_aparat was set as the string "102" but is read back as an int. contor_general 1500
        // comes from the counters row, not from the model.
        assertEquals(102, second.getInt("cod_aparat"));
        assertEquals(1500, second.getInt("contor_general"));
        assertEquals(5, second.getInt("id_tehnician"));
        assertEquals(8, second.getInt("id_locatie"));
        assertEquals("09:30", second.getString("ora_checkout"));
        assertEquals("obs 2", second.getString("observatii"));
        assertEquals(250, second.getJSONArray("contoare").getJSONObject(0).getDouble("contor_bani_partial"), 0);
    }

    @Test
    public void checkInWithinFiveMinutesIsFoundFromTheHourGiven() {
        machine("101", "S-101", 7, "Hotel", "Iasi");
        visit(1, "101", today(), "");
        MentenanteMasterController visits = new MentenanteMasterController();

        // 09:04 is found and 09:05 is not, which marks where the five-minute window around the
        // inserted visit's check-in ends.
        assertTrue(visits.existaAparatZiOra("101", today(), "09:04"));
        assertFalse(visits.existaAparatZiOra("101", today(), "09:05"));
    }
}
