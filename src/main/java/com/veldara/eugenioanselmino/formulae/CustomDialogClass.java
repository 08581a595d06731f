/*
 * Dialog that asks for the name of a new formulary and inserts it through the DBHelper it is
 * given. Whitespace is filtered out of the name as it is typed. A non-empty name is stored, and
 * the host activity is then recreated so that it reloads. Every click dismisses the dialog.
 */
package com.veldara.eugenioanselmino.formulae;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;

public class CustomDialogClass extends Dialog implements
        View.OnClickListener {

    public Activity c;
    public Dialog d;
    public ImageButton add;
    public EditText txt;
    public DBHelper mydbd;
    /**
     * Returning "" drops the whole inserted chunk if it contains any whitespace, while null
     * accepts it as it is. For example, pasting "a b" inserts nothing, but typing "ab" is kept.
     */
    InputFilter filter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (Character.isWhitespace(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        }
    };

    public CustomDialogClass(Activity a, DBHelper mydb) {
        super(a);
        this.c = a;
        this.mydbd = mydb;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_maine);
        txt = findViewById(R.id.editTextDialog);
        txt.setFilters(new InputFilter[]{filter});
        add = findViewById(R.id.dialogButton);
        add.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialogButton:
                // An empty name stores nothing, and the dialog still closes below.
                if (!txt.getText().toString().equals("")) {
                    mydbd.insertFormulario(txt.getText().toString());
                    // The host activity is rebuilt so that it reads the new formulary from the
                    // database.
                    c.recreate();
                }
                break;
            default:
                break;
        }
        dismiss();
    }
}
