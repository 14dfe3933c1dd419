/*
 * Shows fiscal nomenclature records as rows of a list, each with a code and a name. getView reuses
 * a recycled row's cached text views and refills both texts from the record at that position.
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
import ro.belnozo.coffee.tech.database.models.RaportNomenclatorFiscalModel;

public class RaportNomenclatorFiscalAdapter extends ArrayAdapter<RaportNomenclatorFiscalModel> {

    /**
     * The context argument is not used. The base adapter keeps the list given here, and getItem
     * reads rows from it by position.
     */
    public RaportNomenclatorFiscalAdapter(Context context, ArrayList<RaportNomenclatorFiscalModel> fiscale) {
        super(MainApplication.getContext(), R.layout.item_fiscale,fiscale);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        RaportNomenclatorFiscalModel fiscal = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder ; // view lookup cache stored in tag

        // A new row is inflated and its two text views are looked up once, then kept in the tag so
        // recycled rows skip the lookups.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(MainApplication.getContext());
            convertView = inflater.inflate(R.layout.item_fiscale, parent, false);

            viewHolder.cod = convertView.findViewById(R.id.tvCodFiscale);
            viewHolder.nume = convertView.findViewById(R.id.tvNumeFiscale);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // Both texts are set on every call, because a recycled row still shows the previous
        // record's values.
        viewHolder.cod.setText(fiscal.getCod());
        viewHolder.nume.setText(fiscal.getNume());

        return convertView;
    }

    public class ViewHolder{

        TextView cod;
        TextView nume;
    }

}
