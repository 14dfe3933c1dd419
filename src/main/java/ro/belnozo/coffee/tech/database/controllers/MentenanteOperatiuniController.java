/*
 * Reads and writes the mentenante_operatiuni table, where each row ties an operation code from
 * nomenclator to a record in mentenante_master and may carry a description. The statements match
 * those of the fiscal maintenance controller but aim at this table, chosen by the constructor
 * through numeTabela. Callers add rows from a model or from explicit values, test or count a
 * record's operations, change or remove one operation by record id and code, and export a record's
 * operations as a JSON array. Each method that touches the database opens the shared connection
 * through DatabaseManager and releases it with closeDatabase on normal return.
 */
package ro.belnozo.coffee.tech.database.controllers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.belnozo.coffee.tech.MainApplication;
import ro.belnozo.coffee.tech.database.DatabaseManager;
import ro.belnozo.coffee.tech.database.models.MentenanteOperatiuniModel;

public class MentenanteOperatiuniController extends NomenclatorController{

	/**
	 * The constructor sets the inherited numeTabela to "mentenante_operatiuni", so the statements
	 * here and the inherited delete() use this table.
	 */
	private String numeColId, numeColIdInregistrare, numeColCodOperatiune, numeColDescriere ;

   /**
    * The column names set here are the same strings create() uses, so renaming one changes the
    * schema and every query together.
    */
   public MentenanteOperatiuniController () {

    this.numeTabela = "mentenante_operatiuni";

    this.numeColId = "_id" ;
    this.numeColIdInregistrare = "id_inregistrare" ;
    this.numeColCodOperatiune = "cod_operatiune" ;
    this.numeColDescriere = "descriere" ;
	   
   }


    /**
     * Creaza tabela in baza de date
     *
     * @return sql statement, instructiune SQL pentru creare tabela in baza de date
     */
    public String create() {
       // IF NOT EXISTS lets this text be run again on a database that already has the table
       // without error; the method only builds the statement.
       String sql = "CREATE TABLE IF NOT EXISTS `" + this.numeTabela + "`("
               + "`" + this.numeColId + "` INTEGER PRIMARY KEY AUTOINCREMENT, "
               + "`" + this.numeColIdInregistrare + "` INTEGER , "
               + "`" + this.numeColCodOperatiune + "` TEXT NOT NULL, "
               + "`" + this.numeColDescriere + "` TEXT , "
               + "FOREIGN KEY (`" + this.numeColIdInregistrare + "`) REFERENCES `mentenante_master`(`_id`), "
               + "FOREIGN KEY (`" + this.numeColCodOperatiune + "`) REFERENCES `nomenclator`(`cod`) ON UPDATE CASCADE ON DELETE CASCADE"
               + ");";
        return sql;
    }

    /**
     *Inserare inregistrare in baza de date
     * */
    public int insert(MentenanteOperatiuniModel inregistrareMentenanta) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        ContentValues contentValues = new ContentValues();
        // _id is taken from the model rather than left to AUTOINCREMENT, so two models carrying
        // the same id cannot both be stored.
        contentValues.put(numeColId, inregistrareMentenanta.getID());
        contentValues.put(numeColIdInregistrare, inregistrareMentenanta.getId_inregistrare());
        contentValues.put(numeColCodOperatiune, inregistrareMentenanta.getCod_operatiune());
        contentValues.put(numeColDescriere, inregistrareMentenanta.getDescriere());


        // -1 is the failure marker: it is kept if insert never assigns, and SQLiteDatabase.insert
        // also returns -1 when the row is rejected.
        int inregistrareID = -1;
        db.beginTransaction();
        try {
            inregistrareID = (int) db.insert(this.numeTabela, null, contentValues);
            db.setTransactionSuccessful();


        } catch (SQLException exception) {
            throw new Error("Nu am putut insera datele în tabela " + this.numeTabela + " !");
        } finally {
            // Commits only when setTransactionSuccessful ran, otherwise rolls back; this also runs
            // while the Error from the catch propagates.
            db.endTransaction();
            // The confirmation toast needs a Looper thread, usually the main one, and is skipped
            // when no row id was obtained.
            if (inregistrareID != -1) {Toast.makeText(MainApplication.getContext(),"Înregistrare operațiun mentenanță inserată în baza de date locală ", Toast.LENGTH_SHORT).show();}
        }

