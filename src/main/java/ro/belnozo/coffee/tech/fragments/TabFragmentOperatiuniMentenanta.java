/*
 * Lists the maintenance operations recorded for one service record, lets the technician add, edit
 * or remove an operation through a dialog, and shows how many catalogue operations have been
 * recorded. newInstance stores the record and machine ids as arguments, and onCreateView reads
 * them back before any database query runs. The check-in and check-out state, read once in
 * onCreateView, decides whether tapping a row opens the editor. After each confirmed edit,
 * viewMentenanteList rebuilds the list and the counter line from the database.
 */
package ro.belnozo.coffee.tech.fragments;

import android.annotation.SuppressLint;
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
import ro.belnozo.coffee.tech.adapters.RaportMentenanteOperatiuniAdapter;
import ro.belnozo.coffee.tech.database.controllers.MentenanteMasterController;
import ro.belnozo.coffee.tech.database.controllers.MentenanteOperatiuniController;
import ro.belnozo.coffee.tech.database.controllers.NomenclatorOperatiuniController;
import ro.belnozo.coffee.tech.database.models.RaportMentenanteOperatiuniModel;

public class TabFragmentOperatiuniMentenanta extends Fragment {

    MentenanteOperatiuniController mentenanteOperatiuniController;
    /**
     * Backing list given to the adapter. viewMentenanteList refills this same instance, so the
     * adapter sees the new rows without being replaced.
     */
    ArrayList<RaportMentenanteOperatiuniModel> mentenante;
    /**
     * Rows returned by the latest model query, copied one by one into mentenante.
     */
    ArrayList<RaportMentenanteOperatiuniModel> mentenanteDePopulat;
    /**
     * Becomes true once the record has a check-out. onCreateView overwrites the initial value
     * before any tap is handled, and the value is also passed to the list query.
     */
    Boolean validat = true;
    MentenanteMasterController mentenanteMasterController;
    RaportMentenanteOperatiuniAdapter mentenanteAdapter;
    NomenclatorOperatiuniController nomenclatorOperatiuniController;
    /**
     * Service record whose operations are shown; readBundle fills it from the arguments.
     */
    public int idInregistrare;

    private int idAparat;
    /**
     * True while the record has a check-in. Editing needs this to be true and validat to be false.
     */
    Boolean deschis = true;
    ListView mentenanteList;
    View viewMentenante;
    TextView tvMentenanteActualizate;

    View dialogView;

    /**
     * Puts the ids in the argument bundle so that readBundle finds them in onCreateView, including
     * when the framework re-creates the fragment.
     */
    public static TabFragmentOperatiuniMentenanta newInstance (int idInregistrare, int idAparat){
        TabFragmentOperatiuniMentenanta f = new TabFragmentOperatiuniMentenanta();

        Bundle args = new Bundle();
        args.putInt("idInregistrare", idInregistrare);
        args.putInt("idAparat", idAparat);
        f.setArguments(args);

        return f;
    }

