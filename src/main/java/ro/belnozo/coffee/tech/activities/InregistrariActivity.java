/*
 * Runs today's maintenance record for one machine. It shows the machine's title, location and
 * serial, the check-in and check-out times and the observations, and hosts four tabs in a
 * ViewPager. It also handles check-in, check-out after a confirmation, and edits to the
 * observations. idInregistrare is the shared state: it is set when today's record exists or when
 * check-in creates one, and it is passed to the tabs in a bundle. After each change,
 * refreshInregistrare finishes the activity and starts it again, so onCreate reloads everything
 * from the database. Check-in shows only when there is no record, and check-out and observations
 * show only while the record has no check-out.
 */
package ro.belnozo.coffee.tech.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import ro.belnozo.coffee.tech.MainApplication;
import ro.belnozo.coffee.tech.R;
import ro.belnozo.coffee.tech.adapters.PagerInregistrariAdapter;
import ro.belnozo.coffee.tech.database.controllers.AparateController;
import ro.belnozo.coffee.tech.database.controllers.MentenanteContoareController;
import ro.belnozo.coffee.tech.database.controllers.MentenanteMasterController;
import ro.belnozo.coffee.tech.database.controllers.MentenanteOperatiuniController;
import ro.belnozo.coffee.tech.database.controllers.MentenanteSelectiiController;
import ro.belnozo.coffee.tech.database.controllers.ParametriiController;

/**
 * Activity for a machine's maintenance record (check in, check out, observations)
 * also the container for tabs with maintenance, fiscal data, counters and selections
 */

public class InregistrariActivity extends AppCompatActivity {

    /**
     * The machine code comes from the intent extras and stays empty if no extras were sent.
     */
    String codAparat = "";
    String dataInregistrare;
    /**
     * Stays 0 until a record is found for today or check-in creates one, so without a record the
     * tabs receive 0.
     */
    int idInregistrare = 0;
    int nrSelectii = 0;
    int nrContoare = 0;
    int nrMentenante = 0;

    TextView textLoc;
    TextView textSerie;
    TextView textCheckIn;
    TextView textCheckOut;
    TextView textObs;
    Button btnCheckIN;
    Button btnCheckOUT;
    Button btnObs;

