/*
 * Binds each record's code, name, done flag and description to a row of
 * item_mentenante_operatiuni. Inflated rows are reused through a ViewHolder stored in the view
 * tag.
 */
package ro.belnozo.coffee.tech.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import ro.belnozo.coffee.tech.MainApplication;
import ro.belnozo.coffee.tech.R;
import ro.belnozo.coffee.tech.database.models.RaportMentenanteOperatiuniModel;

public class RaportMentenanteOperatiuniAdapter extends ArrayAdapter<RaportMentenanteOperatiuniModel> {


    public RaportMentenanteOperatiuniAdapter(Context context, ArrayList<RaportMentenanteOperatiuniModel> mentenante) {
        super(MainApplication.getContext(), R.layout.item_mentenante_operatiuni, mentenante);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reads from the list passed to the constructor, which ArrayAdapter keeps as its backing
        // store.
        RaportMentenanteOperatiuniModel mentenanta = getItem(position);
        ViewHolder viewHolder;
        // Views are found only for a newly inflated row. A recycled row takes its cached holder
        // from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(MainApplication.getContext()).inflate(R.layout.item_mentenante_operatiuni, parent, false);
            viewHolder.cod = convertView.findViewById(R.id.tvCodMentenantaInregistrare);
            viewHolder.nume = convertView.findViewById(R.id.tvNumeMentenantaInregistrare);
            viewHolder.efectuata = convertView.findViewById(R.id.checkMentenantaInregistrare);
            viewHolder.descriere = convertView.findViewById(R.id.tvValoareDescriereInregistrare);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.cod.setText(mentenanta.getCod());
        viewHolder.nume.setText(mentenanta.getNume());
        viewHolder.efectuata.setChecked(false);
        // parseInt needs getEfectuata to be an integer string and throws NumberFormatException
        // otherwise. A value above zero ticks the box: "3" is checked, while "0" or a negative
        // number is not. Both branches set the state, so recycled rows start clean.
        int ef = Integer.parseInt(mentenanta.getEfectuata());
        if (ef > 0) {

            viewHolder.efectuata.setChecked(true);

        } else viewHolder.efectuata.setChecked(false);

        viewHolder.descriere.setText(mentenanta.getDescriere());

        return convertView;
    }



    public class ViewHolder {

        TextView cod;
        TextView nume;
        CheckBox efectuata;
        TextView descriere;

    }

}
