/*
 * Shows the fiscal maintenance operations of one maintenance record as a list and lets the
 * technician mark, edit or clear each one in a dialog. newInstance puts the record and device ids
 * in the arguments Bundle, and onCreateView reads them back before anything else. Two flags from
 * the master controller gate editing: deschis (a check-in exists) and validat (a check-out
 * exists). validat is also passed to the list query. Each confirmed dialog writes through
 * MentenanteFiscaleController and then calls viewMentenanteFiscaleList, which refills the list and
 * the counter text from the database.
 */
package ro.belnozo.coffee.tech.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ro.belnozo.coffee.tech.MainApplication;
import ro.belnozo.coffee.tech.R;
import ro.belnozo.coffee.tech.adapters.RaportMentenanteFiscaleAdapter;
import ro.belnozo.coffee.tech.database.controllers.MentenanteFiscaleController;
import ro.belnozo.coffee.tech.database.controllers.MentenanteMasterController;
import ro.belnozo.coffee.tech.database.controllers.NomenclatorFiscalController;
import ro.belnozo.coffee.tech.database.models.RaportMentenanteFiscaleModel;

public class TabFragmentFiscaleMentenanta extends Fragment {
    /**
     * idInregistrare identifies the record that every query and write uses; only readBundle sets
     * it, so it stays 0 when the fragment has no arguments.
     */
    public int idInregistrare;
    private int idAparat;

    TextView tvMentenanteFiscaleActualizate;

    ListView mentenanteList;
    ArrayList<RaportMentenanteFiscaleModel> mentenante;
    ArrayList<RaportMentenanteFiscaleModel> mentenanteDePopulat;

    MentenanteFiscaleController mentenanteFiscaleController;
    NomenclatorFiscalController nomenclatorFiscalController;

    RaportMentenanteFiscaleAdapter mentenanteAdapter;

    View viewMentenanteFiscale;
    View dialogView;

    /**
     * Both flags are recomputed on each onCreateView; editing needs deschis true and validat
     * false.
     */
    Boolean deschis = true;
    Boolean validat = true;

