/*
 * Shows the sync records from RaportSyncInregistrariModel in a list and offers two buttons that
 * run server work through MentenanteMasterController. onCreate sets up the toolbar with an up
 * arrow, fills the list once through viewSyncList, then wires the buttons. Each click builds a
 * fresh controller, runs its calls, and restarts the activity, because the list is read only when
 * the activity is created.
 */
package ro.belnozo.coffee.tech.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Objects;

import ro.belnozo.coffee.tech.MainApplication;
import ro.belnozo.coffee.tech.R;
import ro.belnozo.coffee.tech.adapters.RaportSyncInregistrariAdapter;
import ro.belnozo.coffee.tech.database.controllers.MentenanteMasterController;
import ro.belnozo.coffee.tech.database.models.RaportSyncInregistrariModel;

public class SyncInregistrariActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_inregistrari);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar just above installs the action bar, so requireNonNull throws only if
        // that step is removed or moved after this line.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        final Button btnInregistrariGetIdServer = findViewById(R.id.btnInregistrariGetIdServer);
        final Button btnInregistrariUpload = findViewById(R.id.btnInregistrariUpload);

        // Runs before the listeners exist; it is the one place the list is read, so later changes
        // appear only after a restart.
        viewSyncList();

        btnInregistrariGetIdServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                MentenanteMasterController mentenanteMasterController = new MentenanteMasterController();

                mentenanteMasterController.syncServer();

                // Reloads as soon as syncServer returns, so the new screen shows whatever
                // RaportSyncInregistrariModel.getList() yields at that moment.
                refreshViewSyncInregistrari();

            }
        });

        btnInregistrariUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                MentenanteMasterController mentenanteMasterController = new MentenanteMasterController();


                    // On the same controller, the upload runs first and syncServer second, then
                    // the screen reloads.
                    mentenanteMasterController.uploadSequencial();
                    mentenanteMasterController.syncServer();


                refreshViewSyncInregistrari();

            }
        });
    }

    /**
     * Binds the adapter to an empty list, then copies each row from getList() into it. A null or
     * empty result leaves the list empty. A failure on one row shows a toast and the loop goes on.
     * Any other exception shows its text in a toast.
     */
    private void viewSyncList() {

        ArrayList<RaportSyncInregistrariModel> inregistrari = new ArrayList<>();
        // ArrayAdapter keeps this exact list as its backing store, so rows added to inregistrari
        // below show up in the ListView once the adapter is notified.
        final RaportSyncInregistrariAdapter inregistrariAdapter = new RaportSyncInregistrariAdapter(MainApplication.getContext(), inregistrari);
        try {
            ListView inregistrariList = findViewById(R.id.listSyncInregistrari);
            inregistrariList.setAdapter(inregistrariAdapter);

            ArrayList<RaportSyncInregistrariModel> inregistrariDePopulat = RaportSyncInregistrariModel.getList();

            if (inregistrariDePopulat != null) {
                if (inregistrariDePopulat.size() > 0) {
                    // clear() empties inregistrari, the adapter's backing list, before the copy.
                    inregistrariAdapter.clear();
                    for (int i = 0; i < inregistrariDePopulat.size(); i++) {
                        try {
                            inregistrari.add(inregistrariDePopulat.get(i));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(MainApplication.getContext(), "Eroare populare înregistrări! ", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // A single notify after the loop redraws the ListView with every copied row.
                    inregistrariAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            Toast.makeText(MainApplication.getContext(), "Excepția: " + e, Toast.LENGTH_SHORT).show();
        }
    }

    private void refreshViewSyncInregistrari() {
        finish();
        Intent intent = new Intent(MainApplication.getContext(), SyncInregistrariActivity.class);
        startActivity(intent);
    }
}
