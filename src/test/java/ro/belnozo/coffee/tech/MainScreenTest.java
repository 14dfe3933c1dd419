/*
 * Checks the main screen against rows inserted by SQL. The machine list beside the pager and the
 * machines tab each filter by what is typed in their own search view. Tapping a machine starts the
 * visit screen for today. The today's-visits tab shows only today's visits, ticking those that are
 * checked out. The own list is awaited after each query, while the tab's list is read right after
 * setQuery.
 */
package ro.belnozo.coffee.tech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;

import ro.belnozo.coffee.tech.activities.InregistrariActivity;
import ro.belnozo.coffee.tech.activities.MainActivity;
import ro.belnozo.coffee.tech.fragments.TabFragmentAparateLocatii;
import ro.belnozo.coffee.tech.fragments.TabFragmentMentenanteAzi;

public class MainScreenTest extends LocalAppTest {

    /**
     * Unlike the assistance tests, no parametrii rows are inserted; these checks need only
     * machines and visits.
     */
    private static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /**
     * Machine codes in adapter order, joined by commas; an empty list gives the empty string.
     */
    private static String codes(ListView list) {
        return String.join(",", texts(list, R.id.tvCodAparatIndividual));
    }

    @Test
    public void tappingAMachineOpensItsVisitForTodayAndBothSearchesFilterTheMachines() {
        machine("101", "AA-1", 7, "Hotel Unirea", "Iasi");
        machine("202", "BB-2", 8, "Spital", "Vaslui");
        machine("303", "CC-3", 9, "Gara", "Bacau");
        MainActivity main = startMain();

        ListView list = ownList(main);
        ViewGroup screen = (ViewGroup) list.getParent();
        // The own list's search view is the child just before the list in the same parent.
        SearchView own = (SearchView) screen.getChildAt(screen.indexOfChild(list) - 1);
        own.setQuery("20", false);
        // '20' occurs only in 202 among the three machines' codes, series, locations and towns;
        // the count is awaited before checking.
        await(() -> list.getCount() == 1);
        assertEquals("202", codes(list));
        own.setQuery("", false);
        await(() -> list.getCount() == 3);
        // The row is found by its code text rather than by a fixed position.
        tapRow(list, rowOf(list, R.id.tvCodAparatIndividual, "202"));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(InregistrariActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("202", opened.getStringExtra("codAparat"));
        assertEquals(today(), opened.getStringExtra("dataFill"));
        InregistrariActivity visit = start(InregistrariActivity.class, opened);
        // The title joins the code with the Espresor type that machine() stores; the series comes
        // from the same aparate row.
        assertEquals("202 (Espresor)", visit.getSupportActionBar().getTitle().toString());
        assertEquals("BB-2", visit.<TextView>findViewById(R.id.textSerieInregistrare).getText().toString());

        View tab = page(main, TabFragmentAparateLocatii.class).getView();
        SearchView search = tab.findViewById(R.id.searchAparatLocatie);
        ListView found = tab.findViewById(R.id.listAparateLocatii);
        // Each query is checked at once, and together they show matching on code (30), on series
        // ignoring case (bb-), and on location as a substring ( unirea inside Hotel Unirea).
        assertEquals("101,202,303", codes(found));
        search.setQuery("30", false);
        assertEquals("303", codes(found));
        search.setQuery("bb-", false);
        assertEquals("202", codes(found));
        search.setQuery(" unirea", false);
        assertEquals("101", codes(found));
        search.setQuery("nimic", false);
        assertEquals("", codes(found));
        search.setQuery("", false);
        assertEquals("101,202,303", codes(found));

        // The town query Bacau leaves only 303, at position 0.
        search.setQuery("Bacau", false);
        tapRow(found, 0);
        opened = shadowOf(main).getNextStartedActivity();
        assertEquals("303", opened.getStringExtra("codAparat"));
        // The tab sends the date under dataInregistrare, not under the dataFill extra that the own
        // list uses.
        assertEquals(today(), opened.getStringExtra("dataInregistrare"));
    }

    @Test
    public void mentenanteAziListsTodaysVisitsTicksCheckedOutOnesAndOpensTheTappedOne() {
        machine("101", "AA-1", 7, "Hotel", "Iasi");
        machine("202", "BB-2", 8, "Spital", "Vaslui");
        machine("303", "CC-3", 9, "Gara", "Bacau");
        // 86400000 ms is one day back.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
        // Yesterday's open visit on 303 must be left out; of today's visits, 101 was checked out
        // at 10:30 and 202 is still open.
        visit(1, "303", yesterday, "");
        visit(2, "101", today(), "10:30");
        visit(3, "202", today(), "");
        MainActivity main = startMain();

        ListView list = page(main, TabFragmentMentenanteAzi.class).getView().findViewById(R.id.listMentenanteAzi);
        assertEquals(2, list.getAdapter().getCount());
        int done = rowOf(list, R.id.tvCodAparatMentenantaAzi, "101");
        int open = rowOf(list, R.id.tvCodAparatMentenantaAzi, "202");
        // The tick follows the check-out: set for 101, clear for 202.
        assertTrue(((CheckBox) row(list, done).findViewById(R.id.checkMentenantaValidata)).isChecked());
        assertFalse(((CheckBox) row(list, open).findViewById(R.id.checkMentenantaValidata)).isChecked());

        tapRow(list, open);
        InregistrariActivity visit = follow(main, InregistrariActivity.class);
        // An open visit shows its Check-out button and the 09:00 check-in that visit() stores.
        assertEquals(View.VISIBLE, visit.findViewById(R.id.btnCheckOut).getVisibility());
        assertEquals("Check IN " + today() + "/09:00",
                visit.<TextView>findViewById(R.id.textCheckIn).getText().toString());
    }

    @Test
    public void mentenanteAziShowsAMachineVisitedTwiceOnceTickedByItsNewestVisit() {
        // Two visits of 101 today, the first closed and the second open, must give one row, whose
        // tick follows visit 2 and so is clear.
        machine("101", "AA-1", 7, "Hotel", "Iasi");
        visit(1, "101", today(), "10:30");
        visit(2, "101", today(), "");
        MainActivity main = startMain();

        ListView list = page(main, TabFragmentMentenanteAzi.class).getView().findViewById(R.id.listMentenanteAzi);
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(((CheckBox) row(list, 0).findViewById(R.id.checkMentenantaValidata)).isChecked());
    }
}
