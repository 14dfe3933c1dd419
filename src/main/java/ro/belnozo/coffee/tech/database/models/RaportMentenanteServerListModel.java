/*
 * Carries the ten text fields of one record as a plain holder with no queries or database access.
 * Every value is stored and returned as given, with no parsing, trimming or null checks.
 */
package ro.belnozo.coffee.tech.database.models;

public class RaportMentenanteServerListModel {
    /**
     * All fields are String, including id and data_interventie, so any comparison or arithmetic on
     * them is left to the code that reads them.
     */
    private String id, data_interventie, ora_checkin, ora_checkout, locatia, localitate, tip_aparat, cod_aparat, serie, observatii;

    /**
     * All ten parameters are String, so swapping two arguments still compiles and silently stores
     * each value under the wrong field.
     */
    public RaportMentenanteServerListModel(String id, String data_interventie, String ora_checkin, String ora_checkout, String locatia, String localitate, String tip_aparat, String cod_aparat, String serie, String observatii) {
        this.id = id;
        this.data_interventie = data_interventie;
        this.ora_checkin = ora_checkin;
        this.ora_checkout = ora_checkout;
        this.locatia = locatia;
        this.localitate = localitate;
        this.tip_aparat = tip_aparat;
        this.cod_aparat = cod_aparat;
        this.serie = serie;
        this.observatii = observatii;
    }

    /**
     * Each getter returns exactly the value last given by the constructor or by its setter.
     * Setters accept null and replace the value without validation.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getData_interventie() {
        return data_interventie;
    }

    public void setData_interventie(String data_interventie) {
        this.data_interventie = data_interventie;
    }

    public String getOra_checkin() {
        return ora_checkin;
    }

    public void setOra_checkin(String ora_checkin) {
        this.ora_checkin = ora_checkin;
    }

    public String getOra_checkout() {
        return ora_checkout;
    }

    public void setOra_checkout(String ora_checkout) {
        this.ora_checkout = ora_checkout;
    }

    public String getLocatia() {
        return locatia;
    }

    public void setLocatia(String locatia) {
        this.locatia = locatia;
    }

    public String getLocalitate() {
        return localitate;
    }

    public void setLocalitate(String localitate) {
        this.localitate = localitate;
    }

    public String getTip_aparat() {
        return tip_aparat;
    }

    public void setTip_aparat(String tip_aparat) {
        this.tip_aparat = tip_aparat;
    }

    public String getCod_aparat() {
        return cod_aparat;
    }

    public void setCod_aparat(String cod_aparat) {
        this.cod_aparat = cod_aparat;
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public String getObservatii() {
        return observatii;
    }

    public void setObservatii(String observatii) {
        this.observatii = observatii;
    }
}
