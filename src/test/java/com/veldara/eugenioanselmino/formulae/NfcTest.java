/*
 * Robolectric tests of sending and receiving formulas by NFC, end to end through the activities.
 * ShadowBeamNfcAdapter supplies a Beam switch the test can set and keeps the message an activity
 * registers for push. AsyncTask work goes to a paused executor, so a received tag is processed
 * only when runReader drains it and then the main looper. setUp stores "Fisica" with two formulas
 * and an empty "Chimica".
 */
package com.veldara.eugenioanselmino.formulae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBeamNfcAdapter.class)
public class NfcTest {
    private DBHelper db;
    private ShadowBeamNfcAdapter nfc;
    /**
     * Holds AsyncTask background work until runAll, so the test decides when a received tag is
     * read.
     */
    private final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void setUp() {
        FormulaTest.nfcPhone();
        // Shadow.extract returns the ShadowBeamNfcAdapter of the real adapter, which exists
        // because nfcPhone ran first.
        nfc = Shadow.extract(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication()));
        nfc.setEnabled(true);
        // Must be set before any activity starts a task, or the task would not wait on this
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
        db = new DBHelper(RuntimeEnvironment.getApplication());
        db.insertFormulario("Fisica");
        db.insertFormula("Newton", "second law", "Fisica", "$$F=ma$$", "140");
        // The description contains a line break; sendFormula checks that it arrives intact at the
        // receiving formulary.
        db.insertFormula("Hooke", "spring\nlaw", "Fisica", "$$F=-kx$$", "120");
        // Inserted last but sorted first, so "Chimica" is position 0 and "Fisica" is position 1.
        db.insertFormulario("Chimica");
    }

    /** Opens a formulary the way a user does, from MainActivity. */
    private ActivityController<ActivityFormule> open(int position) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // With NFC present, MainActivity shows this hint on start.
        assertEquals("To receive a formula SELECT THE DESTINATION FORMULARY PREVIOUSLY",
                ShadowToast.getTextOfLatestToast());
        shadowOf((ListView) main.findViewById(R.id.listFormulari)).performItemClick(position);
        return Robolectric.buildActivity(ActivityFormule.class, FormulaTest.next(main)).setup();
    }

    /**
     * Builds a tag that reports one NDEF technology, with the message in that technology's extras,
     * which is where the tag's NDEF data is read from.
     */
    private static Tag tag(NdefMessage message) {
        Bundle extras = new Bundle();
        extras.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
        return Tag.createMockTag(new byte[]{1}, new int[]{TagTechnology.NDEF}, new Bundle[]{extras}, 0L);
    }

    private static Intent discovered(String action, NdefMessage message) {
        // The MIME type is text/plain and the tag goes in EXTRA_TAG.
        return new Intent(action).setType("text/plain").putExtra(NfcAdapter.EXTRA_TAG, tag(message));
    }

    private static NdefMessage text(String text) {
        return new NdefMessage(new NdefRecord[]{NdefRecord.createTextRecord("en", text)});
    }

    /**
     * Runs the queued background reads first, then the main looper, so the results reach the
     * database and the list before the test asserts.
     */
    private void runReader() {
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads columns 1 to 4 (name, description, body, size) of one row; if no row exists at that
     * position it returns an empty array, so a join gives an empty string.
     */
    private String[] row(String formulario, int position) {
        Cursor cursor = db.getAllFormule(formulario);
        String[] row = new String[0];
        if (cursor.moveToPosition(position)) {
            row = new String[]{cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4)};
        }
        cursor.close();
        return row;
    }

    private int count(ActivityController<ActivityFormule> formule) {
        return ((ListView) formule.get().findViewById(R.id.listFormule)).getAdapter().getCount();
    }

    @Test
    public void sendFormula() {
        ActivityController<ActivityFormule> formule = open(1);
        ActivityFormule activity = formule.get();
        ListView list = activity.findViewById(R.id.listFormule);

        // With NFC off the button opens the NFC settings; with NFC on but Beam off it opens the
        // Beam sharing settings.
        nfc.setEnabled(false);
        activity.findViewById(R.id.floatingActionButtonNFC).performClick();
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        nfc.setEnabled(true);
        activity.findViewById(R.id.floatingActionButtonNFC).performClick();
        assertEquals(Settings.ACTION_NFCSHARING_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // With Beam on, the first tap turns sharing mode on, the second turns it off with this
        // toast, and the third turns it on again.
        nfc.setNdefPushEnabled(true);
        activity.findViewById(R.id.floatingActionButtonNFC).performClick();
        activity.findViewById(R.id.floatingActionButtonNFC).performClick();
        assertEquals("Sharing mode disabled", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.floatingActionButtonNFC).performClick();
        // In sharing mode a tap starts no activity; it registers the tapped formula, "Hooke", as
        // the push message.
        shadowOf(list).performItemClick(1);
        assertNull(shadowOf(activity).getNextStartedActivity());
        NdefMessage sent = nfc.getNdefPushMessage();

        // The next tap opens the formula as usual, so sharing mode ends after one selection.
        shadowOf(list).performItemClick(1);
        assertEquals(ActivityInserimento.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        formule.pause();
        ActivityController<ActivityFormule> chimica = open(0);
        // The captured message goes to "Chimica" as a discovered tag; the multi-line description
        // and the size "120" arrive unchanged.
        chimica.newIntent(discovered(NfcAdapter.ACTION_NDEF_DISCOVERED, sent));
        runReader();
        assertEquals("Hooke,spring\nlaw,$$F=-kx$$,120", String.join(",", row("Chimica", 0)));
        assertEquals(1, count(chimica));
    }

    @Test
    public void receiveFormula() {
        ActivityController<ActivityFormule> formule = open(1);
        // The open formulary has foreground dispatch, and its first filter is for
        // ACTION_NDEF_DISCOVERED.
        assertEquals(formule.get(), nfc.getEnabledActivity());
        assertEquals(NfcAdapter.ACTION_NDEF_DISCOVERED, nfc.getFilters()[0].getAction(0));

        // A message with only three lines is not stored, so the list keeps its two formulas.
        formule.newIntent(discovered(NfcAdapter.ACTION_NDEF_DISCOVERED, text("Ohm\nresistance\n$$V=RI$$")));
        runReader();
        assertEquals(2, count(formule));

        // With five lines, the first four fill name, description, body and size, and the extra
        // line is ignored.
        formule.newIntent(discovered(NfcAdapter.ACTION_NDEF_DISCOVERED, text("Ohm\nresistance\n$$V=RI$$\n130\nnote")));
        runReader();
        assertEquals("Ohm,resistance,$$V=RI$$,130", String.join(",", row("Fisica", 2)));
        assertEquals(3, count(formule));

        // A tag that starts the activity with ACTION_TECH_DISCOVERED and a "titolo" extra is
        // stored in that formulary, here "Chimica".
        Intent tech = discovered(NfcAdapter.ACTION_TECH_DISCOVERED, text("Boyle\ngas\n$$pV=k$$\n100"))
                .putExtra("titolo", "Chimica");
        ActivityController<ActivityFormule> chimica = Robolectric.buildActivity(ActivityFormule.class, tech).setup();
        runReader();
        assertEquals("Boyle,gas,$$pV=k$$,100", String.join(",", row("Chimica", 0)));
        assertEquals(1, count(chimica));
    }
}
