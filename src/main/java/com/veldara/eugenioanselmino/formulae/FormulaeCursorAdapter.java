package com.veldara.eugenioanselmino.formulae;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * Shows the name (column Formule) of each formula in a formulary table; the item id is the row's
 * _id.
 */
public class FormulaeCursorAdapter extends CursorAdapter {

    public FormulaeCursorAdapter(Context context, Cursor cursor) {
        // Flags 0 turn off auto-requery and the content observer, so the list changes only when a
        // new cursor is swapped in.
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.basic_adapter, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView textView = view.findViewById(R.id.textViewAdapter);
        // The cursor must hold a Formule column, and CursorAdapter also needs _id.
        textView.setText(cursor.getString(cursor.getColumnIndex("Formule")));
    }
}
