/*
 * Shows the five counters of one maintenance record, two whole-number and three decimal, and lets
 * the user edit them through a dialog. onCreateView reads the record id from the fragment
 * arguments, loads each counter through MentenanteContoareController and shows zero when a read
 * fails. It then sets the deschis and validat flags from the record's check-in and check-out. Each
 * counter's click handler opens one shared dialog only while the record is checked in but not yet
 * checked out. Confirming a value creates the record's counter row if it is missing, writes that
 * one column and updates the text on screen.
 */
package ro.belnozo.coffee.tech.fragments;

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

import ro.belnozo.coffee.tech.R;
import ro.belnozo.coffee.tech.database.controllers.MentenanteContoareController;
import ro.belnozo.coffee.tech.database.controllers.MentenanteMasterController;
import ro.belnozo.coffee.tech.database.controllers.NomenclatorOperatiuniController;

public class TabFragmentContoare extends Fragment {

    MentenanteContoareController mentenanteContoareController;
    MentenanteMasterController mentenanteMasterController;
    NomenclatorOperatiuniController nomenclatorOperatiuniController;
    ListView contoareList;
    TextView tvContoareActualizate;
    /**
     * Record whose counters are shown and edited; filled from the arguments in onCreateView and
     * used as the key for every controller call.
     */
    public int idInregistrare;
    /**
     * Taken from the arguments, then replaced in onCreateView by the code stored on the record
     * itself.
     */
    private String codAparat;
    /**
     * True when the record has a check-in; set once in onCreateView and read by every click
     * handler.
     */
    Boolean deschis = true;
    /**
     * True when the record has a check-out; while it is true, no counter can be edited.
     */
    Boolean validat = true;

