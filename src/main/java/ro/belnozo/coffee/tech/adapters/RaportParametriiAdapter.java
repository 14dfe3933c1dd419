/*
 * Shows parameter records as rows of a list, each with a code, value, description and
 * public-access text. For each position, getView takes the record from the list given to the
 * constructor, reuses or inflates a row with its four text views cached in the tag, and writes the
 * four values into it.
 */
package ro.belnozo.coffee.tech.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ro.belnozo.coffee.tech.MainApplication;
import ro.belnozo.coffee.tech.R;
import ro.belnozo.coffee.tech.database.models.RaportParametriiModel;

public class RaportParametriiAdapter extends ArrayAdapter<RaportParametriiModel>{

    /**
     * The context argument is not used; rows come from the list given here, which the base adapter
     * holds and getItem reads by position.
     */
    public RaportParametriiAdapter(Context context, ArrayList<RaportParametriiModel> parametrii) {
        super(MainApplication.getContext(), R.layout.item_parametrii,parametrii);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        RaportParametriiModel parametru = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder ; // view lookup cache stored in tag

        // Inflation and the four findViewById lookups happen only when no recycled row is offered;
        // afterwards the holder in the tag supplies the views.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(MainApplication.getContext());
            convertView = inflater.inflate(R.layout.item_parametrii, parent, false);

            viewHolder.cod = convertView.findViewById(R.id.tvCodParametru);
            viewHolder.valoare = convertView.findViewById(R.id.tvValoareParametru);
            viewHolder.descriere = convertView.findViewById(R.id.tvDescriereParametru);
            viewHolder.acces_public = convertView.findViewById(R.id.tvAcces_publicParametru);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // All four texts are set on each call, because a recycled row still carries the values of
        // whichever parameter it last showed.
        viewHolder.cod.setText(parametru.getCod());
        viewHolder.valoare.setText(parametru.getValoare());
        viewHolder.descriere.setText(parametru.getDescriere());
        viewHolder.acces_public.setText(parametru.getAcces_public());

        return convertView;
    }

    public class ViewHolder{

        TextView cod;
        TextView valoare;
        TextView descriere;
        TextView acces_public;

    }

}
