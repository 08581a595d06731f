/*
 * Edits the LaTeX source of a formula and previews it in a MathView. The text box holds the source
 * without the "$$" delimiters, and both the preview and the returned result add them back. Input
 * switches between the system soft keyboard and MyKeyboard according to myKeyboardInUse. The
 * action and zoom buttons are hidden while typing and shown again by showPreview. Confirming sends
 * the TeX and its zoom back to the existing ActivityInserimento and closes this screen.
 */
package com.veldara.eugenioanselmino.formulae;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import io.github.kexanie.library.MathView;

public class ActivityInserimentoFormula extends AppCompatActivity {
    private FloatingActionButton fInserimentoFormula;
    private FloatingActionButton fPlusSize;
    private FloatingActionButton fMinusSize;
    EditText formulaLatex;
    MathView formulaDisplayed;
    Boolean myKeyboardInUse = false;
    ImageButton changeKeyboard;

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inserimento_formula);

        fInserimentoFormula = findViewById(R.id.floatingActionButtonInserimentoFormula);
        fPlusSize = findViewById(R.id.floatingActionButtonPlusSize);
        fMinusSize = findViewById(R.id.floatingActionButtonMinusSize);
        formulaLatex = findViewById(R.id.editTextLatex);
        formulaDisplayed = findViewById(R.id.formula_one);
        changeKeyboard = findViewById(R.id.changeKeyboard);
        // MyKeyboard starts hidden, so editing begins with the system keyboard path.
        MyKeyboard keyboard = findViewById(R.id.keyboard);
        keyboard.setVisibility(View.GONE);


        final Intent intent = getIntent();

        // The incoming body carries "$$" delimiters, and adjustString removes them so only the
        // LaTeX source is edited. If there is no body, the extra is null and the text box is left
        // empty.
        formulaLatex.setText(adjustString(intent.getStringExtra("corpoFormulaDaModificare")));
        // If no zoom was passed, the MathView keeps its current zoom.
        formulaDisplayed.getSettings().setTextZoom(intent.getIntExtra("dimensioneCarattere", formulaDisplayed.getSettings().getTextZoom()));

        fInserimentoFormula.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(ActivityInserimentoFormula.this, ActivityInserimento.class);
                // REORDER_TO_FRONT reuses the ActivityInserimento instance already on the stack,
                // so its unsaved title and description survive and the extras arrive in its
                // onNewIntent. finish then removes this editor.
                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                i.putExtra("TexFormula", "$$" + formulaLatex.getText().toString() + "$$");
                i.putExtra("formulaInserita", true);
                i.putExtra("dimensioneCarattere", formulaDisplayed.getSettings().getTextZoom());
                startActivity(i);
                finish();
            }

        });

        fPlusSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press changes the WebView text zoom by 20 percent. The minus button stops at
                // 20.
                formulaDisplayed.getSettings().setTextZoom(formulaDisplayed.getSettings().getTextZoom() + 20);
            }
        });

        fMinusSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, a zoom of 40 goes to 20, and a zoom of 20 is left as it is.
                if (formulaDisplayed.getSettings().getTextZoom() > 20)
                    formulaDisplayed.getSettings().setTextZoom(formulaDisplayed.getSettings().getTextZoom() - 20);
            }
        });

    }

    /**
     * Renders the current source, shows the action and zoom buttons again, and hides both
     * MyKeyboard and the system keyboard.
     */
    public void showPreview(View v){
        formulaDisplayed.setText("$$" + formulaLatex.getText().toString() + "$$");
        fInserimentoFormula = findViewById(R.id.floatingActionButtonInserimentoFormula);
        fInserimentoFormula.setVisibility(View.VISIBLE);
        fPlusSize.setVisibility(View.VISIBLE);
        fMinusSize.setVisibility(View.VISIBLE);
        MyKeyboard keyboard = findViewById(R.id.keyboard);
        keyboard.setVisibility(View.GONE);
        InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(formulaLatex.getWindowToken(), 0);

    }
    /**
     * myKeyboardInUse is true while MyKeyboard is the input, and false while the system
     * keyboard is used.
     */
    public void changeKeyboard(View v) {
        if (!myKeyboardInUse) {
            fInserimentoFormula.setVisibility(View.GONE);
            fPlusSize.setVisibility(View.GONE);
            fMinusSize.setVisibility(View.GONE);
            MyKeyboard myKeyboard = findViewById(R.id.keyboard);
            // MyKeyboard writes into formulaLatex through the input connection created here. The
            // system keyboard is hidden so that only MyKeyboard is on screen.
            formulaLatex.setRawInputType(InputType.TYPE_CLASS_TEXT);
            formulaLatex.setTextIsSelectable(true);
            formulaLatex.setCursorVisible(true);
            InputConnection ic = formulaLatex.onCreateInputConnection(new EditorInfo());
            myKeyboard.setInputConnection(ic);
            InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(formulaLatex.getWindowToken(), 0);
            myKeyboard.setVisibility(View.VISIBLE);
            myKeyboardInUse = true;
        }
        else{
            fInserimentoFormula.setVisibility(View.GONE);
            fPlusSize.setVisibility(View.GONE);
            fMinusSize.setVisibility(View.GONE);
            MyKeyboard keyboard = findViewById(R.id.keyboard);
            keyboard.setVisibility(View.GONE);
            formulaLatex.requestFocus();
            InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // SHOW_FORCED opens the system keyboard for formulaLatex once MyKeyboard is hidden.
            mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            myKeyboardInUse = false;
        }

    }

    /**
     * A tap on the text box reopens whichever keyboard is currently selected. The action buttons
     * stay hidden until showPreview.
     */
    public void editTextClicked(View v){
        if(!myKeyboardInUse) {
            formulaLatex.requestFocus();
            InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            fInserimentoFormula.setVisibility(View.GONE);
            fPlusSize.setVisibility(View.GONE);
            fMinusSize.setVisibility(View.GONE);
        }
        else{
            // This keeps the system keyboard from appearing while MyKeyboard is the input.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            MyKeyboard keyboard = findViewById(R.id.keyboard);
            fInserimentoFormula.setVisibility(View.GONE);
            fPlusSize.setVisibility(View.GONE);
            fMinusSize.setVisibility(View.GONE);
            keyboard.setVisibility(View.VISIBLE);
        }


    }
    /**
     * This strips two characters from each end, so "$$x^2$$" becomes "x^2". A null argument is
     * returned unchanged, because the return is outside the if.
     */
    public String adjustString(String s){
        if(s != null)
            s = s.substring(2, s.length() - 2);
            return s;
    }
}
