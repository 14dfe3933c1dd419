/*
 * Lists the devices whose maintenance was done today and opens the record screen for a tapped
 * device. onCreateView formats the current date once as yyyy-MM-dd. That string is used both to
 * query RaportAparateModel and as the date sent on a tap, so both refer to the same day. A tap
 * reads the device code from the row's view and passes code and date to InregistrariActivity
 * through intent extras.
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import ro.belnozo.coffee.tech.MainApplication;
import ro.belnozo.coffee.tech.R;
import ro.belnozo.coffee.tech.activities.InregistrariActivity;
import ro.belnozo.coffee.tech.adapters.RaportMentenateAziAdapter;
import ro.belnozo.coffee.tech.database.models.RaportAparateModel;

/**
 * Fragment care afiseaza lista aparatelor cu mentenante efectuate in ziua curenta.
 */
public class TabFragmentMentenanteAzi extends Fragment {
    private ListView aparateMentenanteAziList;
    private ArrayList<RaportAparateModel> aparate;
    private ArrayList<RaportAparateModel> aparateDePopulat;

    private RaportMentenateAziAdapter raportMentenanteAzi;

    public static TabFragmentMentenanteAzi newInstance() {
        TabFragmentMentenanteAzi fragment = new TabFragmentMentenanteAzi();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewAparate = inflater.inflate(R.layout.fragment_tab_mentenante_azi, container, false);
        // The date string is made once per view, so a screen left open past midnight still opens
        // records with the date it was created on.
        SimpleDateFormat dateNow = new SimpleDateFormat("yyyy-MM-dd");
        final String currentDate = dateNow.format(new Date());
        String titlu = "Mentenanțe efectuate azi" + "  (" + currentDate + ")";

        //construiesc lista de date pentru adapter
        aparate = new ArrayList<>();
        // The adapter gets the same list object that the loop below fills before calling
        // notifyDataSetChanged.
        raportMentenanteAzi = new RaportMentenateAziAdapter(MainApplication.getContext(), aparate);
        aparateMentenanteAziList = viewAparate.findViewById(R.id.listMentenanteAzi);
        aparateMentenanteAziList.setAdapter(raportMentenanteAzi);

        //preiau din model valorile
        aparateDePopulat = RaportAparateModel.getListMentenantaAzi(currentDate);

        // The adapter is cleared and refilled only when the query returns at least one device; on
        // null or empty the list keeps no rows.
        if (aparateDePopulat != null && aparateDePopulat.size() > 0) {
            raportMentenanteAzi.clear();

            for (int i = 0; i < aparateDePopulat.size(); i++) {
                // A failure on one item shows a short toast with the exception text, and the loop
                // moves on to the next item.
                try {
                    aparate.add(aparateDePopulat.get(i));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(MainApplication.getContext(), "Eroare populare listă mentenanțe aparate azi: " + e, Toast.LENGTH_SHORT).show();
                }
            }
            raportMentenanteAzi.notifyDataSetChanged();
        }

        // The device code comes from the tapped row's text view, so the intent carries the code
        // that row displays.
        aparateMentenanteAziList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tvCodAparat = view.findViewById(R.id.tvCodAparatMentenantaAzi);
                String codAparat = tvCodAparat.getText().toString();
                viewInregistrare(codAparat, currentDate);
            }
        });

        return viewAparate;
    }

    /**
     * Puts the device code and date under the keys codAparat and dataInregistrare and starts
     * InregistrariActivity with them; the date here is the one captured when the view was created.
     */
    public void viewInregistrare(String codAparat, String dataCrt) {
        Intent intent = new Intent(MainApplication.getContext(), InregistrariActivity.class);
        Bundle b = new Bundle();

        b.putString("codAparat", codAparat);
        b.putString("dataInregistrare", dataCrt);

        intent.putExtras(b);
        startActivity(intent);
    }
}