    /**
     * When no arguments were set, both ids keep their default of zero.
     */
    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            this.idInregistrare = bundle.getInt("idInregistrare");
            this.idAparat = bundle.getInt("idAparat");
        }
    }


    /**
     * The framework needs a public empty constructor to re-create the fragment; the ids arrive
     * through the arguments set by newInstance.
     */
    public TabFragmentOperatiuniMentenanta(){

    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Must run first, because every controller query below uses idInregistrare.
        readBundle(getArguments());

        viewMentenante = inflater.inflate(R.layout.fragment_tab_operatiuni, container, false);
        mentenanteOperatiuniController = new MentenanteOperatiuniController();
        nomenclatorOperatiuniController = new NomenclatorOperatiuniController();
        mentenante = new ArrayList<>();
        // The adapter wraps the same list that viewMentenanteList refills.
        mentenanteAdapter = new RaportMentenanteOperatiuniAdapter(MainApplication.getContext(), mentenante);
        mentenanteList = viewMentenante.findViewById(R.id.listMentenanteInregistrare);
        mentenanteList.setAdapter(mentenanteAdapter);
        tvMentenanteActualizate = viewMentenante.findViewById(R.id.textMentenanteActualizate);
        mentenanteMasterController = new MentenanteMasterController();

        // One dialog per view, reused for every row tap. Each tap sets its content view again, so
        // the buttons and field are new views with new listeners.
        final Dialog dialog = new Dialog(getContext(), R.style.Dialog);
        dialog.setCancelable(true);

        deschis = true;
        validat = false;

        // Editing is allowed only between check-in and check-out. With a check-in and no
        // check-out, deschis is true and validat is false; any other combination makes row taps do
        // nothing.
        if (mentenanteMasterController.existCheckOut(idInregistrare)) {
            validat = true;
        } else
            validat = false;

        if (mentenanteMasterController.existCheckIn(idInregistrare)) {
            deschis = true;
        } else
            deschis = false;

        // Runs after the flags are set, because validat is passed to the list query.
        viewMentenanteList();

        mentenanteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (deschis && validat == false){
                    // The code and description come from the tapped row's views, so the dialog
                    // edits exactly what the row currently shows.
                    final String cod = ((TextView)view.findViewById(R.id.tvCodMentenantaInregistrare)).getText().toString();
                    final String nume = ((TextView)view.findViewById(R.id.tvNumeMentenantaInregistrare)).getText().toString();
                    final String descriere = ((TextView)view.findViewById(R.id.tvValoareDescriereInregistrare)).getText().toString();
                    final Boolean efectuata =  ((CheckBox)view.findViewById(R.id.checkMentenantaInregistrare)).isChecked();

                    dialog.setTitle(nume);
                    dialog.setContentView(R.layout.dialog_check_edit_text);
                    final Button btnConfirm = dialog.findViewById(R.id.buttonConfirmCheckText);
                    final Button btnCancel = dialog.findViewById(R.id.buttonCancelCheckText);
                    final EditText editText = dialog.findViewById(R.id.editDialogDescriere);
                    @SuppressLint({"MissingInflatedId", "LocalSuppress"})
                    final CheckBox checkEfectuata = dialog.findViewById(R.id.checkBoxOption);
                    // The dialog always opens with the box ticked. Confirming with it unticked
                    // deletes the stored operation for this code, if one exists.
                    checkEfectuata.setChecked(true);
                    editText.setText(descriere);
                    if (editText!=null){
                        editText.requestFocus();
                        int selectionPosition = editText.getText().toString().length();
                        editText.setSelection(selectionPosition);
                    }
                    btnConfirm.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            String txtDet = String.valueOf(editText.getText());
                            // Ticked: the text is saved as an update when the (record, code) pair
                            // already exists, and as an insert otherwise.
                            if (checkEfectuata.isChecked()){
                                if (mentenanteOperatiuniController.exist(idInregistrare, cod)){
                                    Log.d("existaMO", "Da");
                                    mentenanteOperatiuniController.updateOperatiuneMentenanata(idInregistrare, cod, txtDet);
                                } else {

                                    // The new id is the largest stored id plus one; for example, a
                                    // last id of 41 gives 42.
                                    Integer id = mentenanteOperatiuniController.getLastId();
                                    id += 1;
                                    mentenanteOperatiuniController.insertOperatiuneMentenanta(id, idInregistrare, cod, txtDet);
                                }
                            } else {
                                if (mentenanteOperatiuniController.exist(idInregistrare, cod) ){
                                    mentenanteOperatiuniController.deleteOperatiuneMentenanta(idInregistrare, cod);
                                }
                            }
                            dialog.dismiss();
                            // Reloads so that the list and the counter line reflect the change
                            // just written.
                            viewMentenanteList();
                        }
                    });
                    btnCancel.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    // The description field already has focus, so the keyboard is asked to appear
                    // as soon as the dialog opens.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    dialog.show();
                }
            }
        });
        return viewMentenante;
    }

    @SuppressLint("SetTextI18n")
    private void viewMentenanteList(){
        // Reloads the rows for this record. If the query returns null or no rows, the list keeps
        // whatever it showed before.
        mentenanteDePopulat = RaportMentenanteOperatiuniModel.getList(idInregistrare, validat);
        if (mentenanteDePopulat!= null && mentenanteDePopulat.size()>0){
            // Clearing through the adapter, adding to its backing list and then calling
            // notifyDataSetChanged replaces the rows in place.
            mentenanteAdapter.clear();
            for (int i = 0; i< mentenanteDePopulat.size(); i++){
                try {
                    mentenante.add(mentenanteDePopulat.get(i));
                } catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(MainApplication.getContext(), "Eroare populare înregistrări mentenanțe! ", Toast.LENGTH_LONG).show();
                }
            }
            mentenanteAdapter.notifyDataSetChanged();
        }
        // Compares the operations recorded for this record with the catalogue total; for example,
        // 3 recorded out of 10 shows "3 din 10 mentenanțe actualizate."
        int nrMentenanteNomenclator = nomenclatorOperatiuniController.getCount();
        int nrMentenanteInregistrate = mentenanteOperatiuniController.getCountOperatiuniMentenanta(idInregistrare);
        String act = nrMentenanteInregistrate + " din " + nrMentenanteNomenclator+ " mentenanțe actualizate.";
        tvMentenanteActualizate.setText(act);
    }

}
