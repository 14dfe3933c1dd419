/*
 * Builds and runs the SQLite statements for the mentenante_fiscale table, whose rows link an
 * operation code from nomenclator to a record in mentenante_master and may carry a description.
 * Every method that reaches the database opens it through the shared DatabaseManager, runs a query
 * or a transaction-wrapped write, then calls closeDatabase before returning normally. Updates,
 * deletes and lookups find rows by the pair of record id and operation code, while getLastId and
 * the explicit-id insert let callers choose _id values themselves. The table name is held in the
 * inherited numeTabela field, and the column-name fields set in the constructor feed every
 * statement.
 */
package ro.belnozo.coffee.tech.database.controllers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.belnozo.coffee.tech.MainApplication;
import ro.belnozo.coffee.tech.database.DatabaseManager;
import ro.belnozo.coffee.tech.database.models.MentenanteOperatiuniModel;

 public class MentenanteFiscaleController extends NomenclatorController  {
    /**
     * Column names, fixed by the constructor; create() declares the columns in this order, and
     * insertMentenantaFiscala depends on that order because its INSERT gives no column list.
     */
    private String numeColId, numeColIdInregistrare, numeColCodOperatiune, numeColDescriere ;

   public MentenanteFiscaleController () {

    // Replaces the inherited numeTabela, so create() and every statement below target
    // mentenante_fiscale.
    this.numeTabela = "mentenante_fiscale";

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
       // Both foreign keys act only when SQLite foreign-key enforcement is on; with it, deleting
       // or renaming a nomenclator cod deletes or updates the matching rows here, while the
       // mentenante_master reference has no cascade action.
       String sql = "CREATE TABLE IF NOT EXISTS `" + this.numeTabela + "`("
               + "`" + this.numeColId + "` INTEGER PRIMARY KEY AUTOINCREMENT, "
               + "`" + this.numeColIdInregistrare + "` INTEGER , "
               + "`" + this.numeColCodOperatiune + "` TEXT NOT NULL, "
               + "`" + this.numeColDescriere + "` TEXT , "
               + "FOREIGN KEY (`" + this.numeColIdInregistrare + "`) REFERENCES `mentenante_master`(`_id`), "
               + "FOREIGN KEY (`" + this.numeColCodOperatiune + "`) REFERENCES `nomenclator`(`cod`) ON UPDATE CASCADE ON DELETE CASCADE"
               + ");";
        // Only the SQL text is returned; nothing is executed here, so the caller must run it.
        return sql;
    }

    /**
     *Inserare inregistrare in baza de date
     * */
    public int insert(MentenanteOperatiuniModel inregistrareMentenanta) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        ContentValues contentValues = new ContentValues();
        // The model's own id goes into _id, so the caller picks the key; an id already in the
        // table makes the row fail the primary-key constraint.
        contentValues.put(numeColId, inregistrareMentenanta.getID());
        contentValues.put(numeColIdInregistrare, inregistrareMentenanta.getId_inregistrare());
        contentValues.put(numeColCodOperatiune, inregistrareMentenanta.getCod_operatiune());
        contentValues.put(numeColDescriere, inregistrareMentenanta.getDescriere());


        // Stays -1 unless insert yields a row id; SQLiteDatabase.insert itself returns -1 when it
        // cannot add the row, and its long result is narrowed to int.
        int inregistrareID = -1;
        db.beginTransaction();
        try {
            inregistrareID = (int) db.insert(this.numeTabela, null, contentValues);
            // Marks the transaction for commit; if this line is not reached, endTransaction in
            // finally rolls the insert back.
            db.setTransactionSuccessful();


        } catch (SQLException exception) {
            throw new Error("Nu am putut insera datele în tabela " + this.numeTabela + " !");
        } finally {
            db.endTransaction();
            // The toast appears only for a real row id, and Toast needs a thread with a Looper, so
            // callers normally use the main thread.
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
       // The record id is written into the SQL text while the code is bound as a parameter; for
       // record 12 and code "A1" this counts rows with id_inregistrare 12 and cod_operatiune A1,
       // and any count above zero returns true.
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

		// Counting first lets an empty table return 0 without reading MAX; for ids 3 and 7 the
		// count is 2 and MAX then gives 7.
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
     * Returneaza numarul de operatiuni de mentenanta dupa id-ul din baza de date
     * */
	public int getCountOperatiuniMentenanta(int idInregistrare){
        int recNo = 0 ;

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // cod_operatiune is NOT NULL, so counting it equals counting this record's rows; a record
        // with no operations gives 0.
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
     * Inserare opeartie mentenate fiscală
     * */
    public void insertMentenantaFiscala(int id, int idMaster, String codOperatiune, String descriere){
        // With no column list the four values fill _id, id_inregistrare, cod_operatiune and
        // descriere in the order create() declares, so a schema change there must be matched here.
        String sql = "INSERT INTO " + this.numeTabela  +" VALUES (?,?,?,?);";

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        SQLiteStatement statement = db.compileStatement(sql);

        db.beginTransaction();

        try{
            statement.clearBindings();
            // The ints are bound as their decimal text; bindString throws IllegalArgumentException
            // on null, so codOperatiune and descriere must be non-null, and that exception is not
            // caught below though finally still ends the transaction and closes the statement.
            statement.bindString(1, String.valueOf(id));
            statement.bindString(2, String.valueOf(idMaster));
            statement.bindString(3, codOperatiune);
            statement.bindString(4, descriere);


            statement.executeInsert();

            db.setTransactionSuccessful();

        }catch (SQLException exception) {
            // Any SQL failure, such as a duplicate _id or an unknown operation code under enforced
            // foreign keys, surfaces as an unchecked Error; because setTransactionSuccessful was
            // skipped, the finally block rolls back.
            throw new Error("Nu am putut insera operațiunea de mentenanță fiscală: " + exception);
        } finally {
            db.endTransaction();
            statement.close();
        }

        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * Actualizare mentenanță fiscală
     * */
    public void updateMentenanataFiscala(int idMaster,String codOperatiune, String descriere){
        // Placeholder 1 is the new description, 2 the record id and 3 the operation code; every
        // row matching that pair is changed, and no match changes nothing without an error.
        String sql ="UPDATE "+ this.numeTabela + " SET "
                + this.numeColDescriere +" =?  WHERE "
                + this.numeColIdInregistrare + " =? AND "
                + this.numeColCodOperatiune + " =? ;";

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        SQLiteStatement statement = db.compileStatement(sql);

        db.beginTransaction();

        try {
            statement.clearBindings();
            // Bindings go by index, so the order of these calls does not matter as long as the
            // numbers match the placeholders above.
            statement.bindString(2, String.valueOf(idMaster));
            statement.bindString(3, codOperatiune);
            statement.bindString(1, descriere);

            statement.executeInsert();

            db.setTransactionSuccessful();
        } catch (SQLException exception) {
            throw new Error("Nu am putut actualiza operațiunea de mentenanță fiscală: " + exception);
        } finally {
            db.endTransaction();
            statement.close();
        }

        DatabaseManager.getInstance().closeDatabase();

    }
    public void deleteOperatiuneMentenanta(int idMaster, String codOperatiune){
        // Removes every row for the given record id and operation code; index 1 is the record id
        // and index 2 the code, bound in reverse order below.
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
        // Only code and description are read for one record; with no ORDER BY the row order is
        // whatever SQLite returns.
        String sql = "SELECT   " +  this.numeColCodOperatiune
                + ",  "+ this.numeColDescriere + " FROM "+ this.numeTabela
                + " WHERE " + this.numeColIdInregistrare + " = " + idMaster
                + ";";
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor c = db.rawQuery(sql, null);
        if(c != null && c.moveToFirst()) {
            do{
                try {
                    JSONObject objectJsonInregistrare = new JSONObject();

                    objectJsonInregistrare.put("cod_operatiune", c.getString(0));
                    // JSONObject.put with a null value removes the key, so a row with no
                    // description yields an object holding only cod_operatiune.
                    objectJsonInregistrare.put("descriere", c.getString(1));


                    arrayJsonInregistrari.put(objectJsonInregistrare);

                } catch (JSONException e) {
                    // A row that fails to convert is printed and skipped, so the array can hold
                    // fewer entries than the query returned.
                    e.printStackTrace();
                }

            }while (c.moveToNext());

        }

        // Both the query text and the finished array go to the debug log under the sqlFisc tag.
        Log.d("sqlFisc", sql);
        Log.d("sqlFisc", arrayJsonInregistrari.toString());

        c.close();
        DatabaseManager.getInstance().closeDatabase();



        // A record with no operations returns an empty array, not null.
        return arrayJsonInregistrari;
    }






}
