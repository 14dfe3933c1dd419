/*
 * Lists sync records with their local id, machine code, date and server id, and colours each row
 * by whether the record has a server id. For each row, getView fills the four texts, parses the
 * local id back from the row, and asks MentenanteMasterController.getIdServer about that id. A
 * positive answer paints three of the texts green; anything else paints them red.
 */
package ro.belnozo.coffee.tech.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ro.belnozo.coffee.tech.MainApplication;
import ro.belnozo.coffee.tech.R;
import ro.belnozo.coffee.tech.database.controllers.MentenanteMasterController;
import ro.belnozo.coffee.tech.database.models.RaportSyncInregistrariModel;

public class RaportSyncInregistrariAdapter extends ArrayAdapter<RaportSyncInregistrariModel>{

    /**
     * The context argument is not used; getItem reads rows from the list given here.
     */
    public RaportSyncInregistrariAdapter(Context context, ArrayList<RaportSyncInregistrariModel> inregistrari) {
        super(MainApplication.getContext(), R.layout.item_sync_inregistrari,inregistrari);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        RaportSyncInregistrariModel inregistrare = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder ; // view lookup cache stored in tag

        // A new row is inflated and its four text views are cached in the tag; a recycled row
        // reuses them.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(MainApplication.getContext());
            convertView = inflater.inflate(R.layout.item_sync_inregistrari, parent, false);


            viewHolder.idInregistrare=convertView.findViewById(R.id.tvSyncIdInregistrare);
            viewHolder.codAparat=convertView.findViewById(R.id.tvSyncCodAparat);
            viewHolder.dataInregistrare=convertView.findViewById(R.id.tvSyncDataInregistrare);

            viewHolder.idServer=convertView.findViewById(R.id.tvSyncIdServer);


            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        viewHolder.idInregistrare.setText(inregistrare.getIdInregistrare());
        viewHolder.codAparat.setText(inregistrare.getCodAparat());
        viewHolder.dataInregistrare.setText(inregistrare.getDataInregistrare());
        viewHolder.idServer.setText(inregistrare.getIdServer());

        //cautam id inregistrare


        MentenanteMasterController mentenanteMasterController = new MentenanteMasterController();
        // The id is read back from the text just set, so that text must parse as an int or
        // Integer.valueOf throws. A new controller is made and queried on every bind.
        int id_inregistrare = Integer.valueOf(((TextView)convertView.findViewById(R.id.tvSyncIdInregistrare)).getText().toString());
        int idServer = mentenanteMasterController.getIdServer(id_inregistrare);

        // Colour is set in both branches, because a recycled row keeps the colour of the record it
        // showed before; for example a server id of 7 paints green, while 0 or -1 paints red. The
        // local id text is never recoloured.
        if(idServer >0){
            viewHolder.codAparat.setTextColor(Color.GREEN);
            viewHolder.dataInregistrare.setTextColor(Color.GREEN);
            viewHolder.idServer.setTextColor(Color.GREEN);
        }else{
            viewHolder.codAparat.setTextColor(Color.RED);
            viewHolder.dataInregistrare.setTextColor(Color.RED);
            viewHolder.idServer.setTextColor(Color.RED);
        }

        return convertView;
    }

    public class ViewHolder{

        TextView idInregistrare;
        TextView codAparat;
        TextView dataInregistrare;
        TextView idServer;

    }

}
