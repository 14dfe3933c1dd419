/*
 * Each test starts a replacement server and loads the settings from the app's assets. It then
 * points the url setting at that server; setUrl runs after the load so that its UPDATE finds a url
 * row to change. The tests press buttons on the Sync, Sync înregistrări, main and visit screens.
 * They wait with await for the local database or the server's store file to change, and read
 * results back through the visit controllers. The helpers at the end set up data as the screens
 * would: downloads through ControllerFactory, visits by SQL, confirmations through the shared
 * dialog.
 */
package ro.belnozo.coffee.tech;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import ro.belnozo.coffee.tech.activities.InregistrariActivity;
import ro.belnozo.coffee.tech.activities.MainActivity;
import ro.belnozo.coffee.tech.activities.SyncActivity;
import ro.belnozo.coffee.tech.activities.SyncInregistrariActivity;
import ro.belnozo.coffee.tech.database.controllers.ControllerFactory;
import ro.belnozo.coffee.tech.database.controllers.MentenanteContoareController;
import ro.belnozo.coffee.tech.database.controllers.MentenanteFiscaleController;
import ro.belnozo.coffee.tech.database.controllers.MentenanteMasterController;
import ro.belnozo.coffee.tech.database.controllers.MentenanteOperatiuniController;
import ro.belnozo.coffee.tech.database.controllers.MentenanteSelectiiController;
import ro.belnozo.coffee.tech.fragments.TabFragmentAparateLocatii;
import ro.belnozo.coffee.tech.fragments.TabFragmentFiscaleMentenanta;
import ro.belnozo.coffee.tech.fragments.TabFragmentMentenanteServer;
import ro.belnozo.coffee.tech.fragments.TabFragmentOperatiuniMentenanta;

/**
 * The sync jobs end to end: the app under Robolectric, driven through its screens, talking to the
 * replacement server that each test starts with an empty store.
 */
public class ServerJobsTest extends LocalAppTest {

    /**
     * A new server per test, so its store starts empty and the first visit uploaded gets server id
     * 1, which the Sync înregistrări test expects.
     */
    private ReplacementServer server;
    private final MentenanteMasterController visits = new MentenanteMasterController();

    @Before
    public void startServerAndLoadSettings() throws Exception {
        server = new ReplacementServer();
        // Loads parametrii from the shipped assets through the same dispatch by table and method
        // name that download() uses.
        new ControllerFactory("parametrii", "insertDataFromAssets");
        setUrl(server.url);
    }

    @After
    public void stopServer() {
        // Null when the constructor threw, for example when the server process did not start, so
        // there is nothing to stop.
        if (server == null) {
            return;
        }
        within(300, () -> false); // lets answers still on the way arrive in this test, not the next
        server.close();
    }

    // ---- the jobs ----

    @Test
    public void downloadAparateFillsTheTableAndTheMainScreenLists() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen's menu opens Sync; follow builds the SyncActivity that was recorded.
        shadowOf(main).clickMenuItem(R.id.actionSincronizare);
        SyncActivity sync = follow(main, SyncActivity.class);
        confirmAfter(sync.findViewById(R.id.buttonAparateDownload));

        // The answer arrives through Volley on the main looper, which await idles; 4 is the
        // machine count the server's data gives.
        await(() -> count("aparate") == 4);
        // value() joins the columns with '|': series, type, location id 13, location and town of
        // machine 103.
        assertEquals("SN-C3-0457|Automat băuturi calde|13|Gara de Nord|București",
                value("SELECT serie, cod_tip_aparat, id_locatie, locatie, localitate FROM aparate WHERE cod = '103'"));

