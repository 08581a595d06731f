/*
 * Robolectric tests of the formulary list in MainActivity, run without NFC hardware. setUp stores
 * two formularies before it builds the activity. The tests cover the sort order, the dialog that
 * creates a formulary, and deletion after a long press. Deletion is confirmed through
 * longPressAndAnswer, which FormulaTest also uses for its own list.
 */
package com.veldara.eugenioanselmino.formulae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private DBHelper db;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        db = new DBHelper(RuntimeEnvironment.getApplication());
        db.insertFormulario("Fisica");
        db.insertFormulario("Analisi");
        // No NFC flags are set here, so the device has no NFC hardware.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    private ListView list() {
        return controller.get().findViewById(R.id.listFormulari);
    }

    /**
     * Calls the long-press listener directly with a null view, clicks the chosen button on the
     * newest AlertDialog, then idles the main looper so that posted work such as the list refresh
     * and the toast runs before the caller asserts.
     */
    static void longPressAndAnswer(ListView list, int position, int button) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, list.getItemIdAtPosition(position));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private CustomDialogClass openDialog() {
        controller.get().findViewById(R.id.floatingActionButton_maine).performClick();
        return (CustomDialogClass) ShadowDialog.getLatestDialog();
    }

    @Test
    public void startListsFormulariesSortedByName() {
        // The list is sorted by name, so "Analisi" comes first although it was inserted second.
        assertEquals(2, list().getAdapter().getCount());
        assertEquals("Analisi", list().getAdapter().getItem(0));
        assertEquals("Fisica", list().getAdapter().getItem(1));
        // Starting without NFC hardware shows this notice.
        assertEquals("The device does not has NFC hardware.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formularyOpensWithoutNfcHardware() {
        // Position 1 is "Fisica" in the sorted list.
        shadowOf(list()).performItemClick(1);
        ActivityController<ActivityFormule> formule =
                Robolectric.buildActivity(ActivityFormule.class, FormulaTest.next(controller.get())).setup();
        formule.get().findViewById(R.id.floatingActionButtonNFC).performClick();
        // Exactly two toasts appear in total, including the no-NFC notice from MainActivity.
        assertEquals(2, ShadowToast.shownToastCount());
        // Pausing the formula screen must also run on a device without NFC; the test fails if it
        // throws.
        formule.pause();
    }

    @Test
    public void dialogCreatesFormularyAndRefusesWhitespace() {
        CustomDialogClass dialog = openDialog();
        EditText name = dialog.findViewById(R.id.editTextDialog);
        // The name is typed in pieces with a space in the middle; it is saved as "Chimica",
        // without the whitespace.
        name.getText().append("Chi");
        name.getText().append(" ");
        name.getText().append("mica");
        dialog.findViewById(R.id.dialogButton).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
        // getAllFormulari returns the names sorted, and the new name appears at the middle
        // position in the list as well.
        assertEquals(Arrays.asList("Analisi", "Chimica", "Fisica"), db.getAllFormulari());
        assertEquals(3, list().getAdapter().getCount());
        assertEquals("Chimica", list().getAdapter().getItem(1));
    }

    @Test
    public void emptyNameInsertsNothingAndClosesDialog() {
        CustomDialogClass dialog = openDialog();
        // With an empty name nothing is inserted, and the dialog still closes.
        dialog.findViewById(R.id.dialogButton).performClick();

        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("Analisi", "Fisica"), db.getAllFormulari());
    }

    @Test
    public void deleteDropsTableAndRowOnlyOnYes() {
        // Position 0 is "Analisi"; "No" keeps both the stored name and the list.
        longPressAndAnswer(list(), 0, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("Analisi", "Fisica"), db.getAllFormulari());
        assertEquals(2, list().getAdapter().getCount());

        longPressAndAnswer(list(), 0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Fisica"), db.getAllFormulari());
        assertEquals(1, list().getAdapter().getCount());
        assertEquals("Fisica", list().getAdapter().getItem(0));
        // This list uses "Deleted!", while the formula list in FormulaTest uses "Cancellato!".
        assertEquals("Deleted!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAfterClosingNewFormularyDialogUpdatesShownList() {
        // The dialog is dismissed without creating anything; a later deletion must still refresh
        // the list that is shown.
        openDialog().dismiss();

        longPressAndAnswer(list(), 0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Fisica"), db.getAllFormulari());
        assertEquals(1, list().getAdapter().getCount());
        assertEquals("Fisica", list().getAdapter().getItem(0));
    }
}