    /**
     * Each activity instance makes its own controllers, and every listener below uses these same
     * objects.
     */
    AparateController aparateController = new AparateController();
    MentenanteMasterController mentenanteMasterController = new MentenanteMasterController();
    MentenanteContoareController mentenanteContoareController = new MentenanteContoareController();
    MentenanteSelectiiController mentenanteSelectiiController = new MentenanteSelectiiController();
    MentenanteOperatiuniController mentenanteOperatiuniController = new MentenanteOperatiuniController();
    ParametriiController parametriiController = new ParametriiController();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inregistrari);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(MainApplication.context, R.color.colorWhite));
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            codAparat = b.getString("codAparat");
            this.dataInregistrare = b.getString("dataInregistrare");
        }

        textLoc = findViewById(R.id.textLocInregistrare);
        textSerie = findViewById(R.id.textSerieInregistrare);
        textCheckIn = findViewById(R.id.textCheckIn);
        textCheckOut = findViewById(R.id.textCheckOut);
        textObs = findViewById(R.id.textInregistrariObs);

        // The local variable declared below hides the field of the same name, so every lookup and
        // listener in onCreate uses today's date, and the date from the extras stays only in the
        // field.
        SimpleDateFormat dateNow = new SimpleDateFormat("yyyy-MM-dd");
        // the record always refers to the current day
        String dataInregistrare = dateNow.format(new Date());

        // Builds the title as "code (type)", for example a machine code followed by its type in
        // parentheses.
        String titlu = codAparat + " (" + aparateController.getTipAparat(codAparat) + ")";
        String loc = aparateController.getLocatiaAparat(codAparat);
        String serie = aparateController.getSerieAparat(codAparat);

        getSupportActionBar().setTitle(titlu);
        textLoc.setText(loc);
        textSerie.setText(serie);

        // This one dialog is reused each time the observations button is tapped, and its content
        // is set again on every tap.
        final Dialog dialogObs = new Dialog(this, R.style.Dialog);
        dialogObs.setTitle("Observații:");
        dialogObs.setCancelable(true);

        btnCheckIN = findViewById(R.id.btnCheckIn);
        btnCheckOUT = findViewById(R.id.btnCheckOut);
        btnObs = findViewById(R.id.btnObservatiiInregistrare);
        LayoutInflater layoutInflater = LayoutInflater.from(MainApplication.getContext());
        final View dialogView = layoutInflater.inflate(R.layout.dialog_confirmare, null);
        // The check-out alert and dialogView are created once and shared by every check-out tap,
        // so their button listeners are set again on each tap.
        final AlertDialog customAlert = new AlertDialog.Builder(this).create();
        final Button btnConfirm = dialogView.findViewById(R.id.buttonConfirm);
        final Button btnCancel = dialogView.findViewById(R.id.buttonCancel);

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        Resources res = getResources();
        Drawable iconProduse = res.getDrawable(R.drawable.ic_baseline_cofee_white_24dp, getTheme());
        Drawable iconContoare = res.getDrawable(R.drawable.ic_baseline_money_white_24dp, getTheme());
        Drawable iconMentenante = res.getDrawable(R.drawable.ic_baseline_settings_white_2dp4, getTheme());
        Drawable iconFiscale = res.getDrawable(R.drawable.baseline_point_of_sale_24, getTheme());

        // The order of these tabs sets positions 0 to 3, and onTabSelected passes the position
        // straight to the pager, so this order must match the page order in
        // PagerInregistrariAdapter.
        tabLayout.addTab(tabLayout.newTab().setText("Mentenanțe").setIcon(iconMentenante));
        tabLayout.addTab(tabLayout.newTab().setText("Fiscale").setIcon(iconFiscale));
        tabLayout.addTab(tabLayout.newTab().setText("Contoare").setIcon(iconContoare));
        tabLayout.addTab(tabLayout.newTab().setText("Selecții").setIcon(iconProduse));

        Log.d("inregistrare", codAparat + " " + dataInregistrare);
        // A record is looked up by machine code and today's date, and the times and observations
        // are then read by its id.
        if (mentenanteMasterController.exist(codAparat, dataInregistrare)) {
            btnCheckIN.setEnabled(false);
            btnCheckIN.setVisibility(View.INVISIBLE);
            idInregistrare = mentenanteMasterController.getIdInregistrare(codAparat, dataInregistrare);
            String strCheckIn = "Check IN " +
                    dataInregistrare + "/" + mentenanteMasterController.getOraCheckIn(idInregistrare);
            String strCheckOut = "OUT " +
                    dataInregistrare + "/" + mentenanteMasterController.getOraCheckOut(idInregistrare);
            String obs = mentenanteMasterController.getObsInregistrare(idInregistrare);
            textCheckIn.setText(strCheckIn);
            textCheckOut.setText(strCheckOut);
            textObs.setText(obs);
            // Once a check-out exists the record is locked: both edit buttons are hidden and
            // check-in is already hidden above.
            if (mentenanteMasterController.existCheckOut(idInregistrare)) {
                btnEditareInactive();
            } else {
                btnEditareActive();
            }
        } else {
            // With no record for today, only check-in is offered.
            btnCheckIN.setEnabled(true);
            btnCheckIN.setVisibility(View.VISIBLE);
            btnEditareInactive();
        }

        // Built with the id as it is when onCreate runs; after check-in, the restart builds it
        // again with the new id.
        Bundle bin = new Bundle();
        bin.putInt("idInregistrare", idInregistrare);
        bin.putString("codAparat", codAparat);

        final ViewPager viewPager = findViewById(R.id.pager);
        // The page count comes from the tab count, so the pager has exactly as many pages as the
        // four tabs added above.
        final PagerInregistrariAdapter tabAdapter = new PagerInregistrariAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), bin);
        viewPager.setAdapter(tabAdapter);
        // Swiping pages moves the tab indicator, and the tab listener below moves the pager, so
        // the two stay in sync.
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

        btnCheckIN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new check-in is blocked while the controller reports any unfinished record for
                // today.
                if (mentenanteMasterController.existaMentenantaNefinalizataZiCurenta()) {
                    new AlertDialog.Builder(InregistrariActivity.this).setTitle("Atenție").setMessage("Există Mentenanțe nefinalizate în ziua curentă!\nEfectuați CheckOut la mentenanțele nefinalizate din Mentenanțe Azi! ")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setIcon(R.drawable.baseline_warning_primary_24).show();
                } else {
                    try {
                        // The time uses a 24-hour format, for example 14:05.
                        SimpleDateFormat timeNow = new SimpleDateFormat("HH:mm");
                        String currentTime = timeNow.format(new Date());
                        int idLocatie = aparateController.getIdLocatieAparat(codAparat);
                        // The new id is the value from getLastId plus one, for example 41 gives
                        // 42.
                        idInregistrare = mentenanteMasterController.getLastId() + 1;
                        mentenanteMasterController.inregistrareNoua(idInregistrare, codAparat, idLocatie, dataInregistrare, currentTime);
                        btnEditareActive();
                        refreshInregistrare(codAparat, dataInregistrare);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(InregistrariActivity.this, "Înregistrare neinițializată! ", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        btnCheckOUT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check-out needs the general counter to be recorded for this record.
                if (mentenanteContoareController.existaContorGeneral(idInregistrare)) {
                    try {
                        // Hides check-out and observations while the alert is open, so they cannot
                        // be tapped again.
                        btnEditareInactive();
                        SimpleDateFormat timeNow = new SimpleDateFormat("HH:mm");
                        // The time is taken when check-out is tapped, so the saved check-out time
                        // is the time of the tap, not of the confirmation.
                        final String currentTime = timeNow.format(new Date());
                        customAlert.setTitle("Validare Înregistrare:");
                        btnConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // The order is: save locally, restart the activity, post to
                                    // the server, then fetch the server id. An exception at any
                                    // step shows the failure toast, and steps already done stay
                                    // done.
                                    mentenanteMasterController.updateCheckOut(idInregistrare, currentTime);
                                    refreshInregistrare(codAparat, dataInregistrare);
                                    mentenanteMasterController.postToServer(idInregistrare);
                                    mentenanteMasterController.getIdFromServer(idInregistrare);
                                    Toast.makeText(MainApplication.getContext(), "Înregistrare validată! ", Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    Toast.makeText(MainApplication.getContext(), "Nu am putut valida înregistrarea! ", Toast.LENGTH_SHORT).show();
                                }
                                // Uses dismiss, not cancel, so the cancel listener does not run
                                // and the buttons stay hidden after a confirmation.
                                customAlert.dismiss();
                            }
                        });
                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(MainApplication.getContext(), "Am renunțat!", Toast.LENGTH_SHORT).show();
                                // Uses cancel rather than dismiss, so the cancel listener set
                                // below runs.
                                customAlert.cancel();
                            }
                        });
                        // Cancelling, by this button or by Back, shows check-out and observations again.
                        customAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                btnEditareActive();
                            }
                        });
                        customAlert.setView(dialogView);
                        customAlert.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(InregistrariActivity.this, "Înregistrare nevalidată! ", Toast.LENGTH_LONG).show();
                    }
                } else {
                    new AlertDialog.Builder(InregistrariActivity.this).setTitle("Atenție").setMessage("Contorul General trebuie să fie actualizat pentru a finaliza Mentenanța!")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setIcon(R.drawable.baseline_warning_primary_24).show();
                }
            }
        });

        btnObs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the content view again builds new views, so the lookups below find fresh
                // views each time.
                dialogObs.setContentView(R.layout.dialog_edit_text);
                // The current text is read from the database, not from textObs.
                String obsCrt = mentenanteMasterController.getObsInregistrare(idInregistrare);
                final EditText editObsFill = dialogObs.findViewById(R.id.editDialogText);
                editObsFill.setText(obsCrt);
                final Button btnConfirmObs = dialogObs.findViewById(R.id.buttonConfirmText);
                final Button btnRenuntObs = dialogObs.findViewById(R.id.buttonCancelText);
                btnConfirmObs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String obs = editObsFill.getText().toString();
                        mentenanteMasterController.updateObservatii(idInregistrare, obs);
                        textObs.setText(obs);
                        dialogObs.dismiss();
                        refreshInregistrare(codAparat, dataInregistrare);
                    }
                });
                btnRenuntObs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogObs.dismiss();
                    }
                });
                // Asks for the soft keyboard to show when the dialog opens.
                dialogObs.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                dialogObs.show();
            }
        });
    }

    /**
     * Finishes this instance and starts a new one with the same extras, so onCreate runs all its
     * lookups again. onCreate still uses today's date instead of the date passed in.
     */
    public void refreshInregistrare(String codAparat, String dataInregistrare) {
        finish();
        Intent intent = new Intent(MainApplication.getContext(), InregistrariActivity.class);
        Bundle b = new Bundle();
        b.putString("codAparat", codAparat);
        b.putString("dataInregistrare", dataInregistrare);
        intent.putExtras(b);
        startActivity(intent); //Started the same activity
    }

    /**
     * Hides only check-out and observations and leaves check-in as it is.
     */
    private void btnEditareInactive() {
        btnCheckOUT.setEnabled(false);
        btnCheckOUT.setVisibility(View.INVISIBLE);
        btnObs.setEnabled(false);
        btnObs.setVisibility(View.INVISIBLE);
    }

    private void btnEditareActive() {
        btnCheckOUT.setEnabled(true);
        btnCheckOUT.setVisibility(View.VISIBLE);
        btnObs.setEnabled(true);
        btnObs.setVisibility(View.VISIBLE);
        // Hiding check-in here means that check-in and the edit buttons are never shown together
        // after this call.
        btnCheckIN.setEnabled(false);
        btnCheckIN.setVisibility(View.INVISIBLE);
    }
}