    MentenanteMasterController mentenanteMasterController;
    /**
     * Stores both ids in the arguments Bundle instead of a constructor, so the fragment gets them
     * back when the system recreates it.
     */
    public static TabFragmentFiscaleMentenanta newInstance(
            int id_inregistrare, int id_aparat) {

        TabFragmentFiscaleMentenanta fragment = new TabFragmentFiscaleMentenanta();
        Bundle args = new Bundle();
        args.putInt("idInregistrare", id_inregistrare);
        args.putInt("idAparat", id_aparat);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With a null Bundle the fields keep their current values, and a missing key yields 0 from
     * Bundle.getInt.
     */
    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            idInregistrare = bundle.getInt("idInregistrare");
            idAparat = bundle.getInt("idAparat");
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must be read first because every later controller call keys on idInregistrare.
        readBundle(getArguments());

        viewMentenanteFiscale = inflater.inflate(R.layout.fragment_tab_fiscale, container, false);
        mentenanteFiscaleController = new MentenanteFiscaleController();
        nomenclatorFiscalController = new NomenclatorFiscalController();

        mentenante = new ArrayList<>();

        // The adapter gets the same list object that viewMentenanteFiscaleList adds rows to before
        // calling notifyDataSetChanged.
        mentenanteAdapter = new RaportMentenanteFiscaleAdapter(MainApplication.getContext(), mentenante);
        mentenanteList = viewMentenanteFiscale.findViewById(R.id.listMentenanteFiscaleInregistrare);

        mentenanteList.setAdapter(mentenanteAdapter);

        tvMentenanteFiscaleActualizate = viewMentenanteFiscale.findViewById(R.id.textMentenanteFiscaleActualizate);

// aici trebuie verificat daca exista  checkin sau checkout
        mentenanteMasterController = new MentenanteMasterController();
        // One dialog serves every row click in this view; setContentView runs again on each click,
        // so the buttons and fields looked up there are fresh each time.
        final Dialog dialog = new Dialog(getContext(), R.style.Dialog);
        dialog.setCancelable(true);

        deschis = true;
        // validat starts false and becomes true only when a check-out exists, so a record with a
        // check-out but no check-in ends with deschis false and validat true.
        validat = false;
        if (mentenanteMasterController.existCheckOut(idInregistrare)) {
            validat = true;
        }


        if (mentenanteMasterController.existCheckIn(idInregistrare)) {
            deschis = true;
        } else {
            deschis = false;
        }

        // The list is loaded only after both flags are set, because validat is passed into the
        // query.
        viewMentenanteFiscaleList();
        // editarea e permisa doar daca exista checkin si nu exista checkout
        mentenanteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (deschis && !validat) {
                    // Values are read from the tapped row's views rather than from the adapter
                    // data, so the dialog starts with exactly what the row displays.
                    TextView codMO = view.findViewById(R.id.tvCodMentenantaFiscalaInregistrare);
                    final String cod = codMO.getText().toString();

                    TextView numeMO = view.findViewById(R.id.tvNumeMentenantaFiscalaInregistrare);
                    String nume = numeMO.getText().toString();

                    TextView descMO = view.findViewById(R.id.tvValoareDescriereFiscalaInregistrare);
                    final String descriere = descMO.getText().toString();

                    CheckBox checkBox = view.findViewById(R.id.checkMentenantaFiscalaInregistrare);
                    boolean verificat = checkBox.isChecked();

                    dialog.setTitle(nume);
                    dialog.setContentView(R.layout.dialog_check_edit_text);

                    final Button btnConfirm = dialog.findViewById(R.id.buttonConfirmCheckText);
                    final Button btnCancel = dialog.findViewById(R.id.buttonCancelCheckText);

                    final EditText editText = dialog.findViewById(R.id.editDialogDescriere);
                    final CheckBox checkEfectuata = dialog.findViewById(R.id.checkBoxOption);

                    // The checkbox starts checked, so confirming without touching it saves the
                    // text; unchecking it turns confirm into a delete.
                    checkEfectuata.setChecked(true);
                    editText.setText(descriere);
                    if (editText != null) {
                        editText.requestFocus();
                        // Puts the cursor after the existing text; for a 12-character description
                        // the selection goes to position 12.
                        int pos = editText.getText().toString().length();
                        editText.setSelection(pos);
                    }
                    btnConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String txtDet = String.valueOf(editText.getText());

                            if (checkEfectuata.isChecked()) {
                                // An existing row for this record and code is updated in place;
                                // otherwise a new row gets the next id, e.g. 42 when getLastId
                                // returns 41.
                                if (mentenanteFiscaleController.exist(idInregistrare, cod)) {
                                    Log.d("existaMO", "Da");
                                    mentenanteFiscaleController.updateMentenanataFiscala(idInregistrare, cod, txtDet);
                                } else {
                                    int id = mentenanteFiscaleController.getLastId();
                                    mentenanteFiscaleController.insertMentenantaFiscala(id + 1, idInregistrare, cod, txtDet);
                                }
                            } else {

                                // Unchecked removes any stored row for this code; when none exists
                                // nothing is written.
                                if (mentenanteFiscaleController.exist(idInregistrare, cod)) {
                                    mentenanteFiscaleController.deleteOperatiuneMentenanta(idInregistrare, cod);

                                }
                            }
                            dialog.dismiss();
                            // Reloading after the write keeps both the list and the counter in
                            // step with the database.
                            viewMentenanteFiscaleList();
                        }
                    });
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // Asks for the soft keyboard to open together with the dialog, since the text
                    // field already has focus.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    dialog.show();
                }

            }
        });


        return viewMentenanteFiscale;
    }

    private void viewMentenanteFiscaleList() {
        // Rows are replaced only when the query returns at least one item; on null or empty the
        // adapter keeps its current contents.
        mentenanteDePopulat = RaportMentenanteFiscaleModel.getList(idInregistrare, validat);
        if (mentenanteDePopulat != null && mentenanteDePopulat.size() > 0) {

            mentenanteAdapter.clear();
            for (int i = 0; i < mentenanteDePopulat.size(); i++) {
                // An exception while adding one row shows a toast, and the loop goes on with the
                // next row.
                try {
                    mentenante.add(mentenanteDePopulat.get(i));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(MainApplication.getContext(), "Eroare populare înregistrări mentenanțe fiscale! ", Toast.LENGTH_LONG).show();
                }
            }
            mentenanteAdapter.notifyDataSetChanged();

        }

        // The counter compares the operations saved for this record with the nomenclator total,
        // e.g. 3 saved out of 10 gives "3 din 10 mentenanțe fiscale actualizate."
        int nrMentenanteFiscaleNomenclator = nomenclatorFiscalController.getCount();
        int nrMentenanteFiscaleInregistrate = mentenanteFiscaleController.getCountOperatiuniMentenanta(idInregistrare);
        String act = nrMentenanteFiscaleInregistrate + " din " + nrMentenanteFiscaleNomenclator + " mentenanțe fiscale actualizate.";
        tvMentenanteFiscaleActualizate.setText(act);
    }
}