        // A new main screen is built because the first one was made before the download filled the
        // table; codes are sorted since row order is not asserted.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> codes = List.of("101", "102", "103", "104");
        assertEquals(codes, sorted(texts(ownList(main), R.id.tvCodAparatIndividual)));
        ListView tabList = page(main, TabFragmentAparateLocatii.class).getView().findViewById(R.id.listAparateLocatii);
        assertEquals(codes, sorted(texts(tabList, R.id.tvCodAparatIndividual)));
    }

    @Test
    public void downloadNomenclatoareFillsTheVisitTabsByFiscalFlag() {
        download("aparate", 4);
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
        confirmAfter(sync.findViewById(R.id.buttonNomenclatorMentenanteOperatiuniDownload));
        // Six catalogue entries, split by the fiscal flag into four operations and two fiscal
        // ones.
        await(() -> count("nomenclator") == 6);

        InregistrariActivity visit = checkIn("101");

        View operatii = page(visit, TabFragmentOperatiuniMentenanta.class).getView();
        assertEquals(List.of("OP1", "OP2", "OP3", "OP4"),
                sorted(texts(operatii.findViewById(R.id.listMentenanteInregistrare), R.id.tvCodMentenantaInregistrare)));
        // Both counters start at 0 because nothing has been recorded yet for this new visit.
        assertEquals("0 din 4 mentenanțe actualizate.", text(operatii, R.id.textMentenanteActualizate));
        View fiscale = page(visit, TabFragmentFiscaleMentenanta.class).getView();
        assertEquals(List.of("F1", "F2"),
                sorted(texts(fiscale.findViewById(R.id.listMentenanteFiscaleInregistrare), R.id.tvCodMentenantaFiscalaInregistrare)));
        assertEquals("0 din 2 mentenanțe fiscale actualizate.", text(fiscale, R.id.textMentenanteFiscaleActualizate));
    }

    @Test
    public void confirmedCheckOutUploadsTheVisitWithAllItsPartsAndGetsItsServerId() throws Exception {
        download("aparate", 4);
        download("nomenclator", 6);
        InregistrariActivity visit = checkIn("101");
        // The local id of today's visit for 101, which the Check IN tap created.
        int id = visits.getIdInregistrare("101", today());
        MentenanteContoareController contoare = new MentenanteContoareController();
        // Each part is added through its controller before check-out, so the uploaded payload must
        // carry every one of them.
        contoare.addMentenanteContoare(id, 1500, 250.5, 100.0, 3.5, 2);
        new MentenanteOperatiuniController().insertOperatiuneMentenanta(1, id, "OP2", "boiler curat");
        new MentenanteFiscaleController().insertMentenantaFiscala(1, id, "F1", "raport Z");
        new MentenanteSelectiiController().insertContor(id, "s3", 42);
        visits.updateObservatii(id, "Garnitură uzată");

        // Confirming Check-out uploads the visit and asks the server for its id.
        confirmAfter(visit.findViewById(R.id.btnCheckOut));

        await(() -> server.visits().length() == 1);
        JSONObject stored = server.visits().getJSONObject(0);
        JSONObject p = stored.getJSONObject("payload");
        assertEquals(101, p.getInt("cod_aparat"));
        assertEquals(today(), p.getString("data_interventie"));
        assertEquals(visits.getOraCheckIn(id), p.getString("ora_checkin"));
        assertEquals(visits.getOraCheckOut(id), p.getString("ora_checkout"));
        assertTrue(p.getString("ora_checkout").matches("\\d\\d:\\d\\d"));
        assertEquals("Garnitură uzată", p.getString("observatii"));
        assertEquals(1500, p.getInt("contor_general"));
        // 11 comes from the aparate row the download wrote for machine 101.
        assertEquals(11, p.getInt("id_locatie"));
        JSONObject c = p.getJSONArray("contoare").getJSONObject(0);
        assertEquals(250.5, c.getDouble("contor_bani_total"), 0);
        assertEquals(3.5, c.getDouble("contor_rest"), 0);
        assertEquals(2, c.getInt("contor_teste"));
        // Each part list must hold exactly one element, which pair() asserts before joining two of
        // its fields.
        assertEquals("OP2|boiler curat", pair(p.getJSONArray("detalii"), "cod_operatiune", "descriere"));
        assertEquals("F1|raport Z", pair(p.getJSONArray("fiscale"), "cod_operatiune", "descriere"));
        assertEquals("s3|42", pair(p.getJSONArray("selectii"), "cod_selectie", "contor_selectie"));

        // The id request races the upload; if it reached the server first, the
        // technician fetches the id on the Sync înregistrări screen.
        int serverId = stored.getInt("id");
        if (!within(3000, () -> visits.getIdServer(id) == serverId)) {
            Robolectric.buildActivity(SyncInregistrariActivity.class).setup().get()
                    .findViewById(R.id.btnInregistrariGetIdServer).performClick();
        }
        // Either way, the local visit must end with the id that the server gave its stored copy.
        await(() -> visits.getIdServer(id) == serverId);
    }

    @Test
    public void syncInregistrariUploadsOnePendingVisitPerPressAndGetIdServerMarksItSynced() throws Exception {
        download("aparate", 4);
        closedVisit(1, "101", "08:00");
        closedVisit(2, "102", "09:00");
        SyncInregistrariActivity screen = Robolectric.buildActivity(SyncInregistrariActivity.class).setup().get();
        assertEquals(Map.of("101", Color.RED, "102", Color.RED), rowColours(screen));

        screen.findViewById(R.id.btnInregistrariUpload).performClick();
        await(() -> server.visits().length() == 1);
        assertEquals(101, server.visits().getJSONObject(0).getJSONObject("payload").getInt("cod_aparat"));

        // Each press makes the screen start a new copy of itself; follow builds that copy so its
        // list shows the change.
        screen = follow(screen, SyncInregistrariActivity.class);
        screen.findViewById(R.id.btnInregistrariGetIdServer).performClick();
        await(() -> visits.getIdServer(1) == 1);
        // Only visit 1 is on the server, so visit 2 keeps server id 0.
        assertEquals(0, visits.getIdServer(2));
        screen = follow(screen, SyncInregistrariActivity.class);
        assertEquals(Map.of("101", Color.GREEN, "102", Color.RED), rowColours(screen));

        screen.findViewById(R.id.btnInregistrariUpload).performClick();
        await(() -> server.visits().length() == 2);
        assertEquals(102, server.visits().getJSONObject(1).getJSONObject("payload").getInt("cod_aparat"));
        screen = follow(screen, SyncInregistrariActivity.class);
        screen.findViewById(R.id.btnInregistrariGetIdServer).performClick();
        await(() -> visits.getIdServer(2) == 2);
        assertEquals(Map.of("101", Color.GREEN, "102", Color.GREEN), rowColours(follow(screen, SyncInregistrariActivity.class)));
    }

    @Test
    public void serverTabListsTheServersVisitsAndItsSearchKeepsMatchingMachineCodes() throws Exception {
        // Three seeded visits, two of them for machine 101 on different days.
        server.seed(payload(101, "2024-05-02", "09:10", "09:55", "Filtru schimbat"),
                payload(102, "2024-05-02", "10:00", "10:40", "Fără probleme"),
                payload(101, "2024-05-03", "08:00", "08:20", "Garnitură"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        View tab = page(main, TabFragmentMentenanteServer.class).getView();
        ListView list = tab.findViewById(R.id.listMentenanteServer);
        // The server tab fills its list from the server's answer, so the test waits until all
        // three rows are there.
        await(() -> list.getAdapter().getCount() == 3);

        SearchView search = tab.findViewById(R.id.searchMentenantaServer);
        // Filtering keeps both visits of 101 in seeded order, with their check-out times and
        // notes; clearing the query restores all three.
        search.setQuery("101", false);
        assertEquals(List.of("101", "101"), texts(list, R.id.tvCodAparatServerList));
        assertEquals(List.of("09:55", "08:20"), texts(list, R.id.tvCheckOutServerList));
        assertEquals(List.of("Filtru schimbat", "Garnitură"), texts(list, R.id.tvObservatiiServerList));

        search.setQuery("", false);
        assertEquals(List.of("101", "102", "101"), texts(list, R.id.tvCodAparatServerList));
    }

    @Test
    public void withTheServerDownEachRequestEndsInItsErrorToast() throws Exception {
        download("aparate", 4);
        // downUrl returns a port that was free a moment ago, so connections to it are refused.
        setUrl(ReplacementServer.downUrl());

        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
        confirmAfter(sync.findViewById(R.id.buttonNomenclatorMentenanteOperatiuniDownload));
        // Each request starts only after the previous toast appeared, so every expected text has
        // its own request behind it.
        awaitToast("Eroare preluare nomenclator de pe Server");
        confirmAfter(sync.findViewById(R.id.buttonAparateDownload));
        awaitToast("Eroare preluare aparate de pe Server");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        awaitToast("Eroare afisare lista mentenanțe efectuate de pe Server");

        // The machines were downloaded before the url changed, so the visit can still be opened
        // and checked in.
        InregistrariActivity visit = checkIn("101");
        int id = visits.getIdInregistrare("101", today());
        new MentenanteContoareController().addMentenanteContoare(id, 1500, 0, 0, 0, 0);
        confirmAfter(visit.findViewById(R.id.btnCheckOut));
        awaitToast("Id înregistrare Server nesincronizat");
        // The check-out stays stored locally even though the id request failed, leaving server id
        // 0.
        assertTrue(visits.existCheckOut(id));
        assertEquals(0, visits.getIdServer(id));

        Robolectric.buildActivity(SyncInregistrariActivity.class).setup().get()
                .findViewById(R.id.btnInregistrariGetIdServer).performClick();
        awaitToast("Eroare preluare id înregistrare de pe Server");
    }

    // ---- rules the jobs rest on ----

    @Test
    public void downloadingAgainUpdatesTheRowsFromTheServerWithoutDuplicates() {
        // The local edits below make the data stale; a second download must restore the server's
        // values and flag while the counts stay at 4 and 6.
        download("aparate", 4);
        download("nomenclator", 6);
        sqlWith("UPDATE aparate SET locatie = 'veche' WHERE cod = '101'");
        sqlWith("UPDATE nomenclator SET nume = 'vechi' WHERE cod = 'OP1'");
        sqlWith("UPDATE nomenclator SET fiscal = 1 WHERE cod = 'OP2'");

        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
        confirmAfter(sync.findViewById(R.id.buttonAparateDownload));
        confirmAfter(sync.findViewById(R.id.buttonNomenclatorMentenanteOperatiuniDownload));

        // Waits on both values because the two downloads can answer in either order.
        await(() -> value("SELECT locatie FROM aparate WHERE cod = '101'").equals("Spitalul Județean")
                && value("SELECT nume FROM nomenclator WHERE cod = 'OP1'").equals("Curățare grup de infuzare"));
        assertEquals(4, count("aparate"));
        assertEquals(6, count("nomenclator"));
        // OP2's flag returns to 0, so the download replaces fiscal too, not only the name.
        assertEquals("0", value("SELECT fiscal FROM nomenclator WHERE cod = 'OP2'"));
    }

    @Test
    public void syncAnswersSetTheServerIdOnlyOnTheMatchingLocalVisit() throws Exception {
        download("aparate", 4);
        // Visit 1 for 101 is still open, with its general counter added below, while visit 2 for
        // 102 is closed.
        sqlWith("INSERT INTO mentenante_master VALUES (1, '101', 11, ?, '08:00', '', '', '')", today());
        new MentenanteContoareController().addMentenanteContoare(1, 1500, 0, 0, 0, 0);
        closedVisit(2, "102", "09:00");
        // Visit 1 is already on the server, so the id request at check-out finds it whatever
        // the order; visits 2 and 3 match no local visit (other date, other machine).
        server.seed(payload(101, today(), "08:00", "", ""), payload(101, "2020-01-01", "07:00", "07:30", ""),
                payload(103, today(), "10:00", "10:30", ""), payload(102, today(), "09:00", "09:30", ""));

        // Opens the existing open visit of 101 without a new Check IN.
        InregistrariActivity visit = startVisitScreen("101");
        confirmAfter(visit.findViewById(R.id.btnCheckOut));
        await(() -> visits.getIdServer(1) == 1);

        Robolectric.buildActivity(SyncInregistrariActivity.class).setup().get()
                .findViewById(R.id.btnInregistrariGetIdServer).performClick();
        // Local visit 2 matches seeded visit 4 (102, today, 09:00), so its id is 4; seeded visits
        // 2 and 3 match no local visit.
        await(() -> visits.getIdServer(2) == 4);
        // Visit 1 keeps id 1, and no row is added either locally or on the server.
        assertEquals(1, visits.getIdServer(1));
        assertEquals(2, count("mentenante_master"));
        assertEquals(4, server.visits().length());
    }

    @Test
    public void downloadAparateTakesCodesAsTheServerWritesThem() throws Exception {
        // Codes must be stored as the server writes them: 007 updates the existing row instead of
        // adding another, and A12 is inserted, leaving two rows.
        machine("007", "S-7", 1, "veche", "Iasi");
        File data = File.createTempFile("server-data", ".json");
        Files.write(data.toPath(), ("{\"clients\":{\"C1\":{\"sectoare\":{\"5\":["
                + "{\"cod\":\"007\",\"serie\":\"S-7\",\"tip_aparat\":\"Espresor\",\"id_locatie\":2,\"locatie\":\"noua\",\"localitate\":\"Iasi\"},"
                + "{\"cod\":\"A12\",\"serie\":\"S-12\",\"tip_aparat\":\"Espresor\",\"id_locatie\":3,\"locatie\":\"Gara\",\"localitate\":\"Iasi\"}]}}}}").getBytes(UTF_8));
        // A second server with this data; its url replaces the one set in @Before, and the @Before
        // server is still stopped in @After.
        try (ReplacementServer company = new ReplacementServer(data.getPath())) {
            setUrl(company.url);
            download("aparate", 2);
            assertEquals("noua|2", value("SELECT locatie, id_locatie FROM aparate WHERE cod = '007'"));
            assertEquals("Gara", value("SELECT locatie FROM aparate WHERE cod = 'A12'"));
        } finally {
            data.delete();
        }
    }

    @Test
    public void getFromServerSetsTheIdOfTheServerVisitWithTheSameMachineDateAndCheckIn() throws Exception {
        download("aparate", 4);
        closedVisit(1, "101", "08:00");
        // Two same-day visits of 101, of which only the second has the local check-in 08:00, so
        // visit 1 must get id 2 and not the first match by machine and date.
        server.seed(payload(101, today(), "07:00", "07:30", ""), payload(101, today(), "08:00", "08:30", ""));

        visits.getFromServer(1);

        await(() -> visits.getIdServer(1) == 2);
    }

    // ---- helpers ----

    private void setUrl(String url) {
        // Binding the url as a parameter keeps quotes or other characters in it from breaking the
        // statement.
        sqlWith("UPDATE parametrii SET valoare = ? WHERE cod = 'url'", url);
    }

    /** Downloads a table through the controller the Sync screen uses, as setup. */
    private void download(String tabela, int rows) {
        // ControllerFactory runs the named method on the table's controller as it is constructed;
        // the result arrives later, so the test waits for the row count.
        new ControllerFactory(tabela, "getFromServer");
        await(() -> count(tabela) == rows);
    }

    /** A checked-out visit with its general counter, not yet on the server. */
    private void closedVisit(int id, String cod, String checkIn) {
        // Location id 0 and empty trailing fields; the check-out is set by replacing the minutes,
        // so 08:00 gives 08:30.
        sqlWith("INSERT INTO mentenante_master VALUES (?, ?, 0, ?, ?, '', '', '')", id, cod, today(), checkIn);
        visits.updateCheckOut(id, checkIn.substring(0, 3) + "30");
        // A general counter of 100, so the visit has counters to upload.
        new MentenanteContoareController().addMentenanteContoare(id, 100, 0, 0, 0, 0);
    }

    private static JSONObject payload(int cod, String data, String in, String out, String obs) throws Exception {
        return new JSONObject().put("cod_aparat", cod).put("data_interventie", data)
                .put("ora_checkin", in).put("ora_checkout", out).put("observatii", obs);
    }

    /** Taps the machine in the main screen's list, then Check IN; returns the reopened visit screen. */
    private InregistrariActivity checkIn(String cod) {
        // Check IN makes the visit screen start itself again; follow builds that new copy, which
        // shows the open visit.
        InregistrariActivity visit = startVisitScreen(cod);
        visit.findViewById(R.id.btnCheckIn).performClick();
        return follow(visit, InregistrariActivity.class);
    }

    private InregistrariActivity startVisitScreen(String cod) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = ownList(main);
        tapRow(list, rowOf(list, R.id.tvCodAparatIndividual, cod));
        return follow(main, InregistrariActivity.class);
    }

    /** Clicks the button, then Confirm in the shared dialog_confirmare dialog it opens. */
    private static void confirmAfter(View button) {
        // Each button used here opens the confirmation dialog, whose Confirm is then pressed;
        // press idles the looper afterwards.
        button.performClick();
        press(R.id.buttonConfirm);
    }

    private static Map<String, Integer> rowColours(SyncInregistrariActivity screen) {
        ListView list = screen.findViewById(R.id.listSyncInregistrari);
        Map<String, Integer> out = new HashMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built from the adapter and keyed by its machine code, so rows with
            // the same code keep only the last colour.
            TextView cod = list.getAdapter().getView(i, null, list).findViewById(R.id.tvSyncCodAparat);
            out.put(cod.getText().toString(), cod.getCurrentTextColor());
        }
        return out;
    }

    private static String pair(JSONArray array, String a, String b) throws Exception {
        assertEquals(1, array.length());
        return array.getJSONObject(0).getString(a) + "|" + array.getJSONObject(0).getString(b);
    }

    private static List<String> sorted(List<String> list) {
        // Sorts in place and returns the same list, which needs the mutable list that texts()
        // builds.
        Collections.sort(list);
        return list;
    }

    private static void awaitToast(String text) {
        // showedToast looks at every toast shown so far, not only the latest one.
        await(() -> ShadowToast.showedToast(text));
    }
}
