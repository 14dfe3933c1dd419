/*
 * Main screen with three tabs, a searchable list of machines and an options menu. Rows come from
 * RaportAparateModel.getList(). They are copied into the list the adapter shows, and the adapter's
 * filter narrows them as the search text changes. Clicking a row opens InregistrariActivity with
 * that row's machine code and today's date. Each creation rewrites three settings in the
 * "parameters" store, which is encrypted unless creating it throws. The menu opens other
 * activities or a confirmation dialog that zips the local database with a password and hands the
 * archive to an email chooser.
 */
package ro.belnozo.coffee.tech.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ir.mahdi.mzip.zip.ZipArchive;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ro.belnozo.coffee.tech.MainApplication;
import ro.belnozo.coffee.tech.R;
import ro.belnozo.coffee.tech.adapters.PagerAparateAdapter;
import ro.belnozo.coffee.tech.adapters.RaportAparateAdapter;
import ro.belnozo.coffee.tech.database.DatabaseHelper;
import ro.belnozo.coffee.tech.database.controllers.ParametriiController;
import ro.belnozo.coffee.tech.database.models.RaportAparateModel;

/**
 * Also the search box's listener, so typing in searchAparatLocatie calls onQueryTextChange on this
 * activity.
 */
public class MainActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    /**
     * Holds `aparate` as its backing rows and is also handed the full source list through setData;
     * filtering goes through its getFilter().
     */
    private RaportAparateAdapter aparateAdapter;

    private ListView aparateList;

    /**
     * Rows the list shows, filled in onCreate from aparateDePopulat.
     */
    private ArrayList<RaportAparateModel> aparate;
    /**
     * Source rows from RaportAparateModel.getList(); may be null, which onCreate checks before
     * copying.
     */
    private ArrayList<RaportAparateModel> aparateDePopulat;

    private SearchView searchAparate;

    /**
     * Stays empty. It is put into the bundle for the pager adapter at creation, and the row-click
     * listener declares its own local of the same name, so clicks do not change this field.
     */
    String codAparat = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // A row click formats the day of the click, so an activity left open past midnight passes
        // the new day, as year-month-day zero-padded ("yyyy-MM-dd").
        SimpleDateFormat dateNow = new SimpleDateFormat("yyyy-MM-dd");

        // Tabs are added in a fixed order, and a tab's position is used as the pager page index,
        // so tab 0 shows page 0 and so on.
        TabLayout tabLayout = findViewById(R.id.tab_layout);

        Resources res = getResources();

        Drawable iconAparate = res.getDrawable(R.drawable.baseline_coffee_maker_24, this.getTheme());
        Drawable iconMentenanteAzi = res.getDrawable(R.drawable.baseline_checklist_24, this.getTheme());
        Drawable iconMentenanteServer = res.getDrawable(R.drawable.baseline_browser_updated_24, this.getTheme());

        tabLayout.addTab(tabLayout.newTab().setText("Mentenanțe Azi").setIcon(iconMentenanteAzi));
        tabLayout.addTab(tabLayout.newTab().setText("Aparate Locații").setIcon(iconAparate));
        tabLayout.addTab(tabLayout.newTab().setText("Mentenațe Server").setIcon(iconMentenanteServer));

        Bundle bin = new Bundle();
        bin.putString("codAparat", codAparat);

        final ViewPager viewPager = findViewById(R.id.pager);
        // The adapter is given the tab count (3 here) and the bundle holding codAparat, so the
        // tabs must be added before this line.
        final PagerAparateAdapter tabAdapter = new PagerAparateAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), bin);

        viewPager.setAdapter(tabAdapter);

        // Together with the tab listener below this keeps both in step: swiping a page selects its
        // tab, and tapping a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.d("onSelTab", tab.toString());
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        aparate = new ArrayList<RaportAparateModel>();

        // The adapter is built on the `aparate` list itself. Rows are later added to that list
        // directly, not through the adapter, which is then notified.
        aparateAdapter = new RaportAparateAdapter(MainApplication.getContext(), aparate);

        aparateList = findViewById(R.id.listAparateLocatii);
        aparateList.setAdapter(aparateAdapter);
        searchAparate = findViewById(R.id.searchAparatLocatie);
        searchAparate.setOnQueryTextListener(this);

        // May return null or an empty list; in either case the copy below is skipped and the list
        // stays empty.
        aparateDePopulat = RaportAparateModel.getList();

        aparateAdapter.setData(aparateDePopulat);

        if (aparateDePopulat != null  && aparateDePopulat.size() > 0) {

            // Empties the adapter before the rows are copied in. Each add is wrapped so one
            // failing row shows a toast and the loop goes on with the next row.
            aparateAdapter.clear();

            for (int i = 0; i < aparateDePopulat.size(); i++) {
                try {
                    aparate.add(aparateDePopulat.get(i));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(MainApplication.getContext(), "Eroare populare listă aparate: " + e, Toast.LENGTH_SHORT).show();
                }
            }
            // Called once after all rows are added, so the list redraws a single time.
            aparateAdapter.notifyDataSetChanged();
        }

        aparateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The code is read from the clicked row's text view rather than looked up by
                // position, so it matches what the row shows even after filtering.
                String codAparat = ((TextView) view.findViewById(R.id.tvCodAparatIndividual)).getText().toString();

                Toast.makeText(MainApplication.getContext(), "Nr aparat " + codAparat, Toast.LENGTH_SHORT).show();

                viewInregistrare(codAparat, dateNow.format(new Date()));

            }
        });

        // Stays null if the key cannot be created or loaded; the failure is only logged.
        String masterKeyAlias = null;
        try {
            masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Fallback store, used when creating the encrypted store below throws a security or I/O
        // error.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext());

        try {
            sharedPreferences = EncryptedSharedPreferences.create(
                    "parameters",
                    masterKeyAlias,
                    MainApplication.getContext(),
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // These three keys are written again on every onCreate, replacing any value stored
        // earlier; apply() saves in the background.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("zip_pass", "ZIP_PASSWORD_PLACEHOLDER");
        editor.putString("admin_pass", "ADMIN_PASSWORD_PLACEHOLDER");
        editor.putString("assistance_email", "assistance@mail.example");
        editor.apply();

    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit handling to the SearchView, since filtering already
        // happens as the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Runs on every change, including when the text is cleared; an empty string is passed to
        // the filter as it is.
        Toast.makeText(MainApplication.getContext(), s, Toast.LENGTH_SHORT).show();
        aparateAdapter.getFilter().filter(s);
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            // Each handled case starts its screen or dialog, then falls through to return true.
            case R.id.actionConfigurare:
                Intent intentConfigurare = new Intent(MainApplication.getContext(), ConfigActivity.class);
                startActivity(intentConfigurare);
                break;
            case R.id.actionSincronizare:
                Intent intentSincronizare = new Intent(MainApplication.getContext(), SyncActivity.class);
                startActivity(intentSincronizare);
                break;
            case R.id.actionAsistenta:

                // A fresh dialog view and dialog are built on every menu click, so the listeners
                // set below belong only to this dialog.
                View dialogView = LayoutInflater.from(MainApplication.getContext()).inflate(R.layout.dialog_confirmare, null);
                final AlertDialog customAlert = new AlertDialog.Builder(MainActivity.this).create();

                final Button btnConfirm = dialogView.findViewById(R.id.buttonConfirm);
                final Button btnCancel = dialogView.findViewById(R.id.buttonCancel);

                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();

                StrictMode.setVmPolicy(builder.build());

                customAlert.setTitle("Confirmare Trimitere Date:");
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            Date c = Calendar.getInstance().getTime();
                            // Fourteen digits from year down to seconds, so two archives from the
                            // same client and sector differ when made in different seconds.
                            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                            String timeStamp = df.format(c);

                            ParametriiController parametriiController =  new ParametriiController();

                            // Archive path: the app's external Downloads folder, then cod_client,
                            // an underscore, id_sector, an underscore and the timestamp, with no
                            // extension. If the external folder is unavailable,
                            // getExternalFilesDir returns null and the resulting exception ends up
                            // in the catch below.
                            String zipfile = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString() + "/" + parametriiController.getValoare("cod_client") + "_" + parametriiController.getValoare("id_sector") + "_" + timeStamp;
                            // Full path of the SQLite file in the app's private databases folder,
                            // named by DatabaseHelper.
                            String dbfile = "/data/data/" + getApplicationContext().getPackageName() + "/databases/" + DatabaseHelper.getDatabaseFileName();

                            String[] to = new String[1];
                            String pass;

                            // Reads the plain private preferences file named "parameters"; each
                            // getString falls back to its default when the key is absent.
                            SharedPreferences sharedPreferences = getSharedPreferences("parameters", Context.MODE_PRIVATE);
                            pass = sharedPreferences.getString("zip_pass", "ZIP_PASSWORD_PLACEHOLDER");
                            String senderEmail = sharedPreferences.getString("assistance_email", "assistance@mail.example");

                            to[0] = senderEmail;

                            Log.d("email", senderEmail);

                            ZipArchive zipArchive = new ZipArchive();
                            // The archive must be written before its file URI is built and
                            // attached to the intent below.
                            zipArchive.zip(dbfile, zipfile, pass);

                            Uri uri = Uri.fromFile(new File(zipfile));

                            Intent emailIntent = new Intent(Intent.ACTION_SEND);

                            // The wildcard type lets any app that handles ACTION_SEND be offered
                            // in the chooser.
                            emailIntent.setType("*/*");
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
                            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            // cod_client and id_sector are joined with no separator, then the
                            // fixed suffix.
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, parametriiController.getValoare("cod_client") + parametriiController.getValoare("id_sector") + " Asistenta CoffeeRepo");
                            emailIntent.putExtra(Intent.EXTRA_TEXT, "Asistență Coffee Tech Repo ");

                            startActivity(Intent.createChooser(emailIntent, "Trimit date pentru asistență..."));

                        } catch (Exception e) {
                            // Any failure in the steps above, from reading parameters to starting
                            // the chooser, shows this toast. The dialog is dismissed in both
                            // cases.
                            Toast.makeText(MainApplication.getContext(), "Nu am putut trimte datele pentru asistență ", Toast.LENGTH_SHORT).show();
                            Log.d("ErrEmail", String.valueOf(e));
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
                break;
            case R.id.actionDespre:

                Intent intentDespre = new Intent(MainApplication.getContext(), AboutActivity.class);
                startActivity(intentDespre);

                break;
            case R.id.actionAjutor:
                // A failure to start the viewer, such as no app able to open the link, is caught
                // and shown as a long toast naming the address.
                String doc_uri = "http://docs.example/coffeerepo";
                try {
                    Intent intentAjutor = new Intent(Intent.ACTION_VIEW, Uri.parse(doc_uri));
                    startActivity(intentAjutor);
                } catch (Exception e) {
                    Toast.makeText(MainApplication.getContext(), doc_uri + " indisponibil!", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                // Ids not handled here, such as the Home/Up button, go to the default handling.
                return super.onOptionsItemSelected(item);
        }

        return true;

    }

    /**
     * Starts InregistrariActivity with the machine code under "codAparat" and the date under
     * "dataFill", both passed as bundle extras.
     */
    public void viewInregistrare(String codAparat, String dataCrt) {
        Intent intent = new Intent(MainApplication.getContext(), InregistrariActivity.class);
        Bundle b = new Bundle();

        b.putString("codAparat", codAparat);
        b.putString("dataFill", dataCrt);
        intent.putExtras(b);
        startActivity(intent);
    }

}