        DatabaseManager.getInstance().closeDatabase();

        return inregistrareID;
    }


   /**
    * Daca exista o operatiune
    * */

   public boolean exist(int idInregistrare, String codOperatiune) {
       int recNo = 0;
       boolean exist = false;
       SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
       // Example: exist(12, "A1") counts rows with id_inregistrare 12 and cod_operatiune A1 and
       // returns true for any count of one or more, so duplicates still read as a single yes.
       String sql = "SELECT COUNT(" + numeColId + ") FROM " + numeTabela
               + " WHERE " + numeColIdInregistrare + "=" + idInregistrare + " AND " + numeColCodOperatiune + "=?"
               + "; ";
       Cursor c = db.rawQuery(sql, new String[]{String.valueOf(codOperatiune)});
       if (c != null && c.moveToFirst()) {
           recNo = c.getInt(0);
       }
       c.close();
       DatabaseManager.getInstance().closeDatabase();
       if (recNo > 0) {
           exist = true;
       }
       return exist;
   }
    /**
     *Returnează cel mai mare id din înregistrare.
     * Dacă tabela nu are nici o înregistrare returnează valoare 0
     * @return last_id, id cel mai mare din tabela
     */
	public int getLastId() {
        int recNo = 0 , last_id =0 ;

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		// An empty table stops after this count and reports 0; otherwise MAX(_id) is read, giving
		// 9 for ids 2, 5 and 9.
		String sqlRecNo = "SELECT COUNT(" + this.numeColId + ") FROM " + this.numeTabela + ";";
        Cursor crn = db.rawQuery(sqlRecNo, null);

        if(crn != null && crn.moveToFirst()) {
            recNo = crn.getInt(0);
        }
        crn.close();

        if(recNo > 0) {
            String sql = "SELECT MAX(" + this.numeColId + ") FROM " + this.numeTabela + ";";
            Cursor c = db.rawQuery(sql, null);

            if (c != null && c.moveToFirst()) {
                last_id = c.getInt(0);
            }
            c.close();
        }else{
            last_id = 0;
        }

        DatabaseManager.getInstance().closeDatabase();

		return last_id;
	}

    /**
     * Returneaza nuamrul de opeatiuni de mentenata dupa id-ul din baza de date
     * */
	public int getCountOperatiuniMentenanta(int idInregistrare){
        int recNo = 0 ;

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Because cod_operatiune cannot be NULL, this equals the number of operation rows for the
        // record, 0 when it has none.
        String sqlRecNo = "SELECT COUNT(" + this.numeColCodOperatiune + ") FROM " + this.numeTabela+ " WHERE " + this.numeColIdInregistrare + " =  "+ idInregistrare + ";";
        Cursor crn = db.rawQuery(sqlRecNo, null);

        if(crn != null && crn.moveToFirst()) {
            recNo = crn.getInt(0);
        }
        crn.close();

        DatabaseManager.getInstance().closeDatabase();

        return recNo;
    }

    /**
     * Inserare opeartie mentenate
     * */
    public void insertOperatiuneMentenanta(int id, int idMaster, String codOperatiune, String descriere){
        // The positional VALUES list follows the column order from create(): _id, id_inregistrare,
        // cod_operatiune, descriere.
        String sql = "INSERT INTO " + this.numeTabela  +" VALUES (?,?,?,?);";

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        SQLiteStatement statement = db.compileStatement(sql);

        db.beginTransaction();

        try{
            statement.clearBindings();
            // Ids are bound as text; a null code or description makes bindString throw
            // IllegalArgumentException, which escapes the SQLException catch while finally still
            // closes the statement.
            statement.bindString(1, String.valueOf(id));
            statement.bindString(2, String.valueOf(idMaster));
            statement.bindString(3, codOperatiune);
            statement.bindString(4, descriere);


            statement.executeInsert();

            db.setTransactionSuccessful();

        }catch (SQLException exception) {
            // A duplicate _id or a code rejected by an enforced foreign key lands here and is
            // rethrown as an Error after the rollback in finally.
            throw new Error("Nu am putut insera operațiunea de mentenanță: " + exception);
        } finally {
            db.endTransaction();
            statement.close();
        }

        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * Actualizare inregistrare Op Mentenanta
     * */
    public void updateOperatiuneMentenanata(int idMaster,String codOperatiune, String descriere){
        // Only descriere changes; placeholder 1 carries the new text, and 2 and 3 select the rows
        // by record id and code, all matching rows being updated.
        String sql ="UPDATE "+ this.numeTabela + " SET "
                + this.numeColDescriere +" =?  WHERE "
                + this.numeColIdInregistrare + " =? AND "
                + this.numeColCodOperatiune + " =? ;";

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        SQLiteStatement statement = db.compileStatement(sql);

        db.beginTransaction();

        try {
            statement.clearBindings();
            // The index numbers, not the call order, decide where each value goes, so these three
            // may be set in any sequence.
            statement.bindString(2, String.valueOf(idMaster));
            statement.bindString(3, codOperatiune);
            statement.bindString(1, descriere);

            statement.executeInsert();

            db.setTransactionSuccessful();
        } catch (SQLException exception) {
            throw new Error("Nu am putut actualiza operațiunea de mentenanță: " + exception);
        } finally {
            db.endTransaction();
            statement.close();
        }

        DatabaseManager.getInstance().closeDatabase();

    }
    public void deleteOperatiuneMentenanta(int idMaster, String codOperatiune){
        // Deletes all rows matching both record id (placeholder 1) and code (placeholder 2); when
        // nothing matches the statement succeeds with no effect.
        String sql = "DELETE FROM "+ this.numeTabela  + " WHERE "
                + this.numeColIdInregistrare + " = ?  AND "
                + this.numeColCodOperatiune + " = ? ;";

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        SQLiteStatement statement = db.compileStatement(sql);
        db.beginTransaction();

        try {

            statement.clearBindings();
            statement.bindString(2, codOperatiune);
            statement.bindString(1, String.valueOf(idMaster));

            statement.execute();
            db.setTransactionSuccessful();
        } catch (SQLException exception) {
            throw new Error("Nu am putut actualiza: " + exception);
        } finally {
            db.endTransaction();
            statement.close();
        }
        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * Returneaza operatiunile unei inregistrari ca JSON
     * */
    public JSONArray getJsonInregistrari(int idMaster){
        JSONArray arrayJsonInregistrari = new JSONArray();
        // Reads code and description for one record; the result order is not fixed because no
        // ORDER BY is given.
        String sql = "SELECT   " +  this.numeColCodOperatiune
                                + ",  "+ this.numeColDescriere
                                + " FROM "+ this.numeTabela
                                + " WHERE " + this.numeColIdInregistrare + " = " + idMaster
                                + ";";
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor c = db.rawQuery(sql, null);
        if(c != null && c.moveToFirst()) {
            do{
                try {
                    JSONObject objectJsonInregistrare = new JSONObject();

                    objectJsonInregistrare.put("cod_operatiune", c.getString(0));
                    // A null description removes the key through JSONObject.put, so such an entry
                    // carries only cod_operatiune.
                    objectJsonInregistrare.put("descriere", c.getString(1));


                    arrayJsonInregistrari.put(objectJsonInregistrare);

                } catch (JSONException e) {
                    // The faulty row is printed and left out while the loop goes on with the next
                    // one.
                    e.printStackTrace();
                }

            }while (c.moveToNext());

        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();

        // With no matching rows the returned array is empty rather than null.
        return arrayJsonInregistrari;
    }

	
	
}
