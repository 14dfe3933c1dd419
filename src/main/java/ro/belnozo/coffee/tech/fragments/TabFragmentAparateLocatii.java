/*
 * Shows a searchable list of machine report rows and opens the records screen for the machine the
 * user taps. On view creation the full list is loaded once and copied into a working list that the
 * adapter displays. Each change of the search text rebuilds that working list in place from the
 * full list and tells the adapter to redraw. Tapping a row starts InregistrariActivity with the
 * row's machine code and today's date.
 */
package ro.belnozo.coffee.tech.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import ro.belnozo.coffee.tech.MainApplication;
import ro.belnozo.coffee.tech.R;
import ro.belnozo.coffee.tech.activities.InregistrariActivity;
import ro.belnozo.coffee.tech.adapters.RaportAparateAdapter;
import ro.belnozo.coffee.tech.database.models.RaportAparateModel;

public class TabFragmentAparateLocatii extends Fragment {

    private SearchView searchAparate;
    private ListView aparateList;
    private RaportAparateAdapter raportAparateLocatiiAdapter;
    private ArrayList<RaportAparateModel> aparateDePopulat;
    /**
     * Full list, loaded once in onCreateView; filterList only reads it, so every search starts
     * again from all rows.
     */
    private ArrayList<RaportAparateModel> aparateOriginale;
    /**
     * Working list handed to the adapter; filterList clears and refills this same object rather
     * than assigning a new one, or the adapter would keep showing the old list.
     */
    private ArrayList<RaportAparateModel> aparate;

    public static TabFragmentAparateLocatii newInstance() {
        TabFragmentAparateLocatii fragment = new TabFragmentAparateLocatii();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewAparate = inflater.inflate(R.layout.fragment_tab_apararate_locatii, container, false);
        // Every tap formats the date as year-month-day, e.g. a four-digit year, two-digit month and
        // two-digit day joined by dashes, so it sends the day of the tap.
        SimpleDateFormat dateNow = new SimpleDateFormat("yyyy-MM-dd");
        searchAparate = viewAparate.findViewById(R.id.searchAparatLocatie);

        aparateOriginale = RaportAparateModel.getList();
        // A copy, so clearing the working list during a search never empties the full list.
        aparate = new ArrayList<>(aparateOriginale);

        raportAparateLocatiiAdapter = new RaportAparateAdapter(MainApplication.getContext(), aparate);
        aparateList = viewAparate.findViewById(R.id.listAparateLocatii);
        aparateList.setAdapter(raportAparateLocatiiAdapter);
        searchAparate.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filterList(newText);
                // Returning false leaves SearchView to its default handling; the filtering has
                // already been done above.
                return false;
            }
        });

        aparateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                // The code is read from the tapped row's own text view, so it matches what the
                // user sees under the current filter.
                String codAparat = ((TextView) view.findViewById(R.id.tvCodAparatIndividual)).getText().toString();
                viewInregistrare(codAparat, dateNow.format(new Date()));
            }
        });

        return viewAparate;
    }

    public void viewInregistrare(String codAparat, String dataCrt) {
        Intent intent = new Intent(MainApplication.getContext(),InregistrariActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("codAparat", codAparat);
        bundle.putString("dataInregistrare", dataCrt);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    private void filterList(String query) {
        // Lowercasing both sides makes the match case-insensitive, and trim drops surrounding
        // spaces, so "  AB " searches for "ab"; a blank query brings back every row.
        query = query.toLowerCase().trim();
        aparate.clear();
        if (query.isEmpty()) {
            aparate.addAll(aparateOriginale);
        } else {
            for (RaportAparateModel aparatTemp : aparateOriginale) {
                // A row is kept if the query occurs anywhere in its code, series or location, e.g.
                // "ab" matches the code "XAB1".
                if (aparatTemp.getCodAparat().toLowerCase().contains(query) || aparatTemp.getSerie().toLowerCase().contains(query) || aparatTemp.getLocatia().toLowerCase().contains(query)) {
                    aparate.add(aparatTemp);
                }
            }
        }
        raportAparateLocatiiAdapter.notifyDataSetChanged();
    }
}
