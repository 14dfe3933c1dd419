package ro.belnozo.coffee.tech.database.controllers;

/**
 * Maps a table name and an action name to the matching controller. The constructor does all the
 * work: it stores the CREATE and DROP text and, for a recognised action, runs that action at once.
 * getSql only returns stored text.
 */
public class ControllerFactory {

    private String tabela ;
    private String metoda ;
    private String sql    ;
    private String sqlCreate  ;
    private String sqlDrop    ;
    private String sqlDelete  ;

    // Constructor
    public ControllerFactory(String tabelaCurenta, String metodaCurenta) {

        this.tabela = tabelaCurenta;
        this.metoda = metodaCurenta;

        // Se alege controller-ul potrivit în funcţie de numele tabelei
        switch(this.tabela)  {

            case "parametrii":

                ParametriiController parametriiController = new ParametriiController();

                // Se preiau comenzile sql de creare şi distrugere a tabelei respective
                this.sqlCreate = parametriiController.create();
                this.sqlDrop = parametriiController.drop();

                // În funcţie de metoda solicitată se va apela una dintre metodele controllerului
                if ("delete".equals(metoda)) {parametriiController.delete();}
                else if ("insertDataFromAssets".equals(metoda)) { parametriiController.insertDataFromAssets();}
                else if ("insertDataFromServer".equals(metoda)) { parametriiController.insertDataFromServer();}

                break;

            case "nomenclator":

                NomenclatorController nomenclatorController = new NomenclatorController();

                // Se preiau comenzile sql de creare şi distrugere a tabelei respective
                this.sqlCreate = nomenclatorController.create();
                this.sqlDrop = nomenclatorController.drop();

                // În funcţie de metoda solicitată se va apela una dintre metodele controllerului
                if ("delete".equals(metoda)) {nomenclatorController.delete();}
                else if ("insertDataFromAssets".equals(metoda)) { nomenclatorController.insertDataFromAssets();}
                else if ("getFromServer".equals(metoda)) { nomenclatorController.getFromServer();}

                break;



            case "mentenante_master":

                MentenanteMasterController mentenanteMasterController = new MentenanteMasterController();

                // Se preiau comenzile sql de creare şi distrugere a tabelei respective
                this.sqlCreate = mentenanteMasterController.create();
                this.sqlDrop = mentenanteMasterController.drop();

                // În funcţie de metoda solicitată se va apela una dintre metodele controllerului
                if ("delete".equals(metoda)) {mentenanteMasterController.delete();}
                else if ("insertDataFromAssets".equals(metoda)) { mentenanteMasterController.insertDataFromAssets();}
                else if ("insertDataFromServer".equals(metoda)) { mentenanteMasterController.insertDataFromServer();}

                break;

            case "mentenante_contoare":

                MentenanteContoareController mentenanteContoareController = new MentenanteContoareController();

                // Se preiau comenzile sql de creare şi distrugere a tabelei respective
                this.sqlCreate = MentenanteContoareController.createTable();
                // This table takes its CREATE text from a static method and supports only the
                // "delete" action.
                this.sqlDrop = mentenanteContoareController.drop();

                // În funcţie de metoda solicitată se va apela una dintre metodele controllerului
                if ("delete".equals(metoda)) {mentenanteContoareController.delete();}

                break;

            case "mentenante_fiscale":

                MentenanteFiscaleController mentenanteFiscaleController = new MentenanteFiscaleController();

                // Se preiau comenzile sql de creare şi distrugere a tabelei respective
                this.sqlCreate = mentenanteFiscaleController.create();
                this.sqlDrop = mentenanteFiscaleController.drop();

                // În funcţie de metoda solicitată se va apela una dintre metodele controllerului
                if ("delete".equals(metoda)) {mentenanteFiscaleController.delete();}
                else if ("insertDataFromAssets".equals(metoda)) { mentenanteFiscaleController.insertDataFromAssets();}
                else if ("insertDataFromServer".equals(metoda)) { mentenanteFiscaleController.insertDataFromServer();}

                break;

            case "mentenante_operatiuni":
                MentenanteOperatiuniController mentenanteOperatiuniController = new MentenanteOperatiuniController();

                // Se preiau comenzile sql de creare şi distrugere a tabelei respective
                this.sqlCreate = mentenanteOperatiuniController.create();
                this.sqlDrop = mentenanteOperatiuniController.drop();

                // În funcţie de metoda solicitată se va apela una dintre metodele controllerului
                if ("delete".equals(metoda)) {mentenanteOperatiuniController.delete();}
                else if ("insertDataFromAssets".equals(metoda)) { mentenanteOperatiuniController.insertDataFromAssets();}
                else if ("insertDataFromServer".equals(metoda)) { mentenanteOperatiuniController.insertDataFromServer();}

                break;
            case "mentenante_selectii":
                MentenanteSelectiiController mentenanteSelectiiController = new MentenanteSelectiiController();

                // Se preiau comenzile sql de creare şi distrugere a tabelei respective
                this.sqlCreate = mentenanteSelectiiController.create();
                this.sqlDrop = mentenanteSelectiiController.drop();

                // În funcţie de metoda solicitată se va apela una dintre metodele controllerului
                if ("delete".equals(metoda)) {mentenanteSelectiiController.delete();}
                else if ("insertDataFromAssets".equals(metoda)) { mentenanteSelectiiController.insertDataFromAssets();}
                else if ("insertDataFromServer".equals(metoda)) { mentenanteSelectiiController.insertDataFromServer();}

                break;

            case "aparate":

                AparateController aparateController = new AparateController();

                // Se preiau comenzile sql de creare şi distrugere a tabelei respective
                this.sqlCreate = aparateController.create();
                this.sqlDrop = aparateController.drop();

                // În funcţie de metoda solicitată se va apela una dintre metodele controllerului
                if ("delete".equals(metoda)) {aparateController.delete();}
                else if ("insertDataFromAssets".equals(metoda)) { aparateController.insertDataFromAssets();}
                else if ("getFromServer".equals(metoda)) { aparateController.getFromServer();}

                break;

            // For an unknown table nothing runs and both texts are empty, so getSql returns "" for
            // any action.
            default:
                this.sqlCreate = "";
                this.sqlDrop = "";
                break;
        }
    }

    // Se returneaza comanda SQL în funcţie de argumentul specificat
    public String getSql(){
        // Only "create" and "drop" yield SQL. Every other action, including those already run in
        // the constructor, yields "".
        switch(this.metoda)  {

            case "create":

                this.sql = this.sqlCreate;
                break;

            case "drop":

                this.sql = this.sqlDrop;
                break;

            default:

                this.sql = "";
                break;
        }

        return this.sql;
    }
}
