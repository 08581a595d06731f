/*
 * Robolectric tests that drive the formula list of one formulary through the real activities and
 * read the results back from the database. setUp stores a formulary with one formula, opens
 * MainActivity, taps the formulary and builds ActivityFormule from the intent that tap started.
 * Robolectric starts no activity by itself, so each step that opens a screen takes the started
 * intent with next() and builds the target from it. After a child activity finishes, the tests
 * pause and resume ActivityFormule before they check its list. nfcPhone and next are static so
 * that other test classes can use them.
 */
package com.veldara.eugenioanselmino.formulae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import io.github.kexanie.library.MathView;

@RunWith(RobolectricTestRunner.class)
public class FormulaTest {
    /**
     * The tests read back through this helper what the activities wrote, using the same
     * application context.
     */
    private DBHelper db;
    private ActivityController<ActivityFormule> formule;

    @Before
    public void setUp() {
        // Runs before any activity is built, so the NFC feature and hardware flags are already set
        // when the activities start.
        nfcPhone();
        db = new DBHelper(RuntimeEnvironment.getApplication());
        db.insertFormulario("Fisica");
        // The size is passed as the string "140"; viewThenEditFormula later finds it as a text
        // zoom of 140.
        db.insertFormula("Newton", "second law", "Fisica", "$$F=ma$$", "140");

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Only one formulary exists, so position 0 is "Fisica".
        shadowOf((ListView) main.findViewById(R.id.listFormulari)).performItemClick(0);
        // setup() takes the activity through create, start and resume, so the list is filled
        // before any test runs.
        formule = Robolectric.buildActivity(ActivityFormule.class, next(main)).setup();
    }

