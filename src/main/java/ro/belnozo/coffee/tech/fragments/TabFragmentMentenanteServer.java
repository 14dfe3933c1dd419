/*
 * Downloads the maintenance jobs recorded on the server for the current technician and shows them
 * with a search box that filters by device code. onCreateView wires the adapter to
 * mentenanteOriginale and starts one POST request built from values stored in
 * ParametriiController. On response, each JSON record is flattened into a string map, turned into
 * a model and appended to mentenanteOriginale, and mentenante becomes a copy of it. Each search
 * callback rebuilds mentenante from mentenanteOriginale and hands it to the adapter, so filtering
 * never changes the originals.
 */
package ro.belnozo.coffee.tech.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.belnozo.coffee.tech.MainApplication;
import ro.belnozo.coffee.tech.R;
import ro.belnozo.coffee.tech.adapters.RaportMentenateSeverListAdapter;
import ro.belnozo.coffee.tech.database.controllers.ParametriiController;
import ro.belnozo.coffee.tech.database.models.RaportMentenanteServerListModel;

public class TabFragmentMentenanteServer extends Fragment {
    private SearchView searchMentenante;

    /**
     * mentenante holds the rows currently shown after filtering, while mentenanteOriginale holds
     * every row from the server and is what each filter pass reads.
     */
    private ArrayList<RaportMentenanteServerListModel> mentenante;
    private ListView mentenanteServerList;
    private ArrayList<RaportMentenanteServerListModel> mentenanteDePopulat;
    private RaportMentenateSeverListAdapter raportMentenanteServer;

    private ArrayList<RaportMentenanteServerListModel> mentenanteOriginale;
    /**
     * Holds the latest response body wrapped as a JSON object, rewritten on every response.
     */
    private String jsonAsString;

