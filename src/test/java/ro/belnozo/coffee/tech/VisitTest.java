/*
 * Drives a machine visit screen as a user would: open a visit for a machine, check in, fill its
 * four tabs through popup editors, and check out. The tabs are operations, fiscal operations,
 * money and test counters, and selection counters. Each test then compares what the screens show
 * with the rows stored in the visit tables. Helpers select a tab before reading its page, and open
 * a row or counter editor, type a value and press a dialog button. Several tests follow the
 * activity started after a change to check that values survive a reload. Others check that editors
 * stay shut before check-in or after check-out.
 */
package ro.belnozo.coffee.tech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ro.belnozo.coffee.tech.activities.InregistrariActivity;
import ro.belnozo.coffee.tech.fragments.TabFragmentContoare;
import ro.belnozo.coffee.tech.fragments.TabFragmentFiscaleMentenanta;
import ro.belnozo.coffee.tech.fragments.TabFragmentOperatiuniMentenanta;
import ro.belnozo.coffee.tech.fragments.TabFragmentSelectii;

public class VisitTest extends LocalAppTest {

    /**
     * Expected dialog text when check-out is tried while the general counter is missing or zero.
     */
    private static final String CONTOR_WARNING = "Contorul General trebuie să fie actualizat pentru a finaliza Mentenanța!";

    /** Selects the visit tab, as the user does, and returns its page. */
    private static View tab(InregistrariActivity visit, int position, Class<? extends Fragment> type) {
        ((TabLayout) visit.findViewById(R.id.tab_layout)).getTabAt(position).select();
        return page(visit, type).getView();
    }

    /** Taps a counter, types the value into its editor and confirms. */
    private static void enter(View counter, int field, int confirm, String value) {
        // The click opens the editor dialog. The field and confirm button are passed in because
        // the integer and decimal editors use different ones.
        counter.performClick();
        ((EditText) latestDialog().findViewById(field)).setText(value);
        press(confirm);
    }

    /** Taps the operation's row, sets the box and the description, confirms; returns the prefilled description. */
    private static String edit(ListView list, int codId, String cod, boolean ticked, String descriere) {
        tapRow(list, rowOf(list, codId, cod));
        Dialog d = latestDialog();
        EditText field = d.findViewById(R.id.editDialogDescriere);
        // The description is read before it is overwritten, so callers see what the dialog
        // prefilled from the saved row.
        String prefilled = field.getText().toString();
        ((CheckBox) d.findViewById(R.id.checkBoxOption)).setChecked(ticked);
        field.setText(descriere);
        press(R.id.buttonConfirmCheckText);
        return prefilled;
    }

    /** ids: list, counter text, row code, row check box, row description. */
    private static void tickEditUntick(View page, int[] ids, String cod, String table, String counted) {
        ListView list = page.findViewById(ids[0]);
        // The check starts with none of the two catalogue operations of this tab done.
        assertEquals("0 din 2 " + counted, text(page, ids[1]));

        // First tick: the dialog opens with an empty description. After saving, the counter reads
        // 1 of 2 and the row shows the ticked box and its description.
        assertEquals("", edit(list, ids[2], cod, true, "filtru"));
        assertEquals("1 din 2 " + counted, text(page, ids[1]));
        int r = rowOf(list, ids[2], cod);
        assertTrue(((CheckBox) row(list, r).findViewById(ids[3])).isChecked());
        assertEquals("filtru", rowText(list, r, ids[4]));

        // On the second edit of the same row, the dialog is prefilled with the saved "filtru".
        // Saving "filtru nou" must update that single row (count 1) rather than add another.
        assertEquals("filtru", edit(list, ids[2], cod, true, "filtru nou"));
        assertEquals("1|filtru nou", value("SELECT COUNT(*), MAX(descriere) FROM " + table
                + " WHERE id_inregistrare=1 AND cod_operatiune=?", cod));

        // Unticking removes the row from the table and the counter drops back to 0 of 2.
        edit(list, ids[2], cod, false, "filtru nou");
        assertEquals(0, count(table));
        assertEquals("0 din 2 " + counted, text(page, ids[1]));
    }

    /**
     * Two ordinary and two fiscal operations, told apart by the third argument (0 or 1). This
     * gives each of the two operation tabs the 2 in "din 2".
     */
    private static void catalogue() {
        operation("O1", "Curatare", 0);
        operation("O2", "Decalcifiere", 0);
        operation("F1", "Raport Z", 1);
        operation("F2", "Memorie fiscala", 1);
    }