    /** An NFC phone, so that ActivityFormule has an NfcAdapter. */
    static void nfcPhone() {
        // Both the hardware flag and the package feature are set, so NfcAdapter.getDefaultAdapter
        // has an adapter to return.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    /**
     * Removes and returns the oldest intent the activity started, or null if there is none, so
     * call it once for each started activity.
     */
    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private ListView list() {
        return formule.get().findViewById(R.id.listFormule);
    }

    /**
     * getView with a null convertView makes the adapter inflate and bind a new row, so the check
     * does not depend on which rows the ListView has laid out.
     */
    private String shownName(int position) {
        ListView list = list();
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.textViewAdapter)).getText().toString();
    }

    private Intent tapFormula(int position) {
        shadowOf(list()).performItemClick(position);
        return next(formule.get());
    }

    /**
     * getCreatedFromResId gives the resource the drawable was loaded from, which shows which icon
     * the button currently has.
     */
    private int fabDrawable(ActivityInserimento activity) {
        ImageView fab = activity.findViewById(R.id.floatingActionButton_insert);
        return shadowOf(fab.getDrawable()).getCreatedFromResId();
    }

    /** Taps the "insert formula" text, types the body in the LaTeX editor and confirms it. */
    private void editBody(ActivityController<ActivityInserimento> inserimento, String expectedLatex, String latex) {
        inserimento.get().findViewById(R.id.inserimentoFormula).performClick();
        ActivityInserimentoFormula editor =
                Robolectric.buildActivity(ActivityInserimentoFormula.class, next(inserimento.get())).setup().get();
        EditText text = editor.findViewById(R.id.editTextLatex);
        assertEquals(expectedLatex, text.getText().toString());
        text.setText(latex);
        editor.findViewById(R.id.floatingActionButtonInserimentoFormula).performClick();
        Intent back = next(editor);
        // Confirming the body also finishes the editor.
        assertTrue(editor.isFinishing());
        inserimento.newIntent(back);
    }

    @Test
    public void openShowsNameAndFormulas() {
        assertEquals("Fisica", ((TextView) formule.get().findViewById(R.id.titolo_formule)).getText().toString());
        assertEquals(1, list().getAdapter().getCount());
        assertEquals("Newton", shownName(0));
    }

    @Test
    public void addFormula() {
        formule.get().findViewById(R.id.floatingActionButton_formule).performClick();
        ActivityController<ActivityInserimento> inserimento =
                Robolectric.buildActivity(ActivityInserimento.class, next(formule.get())).setup();
        ActivityInserimento activity = inserimento.get();
        ((EditText) activity.findViewById(R.id.setTitoloFormula)).setText("Euler");
        ((EditText) activity.findViewById(R.id.description_formula)).setText("identity");
        // A new formula has no body yet, so the editor opens empty.
        editBody(inserimento, "", "e^{i\\pi}+1=0");
        MathView body = activity.findViewById(R.id.formulaMathView);
        // The typed body comes back wrapped in $$ delimiters, is shown and becomes visible.
        assertEquals("$$e^{i\\pi}+1=0$$", body.getText());
        assertEquals(View.VISIBLE, body.getVisibility());

        activity.findViewById(R.id.floatingActionButton_insert).performClick();
        assertTrue(activity.isFinishing());
        // The counts below are correct only after this pause and resume, which follow the child's
        // finish.
        formule.pause().resume();

        assertEquals(2, list().getAdapter().getCount());
        assertEquals("Euler", shownName(1));
        // The item id is the row's _id, the key that DBHelper's getters take.
        long id = list().getItemIdAtPosition(1);
        assertEquals("identity", db.getDescription(id, "Fisica"));
        assertEquals("$$e^{i\\pi}+1=0$$", db.getCorpoFormula(id, "Fisica"));
        // The body's text zoom was not changed in the editor, so the new formula is stored with
        // size "100".
        assertEquals("100", db.getDimensioneCarattere(id, "Fisica"));
    }

    @Test
    public void viewThenEditFormula() {
        ActivityController<ActivityInserimento> inserimento =
                Robolectric.buildActivity(ActivityInserimento.class, tapFormula(0)).setup();
        ActivityInserimento activity = inserimento.get();
        EditText name = activity.findViewById(R.id.setTitoloFormula);
        EditText description = activity.findViewById(R.id.description_formula);
        MathView body = activity.findViewById(R.id.formulaMathView);
        TextView insert = activity.findViewById(R.id.inserimentoFormula);
        assertEquals("Newton", name.getText().toString());
        assertEquals("second law", description.getText().toString());
        assertFalse(name.isEnabled());
        assertFalse(description.isEnabled());
        assertEquals("$$F=ma$$", body.getText());
        assertEquals(140, body.getSettings().getTextZoom());
        assertEquals(View.GONE, insert.getVisibility());
        assertEquals(R.drawable.dotlogo, fabDrawable(activity));

        activity.findViewById(R.id.floatingActionButton_insert).performClick();
        assertTrue(name.isEnabled());
        assertTrue(description.isEnabled());
        assertEquals("Click to modify your formula...", insert.getText().toString());
        assertEquals(R.drawable.checkmark, fabDrawable(activity));
        assertFalse(activity.isFinishing());

        name.setText("Newton II");
        // The editor opens with the old body "F=ma" without its delimiters.
        editBody(inserimento, "F=ma", "F=\\frac{dp}{dt}");
        activity.findViewById(R.id.floatingActionButton_insert).performClick();
        assertTrue(activity.isFinishing());
        formule.pause().resume();

        assertEquals(1, list().getAdapter().getCount());
        assertEquals("Newton II", shownName(0));
        long id = list().getItemIdAtPosition(0);
        // The description was not touched and stays the same, and the size stays "140" rather than
        // the "100" that a new formula gets.
        assertEquals("second law", db.getDescription(id, "Fisica"));
        assertEquals("$$F=\\frac{dp}{dt}$$", db.getCorpoFormula(id, "Fisica"));
        assertEquals("140", db.getDimensioneCarattere(id, "Fisica"));
    }

    /**
     * Counts the stored rows directly, so the check does not depend on what the list shows; the
     * cursor is closed here.
     */
    private int rows() {
        Cursor cursor = db.getAllFormule("Fisica");
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void deleteFormulaAddedSinceOpening() {
        // A second formula with the same name is added while the screen is open, and pause and
        // resume make the list show it at position 1.
        db.insertFormula("Newton", "momentum", "Fisica", "$$F=dp/dt$$", "120");
        formule.pause().resume();

        // "No" deletes nothing, so both rows remain.
        MainActivityTest.longPressAndAnswer(list(), 1, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, rows());

        // "Yes" on position 1 must remove the newer "Newton" by its id; the remaining row still
        // has "second law", so the row with the same name was not deleted by mistake.
        MainActivityTest.longPressAndAnswer(list(), 1, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, rows());
        assertEquals("Cancellato!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list().getAdapter().getCount());
        assertEquals("Newton", shownName(0));
        assertEquals("second law", db.getDescription(list().getItemIdAtPosition(0), "Fisica"));
    }
}