    public static TabFragmentMentenanteServer newInstance() {
        TabFragmentMentenanteServer fragment = new TabFragmentMentenanteServer();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewMentenanteServer = inflater.inflate(R.layout.fragment_tab_mentenante_server, container, false);
        searchMentenante = viewMentenanteServer.findViewById(R.id.searchMentenantaServer);

        //construiesc lista de date pentru adapter
        mentenanteOriginale = new ArrayList<>();
        // The adapter starts over the still-empty originals list; rows appear only after the
        // server response fills it.
        raportMentenanteServer = new RaportMentenateSeverListAdapter(MainApplication.getContext(), mentenanteOriginale);
        mentenanteServerList = viewMentenanteServer.findViewById(R.id.listMentenanteServer);
        mentenanteServerList.setAdapter(raportMentenanteServer);
        // The request is asynchronous, so the view is returned before any data arrives, and a
        // search typed before then finds an empty list.
        getFromServer();

        searchMentenante.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Utilizatorul a apăsat pe butonul de căutare
                filterMentenante(query);
                // Returning false from both callbacks lets SearchView carry out its own default
                // handling after the filter has run.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Utilizatorul a modificat textul din căutare, filtrăm lista în timp real
                filterMentenante(newText);
                return false;
            }
        });
        return viewMentenanteServer;
    }

    // citeste de pe server lista de mentenante (json) si populeaza lista afisata
    private void getFromServer() {
        ParametriiController parametrii = new ParametriiController();
        String url = parametrii.getValoare("url");
        String client = parametrii.getValoare("cod_client");
        String versiune_api = parametrii.getValoare("versiune_api");
        String tehnician = parametrii.getValoare("id_tehnician");
        // mentenante is set to an empty list before the request, so filterMentenante can clear and
        // fill it while the response is still pending.
        mentenante = new ArrayList<>();

        // The resulting form is
        // url/versiune_api/JSON.obj.php?client=...&sector=...&tabela=mentenante&actiune=list. The
        // stored values are joined in as they are.
        url = url + "/" + versiune_api + "/JSON.obj.php?client=" + client + "&sector=" + tehnician + "&tabela=mentenante" + "&actiune=list";
        // Logs the full request URL, which includes the client code and technician id.
        Log.d("URLMentenanteServer", url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The body is expected to be a bare JSON array; wrapping it as the value
                        // of the key mentenante lets JSONObject parse it, since org.json accepts
                        // the unquoted key.
                        jsonAsString = "{mentenante:" + response + "}";
                        try {
                            JSONObject obj = new JSONObject(jsonAsString);
                            JSONArray jsonArray = obj.getJSONArray("mentenante");
                            ArrayList<HashMap<String, String>> listaMentenanteServer = new ArrayList<HashMap<String, String>>();
                            // Each element needs all ten fields, with id as a number; a missing
                            // field throws JSONException, which skips the rest of the parsing and
                            // only logs the error, leaving mentenanteOriginale unchanged.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject objRec = jsonArray.getJSONObject(i);
                                HashMap<String, String> record = new HashMap<String, String>();

                                // id is read as an int and stored as its decimal string, e.g. 157
                                // becomes "157".
                                record.put("id", String.valueOf(objRec.getInt("id")));
                                record.put("data_interventie", objRec.getString("data_interventie"));
                                record.put("ora_checkin", objRec.getString("ora_checkin"));
                                record.put("ora_checkout", objRec.getString("ora_checkout"));
                                record.put("locatia", objRec.getString("locatia"));
                                record.put("localitate", objRec.getString("localitate"));
                                record.put("tip_aparat", objRec.getString("tip_aparat"));
                                record.put("cod_aparat", objRec.getString("cod_aparat"));
                                record.put("serie", objRec.getString("serie"));
                                record.put("observatii", objRec.getString("observatii"));

                                Log.d("record: ", record.toString());
                                //adaug record
                                listaMentenanteServer.add(record);
                            }

                            Log.d("mentenanteServerList", listaMentenanteServer.toString());

                            // The originals are filled first, then handed to the adapter. Only
                            // after that is mentenante copied from the full list.
                            updateList(listaMentenanteServer);
                            raportMentenanteServer.setData(mentenanteOriginale);
                            // mentenante is a separate copy, so a later filter pass that clears it
                            // never empties mentenanteOriginale.
                            mentenante = new ArrayList<>(mentenanteOriginale);
                        } catch (JSONException e) {
                            Log.d("ErrVolleyM", e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        Toast.makeText(MainApplication.getContext(), "Eroare afisare lista mentenanțe efectuate de pe Server", Toast.LENGTH_LONG).show();
                    }
                }
        );
        // Ten-second timeout for each try, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new request queue is created on every call, stopped once its request has finished.
        RequestQueue requestQueue = Volley.newRequestQueue(MainApplication.getContext());
        // The listener is registered before the request is added, so the finish event of this
        // request is seen.
        requestQueue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {requestQueue.stop();}
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Appends one model per map to mentenanteOriginale without clearing it first, so a second call
     * would add to the rows already there. The catch covers Error only, so exceptions thrown in
     * the loop reach the caller.
     */
    private void updateList(ArrayList<HashMap<String, String>> list) {
        try {
            for (int i = 0; i < list.size(); i++) {
                HashMap<String, String> mentenanta = list.get(i);
                Log.d("idMS", mentenanta.get("locatia"));
                RaportMentenanteServerListModel mentTmp = new RaportMentenanteServerListModel(
                        mentenanta.get("id"),
                        mentenanta.get("data_interventie"),
                        mentenanta.get("ora_checkin"),
                        mentenanta.get("ora_checkout"),
                        mentenanta.get("locatia"),
                        mentenanta.get("localitate"),
                        mentenanta.get("tip_aparat"),
                        mentenanta.get("cod_aparat"),
                        mentenanta.get("serie"),
                        mentenanta.get("observatii")
                );
                Log.d("mentTMP",mentTmp.getLocatia());
                mentenanteOriginale.add(mentTmp);
            }
        } catch (Error err) {
            Log.d("errUpServ:", err.toString());
        }
    }

    private void filterMentenante(String query) {
        // A null query leaves the list and the adapter untouched.
        if (query == null) return;

        // Matching ignores case and surrounding spaces: a query of " AB1 " becomes "ab1" and
        // matches the device codes "xab12" and "AB1-07".
        String filter = query.toLowerCase().trim();
        // mentenante is cleared before every pass, so results never pile up across keystrokes.
        mentenante.clear();

        // Dacă lista originală este null/empty, doar se reîmprospătează adapterul
        if (mentenanteOriginale == null || mentenanteOriginale.isEmpty()) {
            raportMentenanteServer.notifyDataSetChanged();
            return;
        }

        // An empty filter after trimming shows every original row again.
        if (filter.isEmpty()) {
            mentenante.addAll(mentenanteOriginale);
        } else {
            // Only the device code is compared; a null code counts as an empty string, which never
            // contains a non-empty filter, so such rows stay hidden while a filter is active.
            for (RaportMentenanteServerListModel item : mentenanteOriginale) {
                // Verificare NULL pe codul aparatului
                String codAparat = item.getCod_aparat() != null ? item.getCod_aparat().toLowerCase() : "";
                //  filtrarea doar după codAparat, dar cu verificări NULL
                if (codAparat.contains(filter)) {
                    mentenante.add(item);
                }
            }
        }

        Log.d("FilteredListSize", "Elemente găsite: " + mentenante.size());
        if (!mentenante.isEmpty()) {
            Log.d("Filtru", "Ultimul element găsit: " + mentenante.get(mentenante.size() - 1).getLocatia());
        }
        // Actualizează adapterul cu lista filtrată
        raportMentenanteServer.setData(mentenante);

        // The adapter is given the filtered list and redrawn; a toast reports when nothing
        // matches, otherwise the list is made visible.
        raportMentenanteServer.notifyDataSetChanged();
        // Feedback utilizator
        if (mentenante.isEmpty()) {
            Toast.makeText(getContext(), "Nu s-au găsit rezultate", Toast.LENGTH_SHORT).show();
        } else {
            mentenanteServerList.setVisibility(View.VISIBLE); // Facem vizibilă ListView-ul dacă are conținut
        }
    }

    private void filterMentenante_old_cu_erori_la_lista_goala(String query) {
        String filter = query.toLowerCase().trim();
        mentenante.clear();

        if (filter.isEmpty()) {
            // Dacă nu s-a introdus text, afișează toate rapoartele
            mentenante.addAll(mentenanteOriginale);
        } else {
            // Filtrare după codul aparatului
            for (RaportMentenanteServerListModel item : mentenanteOriginale) {
                String codAparat = item.getCod_aparat().toLowerCase();
                String serie = item.getSerie().toLowerCase();
                String client = item.getLocatia().toLowerCase();
                String locatie = item.getLocalitate().toLowerCase();

                // Verificare dacă codul aparatului conține textul căutat
                boolean match = codAparat.contains(filter) ;

                if (match) {
                    mentenante.add(item);
                }
            }
        }
        Log.d("FilteredListSize", String.valueOf(mentenante.size()));

        // Actualizează adapterul
        raportMentenanteServer.setData(mentenante);
        raportMentenanteServer.notifyDataSetChanged();

        // Dacă nu s-au găsit rezultate
        if (mentenante.isEmpty()) {
            Toast.makeText(getContext(), "Nu s-au găsit rezultate", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), "S-au găsit " + String.valueOf(mentenante.size()) + " rezultate", Toast.LENGTH_SHORT).show();
            mentenanteServerList.setVisibility(View.VISIBLE); // Facem vizibilă ListView-ul dacă are conținut

        }
    }
}
