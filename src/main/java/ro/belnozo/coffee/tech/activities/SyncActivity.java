/*
 * Data maintenance screen with six buttons. Two download tables from the server, one loads the
 * initial configuration from bundled JSON assets, and two delete local table data; each of these
 * first shows one shared confirmation dialog. The sixth opens SyncInregistrariActivity directly.
 * The confirm actions build a ControllerFactory from a table name and a method name
 * ("getFromServer", "insertDataFromAssets" or "delete") and do not keep the object. Which tables
 * they touch comes from the JSONTabeleList lists.
 */
package ro.belnozo.coffee.tech.activities;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import ro.belnozo.coffee.tech.MainApplication;
import ro.belnozo.coffee.tech.R;
import ro.belnozo.coffee.tech.database.controllers.ControllerFactory;
import ro.belnozo.coffee.tech.utils.JSONTabeleList;

public class SyncActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sync);

        Toolbar toolbarSync =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbarSync);

        // requireNonNull throws if there is no action bar; the toolbar set just above supplies
        // one.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);


        Button btnNomenclatoareDownload = findViewById(R.id.buttonNomenclatorMentenanteOperatiuniDownload);
        Button btnAparateDownload = findViewById(R.id.buttonAparateDownload);
        Button btnUploadInregistrari = findViewById(R.id.buttonInregistrariUpload);

        Button btnDelete = findViewById(R.id.buttonDeleteTables);
        Button btnDeleteOperative = findViewById(R.id.buttonDeleteOperative);

        Button btnConfigIni = findViewById(R.id.buttonConfigIni);

        // All six buttons start enabled, with nothing here disabling them later.
        btnNomenclatoareDownload.setEnabled(true);
        btnAparateDownload.setEnabled(true);
        btnUploadInregistrari.setEnabled(true);

        btnDelete.setEnabled(true);
        btnDeleteOperative.setEnabled(true);

        btnConfigIni.setEnabled(true);

        // Captured here so the configuration confirm handler can list the bundled JSON files.
        AssetManager assetManager = getAssets();

        // One dialog view and one dialog are shared by five buttons. Each button's click sets its
        // own title and replaces the confirm and cancel listeners before showing the dialog, so
        // confirm always runs the action of the button pressed last.
        View dialogView = LayoutInflater.from(MainApplication.getContext()).inflate(R.layout.dialog_confirmare, null);
        final AlertDialog customAlert = new AlertDialog.Builder(SyncActivity.this).create();

        final Button btnConfirm = dialogView.findViewById(R.id.buttonConfirm);
        final Button btnCancel = dialogView.findViewById(R.id.buttonCancel);

        btnNomenclatoareDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customAlert.setTitle("Descărcare tabela nomenclatoare:");
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The object is discarded; its constructor, given the table name and
                            // method name, does the download. Any exception from it becomes a
                            // toast, and the dialog still closes.
                            new ControllerFactory("nomenclator", "getFromServer");
                        } catch (Exception e) {
                            Toast.makeText(MainApplication.getContext(), "Nu am putut actualiza nomenclatoarele! " , Toast.LENGTH_SHORT).show();
                        }
                        customAlert.dismiss();
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(MainApplication.getContext(), "Am renunțat!", Toast.LENGTH_SHORT).show();
                        customAlert.dismiss();
                    }
                });

                // The same view is set again on every show, since the dialog and view are created
                // once in onCreate.
                customAlert.setView(dialogView);
                customAlert.show();

            }
        });

        btnAparateDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customAlert.setTitle("Descărcare tabele aparate:");
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            new ControllerFactory("aparate", "getFromServer");
                        } catch (Exception e) {
                            Toast.makeText(MainApplication.getContext(), "Nu am putut actualiza aparatele! " , Toast.LENGTH_SHORT).show();
                        }
                        customAlert.dismiss();
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(MainApplication.getContext(), "Am renunțat!", Toast.LENGTH_SHORT).show();
                        customAlert.dismiss();
                    }
                });

                customAlert.setView(dialogView);
                customAlert.show();

            }
        });

        btnUploadInregistrari.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Upload of records opens its own screen and skips the confirmation dialog.
                Intent intentSyncInregistrari = new Intent(MainApplication.getContext(), SyncInregistrariActivity.class);
                startActivity(intentSyncInregistrari);
            }
        });

        btnConfigIni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customAlert.setTitle("Configurația inițială:");
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String metoda = "insertDataFromAssets";
                        // Tables are processed in the order of the system list.
                        ArrayList<String> tabelList = JSONTabeleList.getSistemList();

                        for (int i = 0; i < tabelList.size(); i++) {
                            String tabela = tabelList.get(i);
                            try {
                                // The asset folder is listed again for each table. An I/O error
                                // while listing is only logged, and the loop moves on to the next
                                // table.
                                List<String> JSONFilesList = Arrays.asList(assetManager.list("json_data/"));
                                // The file must be named exactly as the table plus ".json", for
                                // example a table named x needs json_data/x.json; otherwise a
                                // toast reports the missing file and the table is skipped.
                                if (JSONFilesList.contains(tabela + ".json")) {
                                    new ControllerFactory(tabela, metoda);
                                } else {
                                    Toast.makeText(MainApplication.getContext(), "NU există fișier date ini pt. tabela " + tabela, Toast.LENGTH_SHORT).show();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        customAlert.dismiss();
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(MainApplication.getContext(), "Am renunțat!", Toast.LENGTH_SHORT).show();
                        customAlert.dismiss();
                    }
                });

                customAlert.setView(dialogView);
                customAlert.show();

            }
        });

        btnDeleteOperative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customAlert.setTitle("Șterg înregistrările și documentele locale:");
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        ArrayList<String> tabelList = JSONTabeleList.getList();
                        ArrayList<String> serverList = JSONTabeleList.getServerList();

                        String metoda = "delete";

                        // Walks the full table list from its last entry to its first, deleting in
                        // that reverse order.
                        for (int i = tabelList.size() - 1; i >= 0; i--) {

                            String tabela = tabelList.get(i);

                            // Only tables that are also in the server list are cleared here; every
                            // other table keeps its rows.
                            if (serverList.contains(tabela)) {
                                new ControllerFactory(tabela, metoda);
                                Toast.makeText(MainApplication.getContext(), "Înregistrări șterse din tabela " + tabela, Toast.LENGTH_SHORT).show();
                            }
                        }
                        customAlert.dismiss();
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(MainApplication.getContext(), "Am renunțat!", Toast.LENGTH_SHORT).show();
                        customAlert.dismiss();
                    }
                });

                customAlert.setView(dialogView);
                customAlert.show();

            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customAlert.setTitle("Șterg toate datele din baza de date locală:");
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Unlike the operative delete, this one clears every table that is not in
                        // the system list, so only system tables keep their data.
                        ArrayList<String> tabelList = JSONTabeleList.getList();
                        ArrayList<String> sistemList = JSONTabeleList.getSistemList();

                        String metoda = "delete";

                        // Same reverse order as the operative delete, last table in the list
                        // first.
                        for (int i = tabelList.size() - 1; i >= 0; i--) {

                            String tabela = tabelList.get(i);

                            if (!sistemList.contains(tabela)) {
                                // Each cleared table shows its own toast, so several toasts queue
                                // up when many tables are cleared.
                                new ControllerFactory(tabela, metoda);
                                Toast.makeText(MainApplication.getContext(), "Înregistrări șterse din tabela " + tabela, Toast.LENGTH_SHORT).show();
                            }
                        }
                        customAlert.dismiss();
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(MainApplication.getContext(), "Am renunțat!", Toast.LENGTH_SHORT).show();
                        customAlert.dismiss();
                    }
                });

                customAlert.setView(dialogView);
                customAlert.show();
            }
        });


    }
}
