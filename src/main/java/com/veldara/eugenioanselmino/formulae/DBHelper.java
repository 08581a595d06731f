/*
 * Keeps each formulary as its own SQLite table in one database, with one row per formula holding a
 * name, description, body and font size. insertFormulario creates a table on demand and
 * deleteFormulario drops it, and getAllFormulari lists the formularies by reading table names back
 * from sqlite_master. The formula methods take the table name as a parameter and address a row by
 * its _id, so the formulary's table must already exist. The single-value getters return a fallback
 * string when no row has the id.
 */
package com.veldara.eugenioanselmino.formulae;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "FormulaeDB";

    public DBHelper(Context context)
    {
          // Schema version 1; onUpgrade does nothing, so raising this number would leave existing
          // tables as they are.
          super(context, DATABASE_NAME, null, 1);
    }

    /**
     * Nothing is created here because each formulary table is made later by insertFormulario.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    /**
     * The name is joined straight into the SQL, so it must be a valid SQLite identifier. If a
     * table of that name already exists, execSQL throws SQLException; otherwise the method returns
     * true.
     */
    public boolean insertFormulario  (String formulario)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL( "CREATE TABLE " + formulario +
                "( _id integer primary key, Formule text, Descrizione text, CorpoFormula text, DimensioneCarattere text)");
        return true;
    }

    /**
     * IF EXISTS makes dropping a missing formulary a no-op rather than an error; every formula in
     * the table goes with it.
     */
    public boolean deleteFormulario (String formulario)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL("DROP TABLE IF EXISTS "+ formulario);
        return true;
    }

    /**
     * The column keys must match the names created in insertFormulario, or insert reports -1.
     */
    public boolean insertFormula  (String nomeFormula, String descrizioneFormula, String formulario, String corpoFormula, String dimensioneFormula)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("Formule", nomeFormula);
        contentValues.put("Descrizione", descrizioneFormula);
        contentValues.put("CorpoFormula", corpoFormula);
        contentValues.put("DimensioneCarattere", dimensioneFormula);
        // The _id column is an integer primary key, so SQLite assigns it when omitted; false is
        // returned if the row was rejected.
        return db.insert(formulario, null, contentValues) != -1;
    }

    public Integer deleteFormula (long id, String formulario)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes the row with this id, not others of the same name, and returns the count removed.
        return db.delete( formulario, "_id = ? ", new String[]{Long.toString(id)});
    }

    /**
     * The row count from update is not checked, so true comes back even when no row has this id.
     */
    public boolean updateFormula (long id, String nomeFormula, String descrizioneFormula, String formulario, String corpoFormula,String dimensioneFormula)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("Formule", nomeFormula);
        contentValues.put("Descrizione", descrizioneFormula);
        contentValues.put("CorpoFormula", corpoFormula);
        contentValues.put("DimensioneCarattere", dimensioneFormula );
        db.update(formulario, contentValues, "_id = ?", new String[]{Long.toString(id)} );

        return true;
    }

    /**
     * Returns "NADA" when no row has the id; the id is a long, so only digits are appended to the
     * query.
     */
    public String getDescription(long id, String formulario)
    {
        String descrizione = "NADA";
        Cursor cursor =  this.getReadableDatabase().rawQuery( "select * from "+ formulario +" where _id="+id, null );
        if (cursor!=null&&cursor.getCount()>0){
            cursor.moveToFirst();
            descrizione = cursor.getString(cursor.getColumnIndex("Descrizione"));
        }
        cursor.close();
        return descrizione;
    }

    public String getNomeFormula(long id, String formulario)
    {
        String nomeFormula = "NADA";
        Cursor cursor =  this.getReadableDatabase().rawQuery( "select * from "+ formulario +" where _id="+id, null );
        if (cursor!=null&&cursor.getCount()>0){
            cursor.moveToFirst();
            nomeFormula = cursor.getString(cursor.getColumnIndex("Formule"));
        }
        cursor.close();
        return nomeFormula;
    }

    public String getCorpoFormula(long id, String formulario)
    {
        String corpoFormula = "NADA";
        Cursor cursor =  this.getReadableDatabase().rawQuery( "select * from "+ formulario +" where _id="+id, null );
        if (cursor!=null&&cursor.getCount()>0){
            cursor.moveToFirst();
            corpoFormula = cursor.getString(cursor.getColumnIndex("CorpoFormula"));
        }
        cursor.close();
        return corpoFormula;
    }

    /**
     * Defaults to "120" when the row is missing; the size is stored and returned as text, not as a
     * number.
     */
    public String getDimensioneCarattere(long id, String formulario)
    {
        String dimensioneCarattere = "120";
        Cursor cursor =  this.getReadableDatabase().rawQuery( "select * from "+ formulario +" where _id="+id, null );
        if (cursor!=null&&cursor.getCount()>0){
            cursor.moveToFirst();
            dimensioneCarattere = cursor.getString(cursor.getColumnIndex("DimensioneCarattere"));
        }
        cursor.close();
        return dimensioneCarattere;
    }

    public  ArrayList<String> getAllFormulari()
    {
        ArrayList<String> array_list = new ArrayList<String>();

        // android_metadata is excluded because Android adds that table to the database itself, and
        // it is not a formulary. ORDER BY name gives the list in alphabetical order.
        Cursor res =  this.getReadableDatabase().rawQuery( "SELECT name FROM sqlite_master WHERE type='table' AND name!='android_metadata' order by name", null );
        if (res.moveToFirst()){
            while(!res.isAfterLast()){
                array_list.add(res.getString(res.getColumnIndex("name")));
                res.moveToNext();
            }
        }
        res.close();
        return array_list;
    }

    /**
     * The cursor is returned already moved to its first row, and the caller must close it. For an
     * empty table moveToFirst returns false, but the cursor is still returned.
     */
    public Cursor getAllFormule(String formulario)
    {

        Cursor res =  this.getReadableDatabase().rawQuery( "select * from "+formulario, null );
        res.moveToFirst();
        return res;
    }

}
