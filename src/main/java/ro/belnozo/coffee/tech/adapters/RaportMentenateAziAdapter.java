/*
 * Lists devices in rows showing code, series, location and a checkbox that is ticked when today's
 * record for that device has a check-out. setData loads both the shown list and the full set. The
 * filter matches device codes in the full set and writes the result into the shown list, the same
 * object ArrayAdapter reads. For each row, getView formats today's date, asks
 * MentenanteMasterController for the record id by device code and that date, then asks whether
 * that id has a check-out.
 */
package ro.belnozo.coffee.tech.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import ro.belnozo.coffee.tech.MainApplication;
import ro.belnozo.coffee.tech.R;
import ro.belnozo.coffee.tech.database.controllers.MentenanteMasterController;
import ro.belnozo.coffee.tech.database.models.RaportAparateModel;

public class RaportMentenateAziAdapter extends ArrayAdapter<RaportAparateModel> implements Filterable {

    /**
     * Filtering reads aparateFiltrate, the full set from setData, and shows each result in aparate,
     * the list given to the constructor, which getItem and getView show. The next filtering starts
     * again from the full set.
     */
    private Filter apFilter = new Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            ArrayList<RaportAparateModel> listaFiltrata= new ArrayList<>();
            // A null or empty constraint returns the whole set.
            if (constraint == null || constraint.length() == 0){
                listaFiltrata.addAll(aparateFiltrate);
            }else{
                // Lowercased and trimmed, so "AB " becomes "ab" and matches codes such as "xab3"
                // or "AB7" by case-insensitive substring.
                String filtruPattern = constraint.toString().toLowerCase().trim();
                for(RaportAparateModel item : aparateFiltrate){
                    // Every code must be non-null, or toLowerCase throws NullPointerException.
                    if(item.getCodAparat().toLowerCase().contains(filtruPattern)){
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

            aparate.clear();
            // performFiltering always stores an ArrayList in values, so this cast holds.
            aparate.addAll((ArrayList<RaportAparateModel> ) results.values);
            notifyDataSetChanged();

        }
    };



    private ArrayList<RaportAparateModel> aparate = new ArrayList<>();
    /**
     * Filled only by setData, so until then filtering returns an empty list.
     */
    private ArrayList<RaportAparateModel> aparateFiltrate = new ArrayList<>();

    public RaportMentenateAziAdapter(Context context, ArrayList<RaportAparateModel> aparateLocatii) {
        super(MainApplication.getContext(), R.layout.item_mentenante_azi, aparateLocatii);
        // aparate becomes the caller's list, the one ArrayAdapter reads, so filter results written
        // here are what the ListView shows.
        aparate = aparateLocatii;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RaportAparateModel aparat = getItem(position);
        // A new controller is created on every getView call, including for recycled rows.
        MentenanteMasterController mentenanteMasterController = new MentenanteMasterController();
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(MainApplication.getContext()).inflate(R.layout.item_mentenante_azi, parent, false);
            viewHolder.mentenantaValidata = convertView.findViewById(R.id.checkMentenantaValidata);
            viewHolder.codAparat = convertView.findViewById(R.id.tvCodAparatMentenantaAzi);
            viewHolder.seria = convertView.findViewById(R.id.tvSerieMentenantaAzi);
            viewHolder.locatia = convertView.findViewById(R.id.tvLocatiaMentenantaAzi);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.codAparat.setText(aparat.getCodAparat());
        viewHolder.seria.setText(aparat.getSerie());
        viewHolder.locatia.setText(aparat.getLocatia());
        // Today's date in the device's default time zone, as a four-digit year, month and day
        // joined by hyphens. This is the form passed to getIdInregistrare.
        SimpleDateFormat dateNow = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = dateNow.format(new Date());
        int idInregistrare = mentenanteMasterController.getIdInregistrare(aparat.getCodAparat(), currentDate);
        // Both branches set the checkbox, so a recycled row never keeps the previous device's
        // state.
        if(mentenanteMasterController.existCheckOut(idInregistrare)) {
            viewHolder.mentenantaValidata.setChecked(true);
        }else viewHolder.mentenantaValidata.setChecked(false);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return apFilter;
    }

    public class ViewHolder {

        TextView codAparat;
        TextView seria;
        TextView locatia;
        TextView localitatea;
        TextView ora;
        CheckBox mentenantaValidata;
    }

    /**
     * Removes null entries from newData in place, then copies it into both the shown list and the
     * full set. newData must not be the shown list itself, since clearing aparate first would
     * empty it before the copy.
     */
    public void setData(ArrayList<RaportAparateModel> newData) {

        newData.removeAll(Collections.singleton(null));
        aparate.clear();
        aparate.addAll(newData);
        aparateFiltrate.clear();
        aparateFiltrate.addAll(newData);

        notifyDataSetChanged();
    }
}