    @Test
    public void checkInCreatesTodaysVisitAndObservatiiSavesAndShowsTheText() {
        machine("101", "AA-1", 7, "Hotel", "Iasi");
        InregistrariActivity visit = openVisit("101");
        // Before check-in only the check-in button is visible, and observations are hidden.
        assertEquals(View.VISIBLE, visit.findViewById(R.id.btnCheckIn).getVisibility());
        assertNotEquals(View.VISIBLE, visit.findViewById(R.id.btnObservatiiInregistrare).getVisibility());

        // The time is read before and after the click, so the stored check-in matches one of them
        // even if the minute changes during the test.
        String before = now();
        visit.findViewById(R.id.btnCheckIn).performClick();

        // The visit row takes the machine code, its location 7, today's date and an empty
        // check-out time.
        assertEquals("101|7|" + today() + "|", value("SELECT cod_aparat, id_locatie, data_inregistrare, ora_checkout FROM mentenante_master"));
        String checkIn = value("SELECT ora_checkin FROM mentenante_master");
        assertTrue(checkIn.equals(before) || checkIn.equals(now()));
        // Check-in starts a new visit screen, which shows the open state: check-out is visible
        // instead of check-in.
        InregistrariActivity open = follow(visit, InregistrariActivity.class);
        assertNotEquals(View.VISIBLE, open.findViewById(R.id.btnCheckIn).getVisibility());
        assertEquals(View.VISIBLE, open.findViewById(R.id.btnCheckOut).getVisibility());
        assertEquals("Check IN " + today() + "/" + checkIn, text(open.getWindow().getDecorView(), R.id.textCheckIn));

        // Observations are saved to the master row, shown on the reopened screen and prefilled in
        // the next editor.
        open.findViewById(R.id.btnObservatiiInregistrare).performClick();
        ((EditText) latestDialog().findViewById(R.id.editDialogText)).setText("Filtru schimbat");
        press(R.id.buttonConfirmText);

        assertEquals("Filtru schimbat", value("SELECT observatii FROM mentenante_master"));
        InregistrariActivity again = follow(open, InregistrariActivity.class);
        assertEquals("Filtru schimbat", text(again.getWindow().getDecorView(), R.id.textInregistrariObs));
        again.findViewById(R.id.btnObservatiiInregistrare).performClick();
        assertEquals("Filtru schimbat", text(latestDialog().getWindow().getDecorView(), R.id.editDialogText));
    }

    @Test
    public void checkInIsRefusedOnlyWhileAVisitOfTodayIsNotCheckedOut() {
        machine("101", "AA-1", 7, "Hotel", "Iasi");
        machine("202", "BB-2", 8, "Spital", "Vaslui");
        visit(1, "202", today(), "");
        InregistrariActivity visit = openVisit("101");

        // Machine 202 has a visit from today with an empty check-out, so checking in to 101 is
        // refused with a dialog. No row is added and no screen is started.
        visit.findViewById(R.id.btnCheckIn).performClick();

        assertTrue(dialogMessage().startsWith("Există Mentenanțe nefinalizate în ziua curentă!"));
        assertEquals(1, count("mentenante_master"));
        assertNull(shadowOf(visit).getNextStartedActivity());

        // Yesterday is now minus 86400000 ms (24 hours), in the same yyyy-MM-dd form. An
        // unfinished visit dated yesterday must not block check-in.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
        // Closing today's visit leaves only yesterday's open one, so the new check-in becomes row
        // 3.
        sql("UPDATE mentenante_master SET ora_checkout='10:00'");
        visit(2, "202", yesterday, "");
        visit.findViewById(R.id.btnCheckIn).performClick();

        assertEquals("101|" + today(), value("SELECT cod_aparat, data_inregistrare FROM mentenante_master WHERE _id=3"));
        assertNotNull(shadowOf(visit).getNextStartedActivity());
    }

    @Test
    public void mentenanteAndFiscaleTabsTickEditAndUntickOperationsWithTheirCounts() {
        machine("101", "AA-1", 7, "Hotel", "Iasi");
        catalogue();
        visit(1, "101", today(), "");
        InregistrariActivity visit = openVisit("101");

        // Both operation tabs go through the same flow. The id arrays name each tab's list,
        // counter text and row views.
        tickEditUntick(tab(visit, 0, TabFragmentOperatiuniMentenanta.class),
                new int[]{R.id.listMentenanteInregistrare, R.id.textMentenanteActualizate, R.id.tvCodMentenantaInregistrare,
                        R.id.checkMentenantaInregistrare, R.id.tvValoareDescriereInregistrare},
                "O2", "mentenante_operatiuni", "mentenanțe actualizate.");
        tickEditUntick(tab(visit, 1, TabFragmentFiscaleMentenanta.class),
                new int[]{R.id.listMentenanteFiscaleInregistrare, R.id.textMentenanteFiscaleActualizate,
                        R.id.tvCodMentenantaFiscalaInregistrare, R.id.checkMentenantaFiscalaInregistrare,
                        R.id.tvValoareDescriereFiscalaInregistrare},
                "F1", "mentenante_fiscale", "mentenanțe fiscale actualizate.");
    }

