/*
 * Robolectric tests of the LaTeX editor activity on its own, built from an intent that carries an
 * existing body. One test covers the on-screen MyKeyboard: inserting at the cursor, deleting a
 * character or a selection, switching key sets, and switching between it and the system keyboard.
 * The other covers the system keyboard path: the preview, text zoom and the result intent sent
 * back to ActivityInserimento.
 */
package com.veldara.eugenioanselmino.formulae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.github.kexanie.library.MathView;

@RunWith(RobolectricTestRunner.class)
public class LatexEditorTest {
    private ActivityInserimentoFormula editor;
    private EditText latex;
    private MyKeyboard keyboard;

    @Before
    public void setUp() {
        // The editor opens with the body without its $$ delimiters, so the text starts as "y=".
        Intent intent = new Intent().putExtra("corpoFormulaDaModificare", "$$y=$$");
        editor = Robolectric.buildActivity(ActivityInserimentoFormula.class, intent).setup().get();
        latex = editor.findViewById(R.id.editTextLatex);
        keyboard = editor.findViewById(R.id.keyboard);
    }

    private void press(int id) {
        keyboard.findViewById(id).performClick();
    }

    private int visibility(int id) {
        return editor.findViewById(id).getVisibility();
    }

    @Test
    public void myKeyboardTypesDeletesAndChangesKeys() {
        assertEquals("y=", latex.getText().toString());
        // The custom keyboard starts hidden.
        assertEquals(View.GONE, keyboard.getVisibility());

        // changeKeyboard shows the custom keyboard and hides the confirm button while it is shown.
        editor.findViewById(R.id.changeKeyboard).performClick();
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        assertEquals(View.GONE, visibility(R.id.floatingActionButtonInserimentoFormula));
        // The cursor is placed after "y=", so the keys append at the end.
        latex.setSelection(2);
        // Each key inserts its LaTeX at the cursor; the fraction key inserts a whole template with
        // placeholder a over b.
        press(R.id.bpi);
        press(R.id.bx);
        press(R.id.bfrazione);
        assertEquals("y=\\pi x\\frac{a}{b}", latex.getText().toString());

        // With no selection, the delete key removes only the character before the cursor, here the
        // final "}".
        press(R.id.bcanc);
        assertEquals("y=\\pi x\\frac{a}{b", latex.getText().toString());
        // Selects index 2 up to 6, the four characters of "\pi ", so the next delete key removes
        // the whole range at once.
        latex.setSelection(2, 6);
        press(R.id.bcanc);
        assertEquals("y=x\\frac{a}{b", latex.getText().toString());

        assertEquals(View.GONE, visibility(R.id.bln));
        // bcambio swaps the visible key set: bln appears and bx is hidden; pressing it again
        // switches back.
        press(R.id.bcambio);
        assertEquals(View.VISIBLE, visibility(R.id.bln));
        assertEquals(View.GONE, visibility(R.id.bx));
        // The cursor is still at 2 after the range delete, so "\mu " goes in before "x".
        press(R.id.bmu);
        assertEquals("y=\\mu x\\frac{a}{b", latex.getText().toString());
        press(R.id.bcambio);
        assertEquals(View.GONE, visibility(R.id.bln));
        assertEquals(View.VISIBLE, visibility(R.id.bx));

        // With the custom keyboard switched off, taps on the text field do not bring it back.
        editor.findViewById(R.id.changeKeyboard).performClick();
        assertEquals(View.GONE, keyboard.getVisibility());
        latex.performClick();
        latex.performClick();
        assertEquals(View.GONE, keyboard.getVisibility());
        editor.findViewById(R.id.changeKeyboard).performClick();
        ((ViewGroup) editor.findViewById(R.id.editor)).getChildAt(2).performClick();
        // After switching back to the custom keyboard and clicking the editor's third child, a tap
        // on the field shows the custom keyboard again.
        latex.performClick();
        assertEquals(View.VISIBLE, keyboard.getVisibility());
    }

    @Test
    public void systemKeyboardPreviewZoomAndConfirm() {
        // The zoom buttons stay hidden until a preview has been made.
        latex.performClick();
        assertEquals(View.GONE, visibility(R.id.floatingActionButtonPlusSize));
        latex.setText("y=x^{2}");

        ((ViewGroup) editor.findViewById(R.id.editor)).getChildAt(2).performClick();
        // Clicking the editor's third child renders the text as a preview wrapped in $$
        // delimiters, shows the zoom buttons and hides the custom keyboard.
        MathView preview = editor.findViewById(R.id.formula_one);
        assertEquals("$$y=x^{2}$$", preview.getText());
        assertEquals(View.VISIBLE, visibility(R.id.floatingActionButtonPlusSize));
        assertEquals(View.GONE, keyboard.getVisibility());

        // Two steps up and one down leave a net of one step up, and the test expects a zoom of 120
        // after that.
        editor.findViewById(R.id.floatingActionButtonPlusSize).performClick();
        editor.findViewById(R.id.floatingActionButtonPlusSize).performClick();
        editor.findViewById(R.id.floatingActionButtonMinusSize).performClick();
        assertEquals(120, preview.getSettings().getTextZoom());

        // Confirming sends an explicit intent back to ActivityInserimento with the wrapped body, a
        // flag that a formula was entered and the current zoom, then finishes the editor.
        editor.findViewById(R.id.floatingActionButtonInserimentoFormula).performClick();
        Intent back = shadowOf(editor).getNextStartedActivity();
        assertEquals(ActivityInserimento.class.getName(), back.getComponent().getClassName());
        assertEquals("$$y=x^{2}$$", back.getStringExtra("TexFormula"));
        assertTrue(back.getBooleanExtra("formulaInserita", false));
        assertEquals(120, back.getIntExtra("dimensioneCarattere", 0));
        assertTrue(editor.isFinishing());
    }
}