    /**
     * Passes the id and code through the arguments bundle, which the framework keeps when it
     * recreates the fragment, unlike plain fields.
     */
    public static TabFragmentContoare newInstance(int idInregistrare, String codAparat) {
        TabFragmentContoare fragment = new TabFragmentContoare();
        Bundle args = new Bundle();
        args.putInt("idInregistrare", idInregistrare);
        args.putString("codAparat", codAparat);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * With no arguments the fields keep their defaults, id 0 and a null code.
     */
    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            idInregistrare = bundle.getInt("idInregistrare");
            codAparat = bundle.getString("codAparat");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run first, because every controller call below is keyed by idInregistrare.
        readBundle(getArguments());

        nomenclatorOperatiuniController = new NomenclatorOperatiuniController();
        mentenanteMasterController = new MentenanteMasterController();
        mentenanteContoareController = new MentenanteContoareController();
        nomenclatorOperatiuniController.getCount();
        // One dialog serves all five counters; each click handler resets its title, layout and
        // listeners before showing it, so nothing carries over from the counter edited last.
        final Dialog dialog = new Dialog(getContext(), R.style.Dialog);
        dialog.setCancelable(true);

        final View view = inflater.inflate(R.layout.fragment_tab_contoare, container, false);
        codAparat = mentenanteMasterController.getCodAparat(idInregistrare);

        final TextView tvContorGeneral = view.findViewById(R.id.textTabContorGeneralValue);
        final TextView tvContorBaniTotal = view.findViewById(R.id.textTabContorBaniTotalValue);
        final TextView tvContorBaniPartial = view.findViewById(R.id.textTabContorBaniPartialValue);
        final TextView tvContorRest = view.findViewById(R.id.textTabContorRestValue);
        final TextView tvContorTeste = view.findViewById(R.id.textTabContorTesteValue);

        // If the read throws, the field keeps the text the layout gave it; the catch and finally
        // blocks then put "0" there when that text is empty, so an unreadable counter shows as
        // zero instead of blank.
        try {
            tvContorGeneral.setText(String.valueOf(mentenanteContoareController.getContor(idInregistrare, "contor_general")));
        } catch (Exception ex) {
            if (tvContorGeneral.getText().toString().isEmpty()) {
                tvContorGeneral.setText("0");
            }
        } finally {
            if (tvContorGeneral.getText().toString().isEmpty()) {
                tvContorGeneral.setText("0");
            }
        }

        // The decimal counters use the same fallback with "0.00"; a value that is read back shows
        // in Java's own form, e.g. 12.5 as "12.5" and 10 as "10.0".
        try {
            tvContorBaniTotal.setText(String.valueOf(mentenanteContoareController.getContorDouble(idInregistrare, "contor_bani_total")));
        } catch (Exception ex) {
            if (tvContorBaniTotal.getText().toString().isEmpty()) {
                tvContorBaniTotal.setText("0.00");
            }
        } finally {
            if (tvContorBaniTotal.getText().toString().isEmpty()) {
                tvContorBaniTotal.setText("0.00");
            }
        }
        try {
            tvContorBaniPartial.setText(String.valueOf(mentenanteContoareController.getContorDouble(idInregistrare, "contor_bani_partial")));
        } catch (Exception ex) {
            if (tvContorBaniPartial.getText().toString().isEmpty()) {
                tvContorBaniPartial.setText("0.00");
            }
        } finally {
            if (tvContorBaniPartial.getText().toString().isEmpty()) {
                tvContorBaniPartial.setText("0.00");
            }
        }
        try {
            tvContorRest.setText(String.valueOf(mentenanteContoareController.getContorDouble(idInregistrare, "contor_rest")));
        } catch (Exception ex) {
            if (tvContorRest.getText().toString().isEmpty()) {
                tvContorRest.setText("0.00");
            }
        } finally {
            if (tvContorRest.getText().toString().isEmpty()) {
                tvContorRest.setText("0.00");
            }
        }
        try {
            tvContorTeste.setText(String.valueOf(mentenanteContoareController.getContor(idInregistrare, "contor_teste")));
        } catch (Exception ex) {
            if (tvContorTeste.getText().toString().isEmpty()) {
                tvContorTeste.setText("0");
            }
        } finally {
            if (tvContorTeste.getText().toString().isEmpty()) {
                tvContorTeste.setText("0");
            }
        }
        // Both flags are recomputed here from the record, replacing their initial values; nothing
        // in this class sets them again, so a check-in or check-out made while this view exists
        // does not change what can be edited.
        deschis = true;
        validat = false;
        if (mentenanteMasterController.existCheckOut(idInregistrare)) {
            validat = true;
        } else {
            validat = false;
        }
        if (mentenanteMasterController.existCheckIn(idInregistrare)) {
            deschis = true;
        } else {
            deschis = false;
        }

        tvContorGeneral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Editing is allowed only between check-in and check-out: with no check-in, or
                // once the record is checked out, the tap does nothing.
                if (deschis && !validat) {
                    dialog.setTitle("Contor General");
                    // Setting the content view replaces the dialog's previous layout, so the
                    // buttons and the field are looked up again from the new layout each time.
                    dialog.setContentView(R.layout.dialog_edit_integer);
                    Button btnConfirm = dialog.findViewById(R.id.buttonConfirmNr);
                    Button btnCancel = dialog.findViewById(R.id.buttonCancelNr);
                    final EditText editText = dialog.findViewById(R.id.editDialogValoare);
                    // The field starts with the value on screen, and the cursor is placed after
                    // its last character, e.g. after the 4 of "1234", so the user can delete or
                    // append at once.
                    editText.setText(tvContorGeneral.getText());
                    editText.requestFocus();
                    int selectionPosition = editText.getText().toString().length();
                    editText.setSelection(selectionPosition);
                    btnConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int valContor;
                            try {
                                // Values outside the int range, e.g. "3000000000", also fail here
                                // and keep the dialog open.
                                valContor = Integer.parseInt(editText.getText().toString());
                            } catch (NumberFormatException e) {
                                // empty or invalid value: keep the dialog open
                                return;
                            }
                            // If the record has no counter row yet, one is added with every
                            // counter at zero before the single column is written.
                            if (!mentenanteContoareController.existmentenanteContoare(idInregistrare)) {
                                mentenanteContoareController.addMentenanteContoare(idInregistrare, 0.0, 0.0, 0.0, 0.0, 0);
                            }
                            // The column name picks which counter receives the value; it must
                            // match the name used when this counter is loaded above.
                            mentenanteContoareController.updateContor(idInregistrare, valContor, "contor_general");
                            dialog.dismiss();
                            // The text changes only after the write and the dismiss, so a
                            // cancelled or invalid entry leaves the shown value as it was.
                            tvContorGeneral.setText(String.valueOf(valContor));
                        }
                    });
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    // Asks for the soft keyboard to be shown when the dialog window gains focus,
                    // so the value can be typed at once.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    dialog.show();
                }
            }
        });
        // Same flow as the general counter, using the integer dialog layout and writing the tests
        // column.
        tvContorTeste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deschis && !validat) {
                    dialog.setTitle("Contor Teste");
                    dialog.setContentView(R.layout.dialog_edit_integer);
                    Button btnConfirm = dialog.findViewById(R.id.buttonConfirmNr);
                    Button btnCancel = dialog.findViewById(R.id.buttonCancelNr);
                    final EditText editText = dialog.findViewById(R.id.editDialogValoare);
                    editText.setText(tvContorTeste.getText());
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
                            // As with the general counter, the zero-filled row is created before
                            // the first write for this record.
                            if (!mentenanteContoareController.existmentenanteContoare(idInregistrare)) {
                                mentenanteContoareController.addMentenanteContoare(idInregistrare, 0.0, 0.0, 0.0, 0.0, 0);
                            }
                            mentenanteContoareController.updateContor(idInregistrare, valContor, "contor_teste");
                            dialog.dismiss();
                            tvContorTeste.setText(String.valueOf(valContor));
                        }
                    });
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    dialog.show();
                }
            }
        });

        // The decimal counters use a separate dialog layout with its own button and field ids.
        tvContorBaniTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deschis && !validat) {
                    dialog.setTitle("Contor Bani Total");
                    dialog.setContentView(R.layout.dialog_edit_decimal);
                    Button btnConfirm = dialog.findViewById(R.id.buttonConfirmDecimal);
                    Button btnCancel = dialog.findViewById(R.id.buttonCancelDecimal);
                    final EditText editText = dialog.findViewById(R.id.editDialogDecimal);
                    editText.setText(tvContorBaniTotal.getText());
                    editText.requestFocus();
                    int selectionPosition = editText.getText().toString().length();
                    editText.setSelection(selectionPosition);
                    btnConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Double valContor;
                            try {
                                // parseDouble ignores surrounding spaces and accepts whole
                                // numbers, so " 7.5 " is stored as 7.5 and "5" as 5.0.
                                valContor = Double.parseDouble(editText.getText().toString());
                            } catch (NumberFormatException e) {
                                // empty or invalid value: keep the dialog open
                                return;
                            }
                            if (!mentenanteContoareController.existmentenanteContoare(idInregistrare)) {
                                mentenanteContoareController.addMentenanteContoare(idInregistrare, 0.0, 0.0, 0.0, 0.0, 0);
                            }
                            // Written through the decimal update, unlike the two integer counters.
                            mentenanteContoareController.updateContorDouble(idInregistrare, valContor, "contor_bani_total");
                            dialog.dismiss();
                            // The shown text becomes Java's form of the number, so entering "10"
                            // or "10.00" both display "10.0".
                            tvContorBaniTotal.setText(String.valueOf(valContor));
                        }
                    });
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    dialog.show();
                }
            }
        });
        // Same flow as the total counter above, but the value is stored in the partial column.
        tvContorBaniPartial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deschis && !validat) {
                    dialog.setTitle("Contor Bani Parțial");
                    dialog.setContentView(R.layout.dialog_edit_decimal);
                    Button btnConfirm = dialog.findViewById(R.id.buttonConfirmDecimal);
                    Button btnCancel = dialog.findViewById(R.id.buttonCancelDecimal);
                    final EditText editText = dialog.findViewById(R.id.editDialogDecimal);
                    editText.setText(tvContorBaniPartial.getText());
                    editText.requestFocus();
                    int selectionPosition = editText.getText().toString().length();
                    editText.setSelection(selectionPosition);
                    btnConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Double valContor;
                            try {
                                valContor = Double.parseDouble(editText.getText().toString());
                            } catch (NumberFormatException e) {
                                // empty or invalid value: keep the dialog open
                                return;
                            }
                            if (!mentenanteContoareController.existmentenanteContoare(idInregistrare)) {
                                mentenanteContoareController.addMentenanteContoare(idInregistrare, 0.0, 0.0, 0.0, 0.0, 0);
                            }
                            mentenanteContoareController.updateContorDouble(idInregistrare, valContor, "contor_bani_partial");
                            dialog.dismiss();
                            tvContorBaniPartial.setText(String.valueOf(valContor));
                        }
                    });
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    dialog.show();
                }
            }
        });
        // Same decimal flow again, with the value stored in the rest column.
        tvContorRest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deschis && !validat) {
                    dialog.setTitle("Contor Rest");
                    dialog.setContentView(R.layout.dialog_edit_decimal);
                    Button btnConfirm = dialog.findViewById(R.id.buttonConfirmDecimal);
                    Button btnCancel = dialog.findViewById(R.id.buttonCancelDecimal);
                    final EditText editText = dialog.findViewById(R.id.editDialogDecimal);
                    editText.setText(tvContorRest.getText());
                    editText.requestFocus();
                    int selectionPosition = editText.getText().toString().length();
                    editText.setSelection(selectionPosition);
                    btnConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Double valContor;
                            try {
                                valContor = Double.parseDouble(editText.getText().toString());
                            } catch (NumberFormatException e) {
                                // empty or invalid value: keep the dialog open
                                return;
                            }
                            if (!mentenanteContoareController.existmentenanteContoare(idInregistrare)) {
                                mentenanteContoareController.addMentenanteContoare(idInregistrare, 0.0, 0.0, 0.0, 0.0, 0);
                            }
                            mentenanteContoareController.updateContorDouble(idInregistrare, valContor, "contor_rest");
                            dialog.dismiss();
                            tvContorRest.setText(String.valueOf(valContor));
                        }
                    });
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    dialog.show();
                }
            }
        });
        return view;
    }
}
