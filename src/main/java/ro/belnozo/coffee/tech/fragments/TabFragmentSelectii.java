/*
 * Shows a fixed set of 24 selection counters, s1 to s24, for one service record and lets each
 * counter be edited in a dialog. onCreateView finds each row's label and counter views by resource
 * name, fills them from the stored counters, and attaches one click listener per counter. The
 * check-in and check-out state, read while the rows are built, decides at click time whether the
 * editor opens. A confirmed value is written as an update or an insert for the (record, code)
 * pair, then copied into the row's text without reloading.
 */
package ro.belnozo.coffee.tech.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ro.belnozo.coffee.tech.MainApplication;
import ro.belnozo.coffee.tech.R;
import ro.belnozo.coffee.tech.database.controllers.MentenanteMasterController;
import ro.belnozo.coffee.tech.database.controllers.MentenanteSelectiiController;

public class TabFragmentSelectii extends Fragment {

    MentenanteSelectiiController mentenanteSelectiiController;
    /**
     * True when the record has a check-out. The click listeners read it, so no edits are possible
     * once a check-out exists.
     */
    Boolean validat = false;
    MentenanteMasterController mentenanteMasterController;
    public int idInregistrare;
    private String codAparat;

    /**
     * True when the record has a check-in; together with validat being false, it enables editing.
     */
    Boolean deschis = true;
    ListView produseList;
    TextView tvProduseActualizate;

    /**
     * Puts the record id and machine code in the argument bundle; readBundle restores them in
     * onCreateView.
     */
    public static TabFragmentSelectii newInstance (int idInregistrare, String codAparat){
        TabFragmentSelectii f = new TabFragmentSelectii();

        Bundle args = new Bundle();
        args.putInt("idInregistrare", idInregistrare);
        args.putString("codAparat", codAparat);
        f.setArguments(args);

        return f;
    }

    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            this.idInregistrare = bundle.getInt("idInregistrare");
            this.codAparat = bundle.getString("codAparat");
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        readBundle(getArguments());

        View view = inflater.inflate(R.layout.fragment_tab_selectii, container, false);
        mentenanteSelectiiController = new MentenanteSelectiiController();
        mentenanteMasterController = new MentenanteMasterController();

        final Dialog dialog = new Dialog(getContext(), R.style.Dialog);
        dialog.setCancelable(true);

        // Codes are built from the index, so index 0 gives "s1" and index 23 gives "s24". These
        // strings are the keys for every counter query.
        final Object[] coduriSelectii = new Object[24];

        for (int i=0; i<coduriSelectii.length; i++){
            coduriSelectii[i] = "s"+ (i+1);
        }

        final TextView[] textCoduriSelectii = new TextView[coduriSelectii.length];
        final TextView[] textContoareSelectii = new TextView[coduriSelectii.length];

        // Index i maps to the view names textTabCodS(i+1) and textTabContorS(i+1). If the layout
        // has no code view with that name, getIdentifier returns 0 and the row is skipped, so it
        // gets no text and no listener.
        for (int i=0; i<coduriSelectii.length; i++){
            String textCodSelectie = "textTabCodS" + (i+1);
            String textContorSelectie = "textTabContorS" + (i+1);
            @SuppressLint("DiscouragedApi") int resIDCod = getResources().getIdentifier(textCodSelectie, "id", MainApplication.getContext().getPackageName());
            @SuppressLint("DiscouragedApi") int resIDContor = getResources().getIdentifier(textContorSelectie, "id", MainApplication.getContext().getPackageName());
            if(resIDCod != 0) {
                textCoduriSelectii[i] = view.findViewById(resIDCod);
                // Label text such as " s3:" for index 2.
                String txtCodSel = " " + coduriSelectii[i] + ":";
                textCoduriSelectii[i].setText(txtCodSel);
                // Current stored counter for this record and code, displayed as text.
                final Integer contorSelectie = mentenanteSelectiiController.getContorSelectie(idInregistrare, coduriSelectii[i].toString());
                textContoareSelectii[i] = view.findViewById(resIDContor);
                textContoareSelectii[i].setText(String.valueOf(contorSelectie));
                // Per-row copies captured by the listener: crt is the 1-based row number used for
                // the title and array index, and selCrt is the code key. For example, i = 4 gives
                // crt 5, the title "Contor Selectie S5" and the key "s5".
                final Integer crt = Integer.valueOf(i+1);
                final String selCrt = coduriSelectii[i].toString();

                // The same record id is queried on every row, so every iteration yields the same
                // flags. They are stored in fields, which the listeners read when clicked.
                if (mentenanteMasterController.existCheckOut(idInregistrare)) {
                    validat = true;
                }else
                    validat = false;

                if (mentenanteMasterController.existCheckIn(idInregistrare)) {
                    deschis = true;
                }else
                    deschis = false;

                // Each row's listener reaches its own TextView through crt-1.
                textContoareSelectii[i].setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onClick(View view) {
                        // Same rule as the operations tab: edits are allowed only after check-in
                        // and before check-out.
                        if (deschis && !validat) {
                            dialog.setTitle("Contor Selectie S" + String.valueOf(crt));
                            dialog.setContentView(R.layout.dialog_edit_integer);
                            final Button btnConfirm = dialog.findViewById(R.id.buttonConfirmNr);
                            final Button btnCancel = dialog.findViewById(R.id.buttonCancelNr);
                            final EditText editText = dialog.findViewById(R.id.editDialogValoare);
                            // The editor starts with the value currently shown, with the cursor
                            // placed after its last character.
                            editText.setText(textContoareSelectii[crt-1].getText());
                            editText.requestFocus();
                            int selectionPosition = editText.getText().toString().length();
                            editText.setSelection(selectionPosition);
                            btnConfirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    int valContor;
                                    try {
                                        valContor = Integer.parseInt(editText.getText().toString());
                                    } catch (NumberFormatException e) {
                                        // empty or invalid value: keep the dialog open
                                        return;
                                    }
                                    // Upsert keyed by record id and selection code.
                                    if (mentenanteSelectiiController.exist(idInregistrare, selCrt)) {
                                        mentenanteSelectiiController.updateContor(idInregistrare, selCrt, valContor);
                                    } else {
                                        mentenanteSelectiiController.insertContor(idInregistrare, selCrt, valContor);
                                    }
                                    dialog.dismiss();
                                    // The row text is set from the parsed number without a new
                                    // query, so entering "0125" stores 125 and shows "125".
                                    textContoareSelectii[crt-1].setText(String.valueOf(valContor));
                                }
                            });
                            btnCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                            // Asks for the keyboard as soon as the dialog opens, since the value
                            // field already has focus.
                            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                            dialog.show();
                        }
                    }
                });
            }
        }
        return view;
    }
}
