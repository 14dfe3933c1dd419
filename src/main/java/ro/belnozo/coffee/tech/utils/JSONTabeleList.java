package ro.belnozo.coffee.tech.utils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The local tables, parents before children: DatabaseHelper creates them in this order and the
 * Sync delete buttons walk it in reverse.
 */
public class JSONTabeleList {

    // Toate tabelele bazei de date locale
    public static ArrayList<String> getList() {
        return new ArrayList<String>(Arrays.asList("parametrii", "nomenclator", "aparate",
                "mentenante_master", "mentenante_contoare", "mentenante_selectii",
                "mentenante_fiscale", "mentenante_operatiuni"));
    }

    // Tabelele de sistem, încărcate din assets şi păstrate la ştergerea datelor
    public static ArrayList<String> getSistemList() {
        return new ArrayList<String>(Arrays.asList("parametrii"));
    }

    // Înregistrările create local şi trimise pe server
    public static ArrayList<String> getServerList() {
        return new ArrayList<String>(Arrays.asList("mentenante_master", "mentenante_contoare",
                "mentenante_selectii", "mentenante_fiscale", "mentenante_operatiuni"));
    }
}