    @Test
    public void contoareTabKeepsGeneralAndTesteAsIntegersAndTheMoneyCountersAsDecimalsAndRefusesBadValues() {
        machine("101", "AA-1", 7, "Hotel", "Iasi");
        visit(1, "101", today(), "");
        View page = tab(openVisit("101"), 2, TabFragmentContoare.class);

        // Valid values come first: integers for the general and test counters, and decimals with a
        // dot for the three money counters.
        enter(page.findViewById(R.id.textTabContorGeneralValue), R.id.editDialogValoare, R.id.buttonConfirmNr, "1500");
        enter(page.findViewById(R.id.textTabContorTesteValue), R.id.editDialogValoare, R.id.buttonConfirmNr, "3");
        enter(page.findViewById(R.id.textTabContorBaniTotalValue), R.id.editDialogDecimal, R.id.buttonConfirmDecimal, "12.5");
        enter(page.findViewById(R.id.textTabContorBaniPartialValue), R.id.editDialogDecimal, R.id.buttonConfirmDecimal, "7.25");
        enter(page.findViewById(R.id.textTabContorRestValue), R.id.editDialogDecimal, R.id.buttonConfirmDecimal, "0.5");
        int[] counters = {R.id.textTabContorGeneralValue, R.id.textTabContorTesteValue, R.id.textTabContorBaniTotalValue,
                R.id.textTabContorBaniPartialValue, R.id.textTabContorRestValue};
        // Next, each counter gets a bad value: empty for the integer editors and "12,5" with a
        // comma for the decimal ones. The editor must stay open and the stored value must not
        // change.
        for (int i = 0; i < counters.length; i++) {
            boolean integer = i < 2;
            enter(page.findViewById(counters[i]), integer ? R.id.editDialogValoare : R.id.editDialogDecimal,
                    integer ? R.id.buttonConfirmNr : R.id.buttonConfirmDecimal, integer ? "" : "12,5");
            assertTrue(latestDialog().isShowing());
            latestDialog().dismiss();
        }

        // typeof checks the storage class, so 1500 and 3 must be stored as integers and the money
        // values as reals, not as text.
        assertEquals("integer|1500|integer|3|real|12.5|real|7.25|real|0.5", value("SELECT typeof(contor_general), contor_general,"
                + " typeof(contor_teste), contor_teste, typeof(contor_bani_total), contor_bani_total, typeof(contor_bani_partial),"
                + " contor_bani_partial, typeof(contor_rest), contor_rest FROM mentenante_contoare WHERE id_mentenanta=1"));
        // A freshly opened visit shows the stored values in the same form they were entered.
        View reopened = tab(openVisit("101"), 2, TabFragmentContoare.class);
        assertEquals("1500 3 12.5 7.25 0.5", text(reopened, R.id.textTabContorGeneralValue) + " "
                + text(reopened, R.id.textTabContorTesteValue) + " " + text(reopened, R.id.textTabContorBaniTotalValue) + " "
                + text(reopened, R.id.textTabContorBaniPartialValue) + " " + text(reopened, R.id.textTabContorRestValue));
    }

    @Test
    public void selectiiTabSavesTheCountersAndRefusesAnEmptyValue() {
        machine("101", "AA-1", 7, "Hotel", "Iasi");
        visit(1, "101", today(), "");
        View page = tab(openVisit("101"), 3, TabFragmentSelectii.class);
        // The label of the last selection, s24, carries a leading space and a colon.
        assertEquals(" s24:", text(page, R.id.textTabCodS24));

        enter(page.findViewById(R.id.textTabContorS1), R.id.editDialogValoare, R.id.buttonConfirmNr, "7");
        // Entering S1 twice must update its row, so after S24 there are 2 rows. They appear in
        // insert order, s1 then s24, and S1 holds the later 9.
        enter(page.findViewById(R.id.textTabContorS1), R.id.editDialogValoare, R.id.buttonConfirmNr, "9");
        enter(page.findViewById(R.id.textTabContorS24), R.id.editDialogValoare, R.id.buttonConfirmNr, "4");

        assertEquals("9 4", text(page, R.id.textTabContorS1) + " " + text(page, R.id.textTabContorS24));
        assertEquals("2|s1:9,s24:4", value("SELECT COUNT(*), GROUP_CONCAT(cod_selectie || ':' || contor) FROM"
                + " (SELECT * FROM mentenante_selectii WHERE id_mentenanta=1 ORDER BY _id)"));

        // An empty value for S2 is refused: the editor stays open, S2 still shows 0 and no third
        // row is added.
        enter(page.findViewById(R.id.textTabContorS2), R.id.editDialogValoare, R.id.buttonConfirmNr, "");
        assertTrue(latestDialog().isShowing());
        assertEquals("0", text(page, R.id.textTabContorS2));
        assertEquals(2, count("mentenante_selectii"));
    }

