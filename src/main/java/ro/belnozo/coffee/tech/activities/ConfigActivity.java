/*
 * Lists the parameter reports and shows the edit button only for admin access. onCreate binds an
 * adapter to an empty list, then fills it through the adapter with the rows from
 * RaportParametriiModel.getList, and leaves it empty when that result is null or has no rows. The
 * inner OnSpinnerItemClicked listener, once attached to a spinner, looks up the value, description
 * and public-access flag of the selected code through ParametriiController. It stores them in this
 * activity's fields and shows the value and description in a toast.
 */
package ro.belnozo.coffee.tech.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Objects;

import ro.belnozo.coffee.tech.MainApplication;
import ro.belnozo.coffee.tech.R;
import ro.belnozo.coffee.tech.adapters.RaportParametriiAdapter;
import ro.belnozo.coffee.tech.database.controllers.ParametriiController;
import ro.belnozo.coffee.tech.database.models.RaportParametriiModel;

/**
 * Activity for configuration section
 */

public class ConfigActivity extends AppCompatActivity {

    /**
     * These hold the parameter last picked through OnSpinnerItemClicked and stay empty until a
     * selection arrives.
     */
    private String codParametru = "";
    private String valoareParametru = "";
    private String descriereParametru = "";
    private String acces_publicParametru = "";
    private Boolean acces = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(MainApplication.context, R.color.colorWhite));
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        Button btnParam = findViewById(R.id.btnEditParam);

        ArrayList<RaportParametriiModel> parametrii = new ArrayList<>();
        // The adapter starts over an empty list, and rows reach it only through
        // adapterParametrii.add below.
        RaportParametriiAdapter adapterParametrii = new RaportParametriiAdapter(this, parametrii);
        ListView listaParametrii = findViewById(R.id.listParametrii);
        listaParametrii.setAdapter(adapterParametrii);

        ArrayList<RaportParametriiModel> paramDePopulat;
        paramDePopulat = RaportParametriiModel.getList();
        if (paramDePopulat != null && paramDePopulat.size() > 0) {
            // Clears the adapter first, so rows already in it are not listed twice.
            adapterParametrii.clear();
            for (int i = 0; i < paramDePopulat.size(); i++) {
                // Each add has its own try, so one failing row is logged and the loop goes on with
                // the rest.
                try {
                    adapterParametrii.add(paramDePopulat.get(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (MainApplication.isAdminAcces()) {
            btnParam.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the button but keeps its space in the layout.
            btnParam.setVisibility(View.INVISIBLE);
        }
    }

    public class OnSpinnerItemClicked implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            ParametriiController paramCtrl = new ParametriiController();
            // The item's toString is the parameter code used by all three lookups, and each lookup
            // is a separate controller call.
            codParametru = parent.getItemAtPosition(pos).toString();
            valoareParametru = paramCtrl.getValoare(codParametru);
            descriereParametru = paramCtrl.getDescriere(codParametru);
            acces_publicParametru = paramCtrl.getAcces_public(codParametru);
            Toast.makeText(parent.getContext(), (valoareParametru + " " + descriereParametru), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }
}
