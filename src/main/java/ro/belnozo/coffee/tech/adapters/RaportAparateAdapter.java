/*
 * Shows device rows with code, series and location in a ListView and narrows them by device code.
 * setData fills both the shown list and the full set. The filter searches the full set and writes
 * the matches into the shown list, which is the same object ArrayAdapter reads through getItem.
 * getView reuses inflated rows through a ViewHolder kept in the view tag.
 */
package ro.belnozo.coffee.tech.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

import ro.belnozo.coffee.tech.MainApplication;
import ro.belnozo.coffee.tech.R;
import ro.belnozo.coffee.tech.database.models.RaportAparateModel;

public class RaportAparateAdapter extends ArrayAdapter<RaportAparateModel> implements Filterable {

    /**
     * Filtering reads aparateFiltrate, the full set from setData, and shows its result in aparate,
     * the list given to the constructor, which getItem and getView show.
     */
    private Filter apFilter = new Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            ArrayList<RaportAparateModel> listaFiltrata= new ArrayList<>();
            // A null or empty constraint copies the whole set, so clearing the search text
            // restores every row.
            if (constraint == null || constraint.length() == 0){
                listaFiltrata.addAll(aparateFiltrate);
            }else{
                // The pattern is lowercased and trimmed, so the match is a case-insensitive
                // substring test. For example, input " ab " becomes "ab" and matches the code
                // "XAB12" through "xab12".
                String filtruPattern = constraint.toString().toLowerCase().trim();
                for(RaportAparateModel item : aparateFiltrate){
                    // Each item's code must be non-null, because toLowerCase on the next line
                    // would throw NullPointerException for a null code.
                    Log.d("codAparatFiltru:", item.getCodAparat());
                    if(item.getCodAparat().toLowerCase().contains(filtruPattern)){
                        Toast.makeText(MainApplication.getContext(), "Filtrare cod aparat " + item.getCodAparat(), Toast.LENGTH_LONG).show();
                        Log.d("Element filtru:", item.getCodAparat());
                        listaFiltrata.add(item);
                    }
                }
            }
            FilterResults rezultateFiltru = new FilterResults();
            rezultateFiltru.values = listaFiltrata;
            Log.d("listaFiltrata", listaFiltrata.toString());
            Log.d("rezultateFiltru", rezultateFiltru.values.toString());
            return rezultateFiltru;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Only the shown list is replaced by the result, so the next filtering starts again
            // from the full set.
            aparate.clear();
            // The cast holds because performFiltering always stores an ArrayList in values.
            aparate.addAll((ArrayList<RaportAparateModel> ) results.values);
            notifyDataSetChanged();

        }
    };

    private ArrayList<RaportAparateModel> aparate = new ArrayList<>();
    /**
     * Filled only by setData, so before that call every filter run yields an empty list.
     */
    private ArrayList<RaportAparateModel> aparateFiltrate = new ArrayList<>();

    public RaportAparateAdapter(Context context, ArrayList<RaportAparateModel> aparateLocatii) {
        super(MainApplication.getContext(), R.layout.item_aparate, aparateLocatii);
        // Keeps the caller's list, the one ArrayAdapter also holds, so changes made through
        // aparate are what getItem and getView see.
        aparate = aparateLocatii;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RaportAparateModel aparat = getItem(position);
        ViewHolder viewHolder;
        // Inflates the row and looks up the three text views only for a new row. A recycled row
        // gets its holder back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(MainApplication.getContext()).inflate(R.layout.item_aparate, parent, false);
            viewHolder.codAparat = convertView.findViewById(R.id.tvCodAparatIndividual);
            viewHolder.seria = convertView.findViewById(R.id.tvSerieIndividual);
            viewHolder.locatia = convertView.findViewById(R.id.tvLocatiaIndividuala);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.codAparat.setText(aparat.getCodAparat());
        viewHolder.seria.setText(aparat.getSerie());
        viewHolder.locatia.setText(aparat.getLocatia());

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return apFilter;
    }

    /**
     * Caches a row's views once per inflated row, so rebinding a recycled row skips findViewById.
     */
    public class ViewHolder {

        TextView codAparat;
        TextView seria;
        TextView locatia;
        TextView localitatea;
    }

    /**
     * Removes null entries from the caller's list in place, then copies it into both lists, the
     * shown one and the full set. Passing null throws NullPointerException.
     */
    public void setData(ArrayList<RaportAparateModel> newData) {

        newData.removeAll(Collections.singleton(null));
        // newData must be a different list object from aparate. Otherwise clearing aparate first
        // would empty newData before it is copied.
        aparate.clear();
        aparate.addAll(newData);
        aparateFiltrate.clear();
        aparateFiltrate.addAll(newData);
        notifyDataSetChanged();
    }
}
