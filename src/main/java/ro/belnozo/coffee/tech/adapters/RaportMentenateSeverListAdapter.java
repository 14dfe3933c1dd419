/*
 * Binds maintenance report records to rows of a list and narrows them by a substring of the
 * machine code. setData stores each non-null record twice: once in a shown list that getCount,
 * getItem and getView read, and once in a full list that the filter searches. Each filter run
 * builds a new list from the full list, and publishResults copies it into the shown list, so
 * narrowing never loses records. getView fills ten text fields of a row from the record at that
 * position and reuses a recycled row's cached views.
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
import ro.belnozo.coffee.tech.database.models.RaportMentenanteServerListModel;

/**
 * Row list adapter for server maintenance reports, filterable by the cod_aparat field. The rows
 * show lista, which setData and the filter fill; the list passed to the constructor is not shown.
 */
public class RaportMentenateSeverListAdapter extends ArrayAdapter<RaportMentenanteServerListModel>  implements Filterable {


    /**
     * Created once with the adapter and returned by every getFilter call, so all filtering goes
     * through this one instance. It reads listaFiltrata and writes lista of the enclosing adapter.
     */
    private Filter apFilter =
            new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    ArrayList<RaportMentenanteServerListModel> listaF = new ArrayList<>();

                    // A null or empty constraint resets the view, since the result is a copy of
                    // every record last passed to setData.
                    if(constraint==null || constraint.length()==0){
                        listaF.addAll(listaFiltrata);

                    }else{
                        // Only the pattern is trimmed, and both sides are lowercased, so this is a
                        // case-insensitive substring test; for example " AB12 " becomes "ab12" and
                        // keeps a record whose code is "XAB123".
                        String filtruPattern = constraint.toString().toLowerCase().trim();

                        for (RaportMentenanteServerListModel raportMentenanteServerListModel:listaFiltrata
                             ) {
                            Log.d("codAparatFiltru:",raportMentenanteServerListModel.getCod_aparat());
                            // Each record's cod_aparat must be non-null, since it is lowercased
                            // before the contains test; matches keep their order from
                            // listaFiltrata.
                            if(raportMentenanteServerListModel.getCod_aparat().toLowerCase().contains(filtruPattern)){
                                Toast.makeText(MainApplication.getContext(),"Filtrare cod aparat "+raportMentenanteServerListModel.getCod_aparat(),Toast.LENGTH_LONG).show();
                                Log.d("Element filtru:",raportMentenanteServerListModel.getCod_aparat());
                                listaF.add(raportMentenanteServerListModel);
                            }


                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = listaF;
                    return  results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {

                    // Only the shown list is replaced by the result; listaFiltrata keeps the set
                    // from setData, so the next filter searches all of it again.
                    lista.clear();
                    lista.addAll((ArrayList<RaportMentenanteServerListModel>)results.values);
                    notifyDataSetChanged();

                }
            };

    /**
     * The context argument is not used. The base adapter gets the application context and this
     * list, but getCount and getItem read lista instead, so no rows appear until setData runs.
     */
    public RaportMentenateSeverListAdapter(Context context, ArrayList<RaportMentenanteServerListModel> listaServer) {
        super(MainApplication.getContext(), R.layout.item_mentenante_server_lista,listaServer);
    }

        /**
         * Both lists start empty and are only cleared and refilled in place, never replaced, so
         * the filter's references to them stay current.
         */
        private ArrayList<RaportMentenanteServerListModel> lista = new ArrayList<>();
        private ArrayList<RaportMentenanteServerListModel> listaFiltrata = new ArrayList<>();

    @Override
    public int getCount() {
        // Counts lista rather than the base adapter's list, so a filter that matches nothing
        // yields zero rows.
        return lista.size();
    }

    @Override
    public RaportMentenanteServerListModel getItem(int position) {
        return lista.get(position);
    }

    @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            RaportMentenanteServerListModel mentenanta = getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view
            ViewHolder viewHolder ; // view lookup cache stored in tag

            // Only a freshly inflated row does the ten findViewById lookups; its holder goes into
            // the tag, so a recycled row reads it back instead.
            if (convertView == null) {

                viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(MainApplication.getContext());
                // Passing parent with attachToRoot false gives the row layout params from the
                // list, while the list itself adds the row.
                convertView = inflater.inflate(R.layout.item_mentenante_server_lista, parent, false);

                viewHolder.idMentenaneServer = convertView.findViewById(R.id.tvIdMentenantaServerList);
                viewHolder.dataInterventie = convertView.findViewById(R.id.tvDataServerList);
                viewHolder.oraCheckIn = convertView.findViewById(R.id.tvCheckInServerList);
                viewHolder.oraCheckOut = convertView.findViewById(R.id.tvCheckOutServerList);
                viewHolder.locatia = convertView.findViewById(R.id.tvLocatiaServerList);
                viewHolder.localitatea = convertView.findViewById(R.id.tvLocalitateaServerList);
                viewHolder.tipAparat = convertView.findViewById(R.id.tvTipAparatServerList);
                viewHolder.codAparat = convertView.findViewById(R.id.tvCodAparatServerList);
                viewHolder.seria = convertView.findViewById(R.id.tvSerieServerList);
                viewHolder.observatii = convertView.findViewById(R.id.tvObservatiiServerList);

                Log.d("LAda", "DA");
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Every field is set on each call, because a recycled row still holds the texts of the
            // record it showed before.
            viewHolder.idMentenaneServer.setText(mentenanta.getId());
            viewHolder.dataInterventie.setText(mentenanta.getData_interventie());
            viewHolder.oraCheckIn.setText(mentenanta.getOra_checkin());
            viewHolder.oraCheckOut.setText(mentenanta.getOra_checkout());
            viewHolder.locatia.setText(mentenanta.getLocatia());
            viewHolder.localitatea.setText(mentenanta.getLocalitate());
            viewHolder.tipAparat.setText(mentenanta.getTip_aparat());
            viewHolder.codAparat.setText(mentenanta.getCod_aparat());
            viewHolder.seria.setText(mentenanta.getSerie());
            viewHolder.observatii.setText(mentenanta.getObservatii());

            return convertView;
        }
    /**
     * caute textul introdus in adapter
     */
    @Override
    public Filter getFilter() {
        return apFilter;
    }

    /**
     * contine obiectele din fiecare celula
     */
    public class ViewHolder{

        TextView idMentenaneServer;
        TextView dataInterventie;
        TextView oraCheckIn;
        TextView oraCheckOut;
        TextView locatia;
        TextView localitatea;
        TextView tipAparat;
        TextView codAparat;
        TextView seria;
        TextView observatii;
    }

    /**
     * Drops null entries from the caller's own list first, then copies what is left into both
     * lists; for example [a, null, b] leaves the caller with [a, b] and a count of 2. Any earlier
     * filter is undone, because lista now holds everything.
     */
    public void setData(ArrayList<RaportMentenanteServerListModel> newData)
    {
        newData.removeAll(Collections.singleton(null));
        lista.clear();
        lista.addAll(newData);

        listaFiltrata.clear();
        listaFiltrata.addAll(newData);


        notifyDataSetChanged();
    }
}