    @Test
    public void checkOutWaitsForContorGeneralThenSavesTheTimeAndClosesTheVisit() {
        parametrii();
        machine("101", "AA-1", 7, "Hotel", "Iasi");
        catalogue();
        visit(1, "101", today(), "");
        sql("INSERT INTO mentenante_operatiuni VALUES (1,1,'O1','filtru')");
        InregistrariActivity visit = openVisit("101");

        // With no counters row yet, check-out is refused with the warning and the check-out time
        // stays empty.
        visit.findViewById(R.id.btnCheckOut).performClick();
        assertEquals(CONTOR_WARNING, dialogMessage());
        assertEquals("", value("SELECT ora_checkout FROM mentenante_master"));

        View contoare = tab(visit, 2, TabFragmentContoare.class);
        enter(contoare.findViewById(R.id.textTabContorGeneralValue), R.id.editDialogValoare, R.id.buttonConfirmNr, "1500");
        // Once the general counter is 1500, check-out asks for confirmation. The time is read
        // before and after, as for check-in.
        String before = now();
        visit.findViewById(R.id.btnCheckOut).performClick();
        press(R.id.buttonConfirm);
        assertTrue(ShadowToast.showedToast("Înregistrare validată! "));

        String checkOut = value("SELECT ora_checkout FROM mentenante_master");
        assertTrue(checkOut, checkOut.equals(before) || checkOut.equals(now()));
        // After check-out, the reopened screen hides all three buttons and shows the OUT date and
        // time.
        InregistrariActivity closed = follow(visit, InregistrariActivity.class);
        for (int button : new int[]{R.id.btnCheckIn, R.id.btnCheckOut, R.id.btnObservatiiInregistrare}) {
            assertNotEquals(View.VISIBLE, closed.findViewById(button).getVisibility());
        }
        assertEquals("OUT " + today() + "/" + checkOut, text(closed.getWindow().getDecorView(), R.id.textCheckOut));
        // The last dialog is kept so the taps below can prove that no editor opens. The saved
        // operation is still listed, but the visit is closed.
        Dialog last = latestDialog();
        ListView done = tab(closed, 0, TabFragmentOperatiuniMentenanta.class).findViewById(R.id.listMentenanteInregistrare);
        assertEquals(1, done.getAdapter().getCount());
        tapRow(done, 0);
        tab(closed, 2, TabFragmentContoare.class).findViewById(R.id.textTabContorGeneralValue).performClick();
        tab(closed, 3, TabFragmentSelectii.class).findViewById(R.id.textTabContorS1).performClick();
        assertSame(last, latestDialog());
    }

    @Test
    public void checkOutIsRefusedWhileContorGeneralIsZeroAndItsCancelKeepsTheVisitOpen() {
        machine("101", "AA-1", 7, "Hotel", "Iasi");
        visit(1, "101", today(), "");
        // The counters row exists, but contor_general (the third value) is 0, which counts as not
        // set.
        sql("INSERT INTO mentenante_contoare VALUES (1,1,0,5.0,0,0,2)");
        InregistrariActivity visit = openVisit("101");

        visit.findViewById(R.id.btnCheckOut).performClick();
        assertEquals(CONTOR_WARNING, dialogMessage());

        // With 5 the check-out passes the counter check and asks for confirmation. Cancelling
        // shows the toast, keeps check-out empty and starts no screen.
        sql("UPDATE mentenante_contoare SET contor_general=5");
        visit.findViewById(R.id.btnCheckOut).performClick();
        press(R.id.buttonCancel);

        assertEquals("Am renunțat!", ShadowToast.getTextOfLatestToast());
        assertEquals("", value("SELECT ora_checkout FROM mentenante_master"));
        assertNull(shadowOf(visit).getNextStartedActivity());
    }

    @Test
    public void tabsDoNotEditBeforeCheckIn() {
        machine("101", "AA-1", 7, "Hotel", "Iasi");
        catalogue();
        InregistrariActivity visit = openVisit("101");
        // No check-in has been made, so tapping a row or counter on each of the four tabs must
        // leave this dialog as the latest one.
        Dialog last = latestDialog();

        tapRow(tab(visit, 0, TabFragmentOperatiuniMentenanta.class).findViewById(R.id.listMentenanteInregistrare), 0);
        tapRow(tab(visit, 1, TabFragmentFiscaleMentenanta.class).findViewById(R.id.listMentenanteFiscaleInregistrare), 0);
        tab(visit, 2, TabFragmentContoare.class).findViewById(R.id.textTabContorGeneralValue).performClick();
        tab(visit, 3, TabFragmentSelectii.class).findViewById(R.id.textTabContorS1).performClick();

        assertSame(last, latestDialog());
    }
}
