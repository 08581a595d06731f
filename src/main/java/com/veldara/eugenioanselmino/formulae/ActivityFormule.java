/*
 * Shows the formulas of one formulary, whose name arrives in the "titolo" extra, and lets the user
 * open, add, delete, send and receive them. Tapping a row opens ActivityInserimento read-only, and
 * the add button opens it empty. A long press deletes the row after a confirmation. The NFC button
 * arms nfcMode, and the next tap then pushes that formula over Android Beam instead of opening it.
 * Foreground dispatch is active between onResume and onPause. Received tags reach handleIntent,
 * which hands them to NdefReaderTask; that task decodes the text off the UI thread and inserts the
 * formula into the open formulary.
 */
package com.veldara.eugenioanselmino.formulae;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class ActivityFormule extends AppCompatActivity {
    /**
     * Its text is also the formulary key passed to every DBHelper query and insert here, so
     * formulas are read from and written to whichever formulary is on screen.
     */
    TextView titolo;
    private FloatingActionButton floatingFormule;
    private FloatingActionButton floatingNFC;
    private NfcAdapter nfcAdapter;
    DBHelper mydb;
    /**
     * Sent as the "visualizzazione" extra: true opens ActivityInserimento as a read-only view of a
     * stored formula, and false opens an empty insert form.
     */
    Boolean visualizzaFormula;
    /**
     * While true, the next list tap sends that formula by NFC instead of opening it. The send
     * branch clears it again, so each arming covers one formula.
     */
    Boolean nfcMode = false;
    public static final String TAG = "NfcDemo";
    public static final String MIME_TEXT_PLAIN = "text/plain";
    String selectedFormula;
    private ListView listFormule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formule);

        Intent intent = getIntent();
        titolo = findViewById(R.id.titolo_formule);
        titolo.setText(intent.getStringExtra("titolo"));

        mydb = new DBHelper(this);

        listFormule = findViewById(R.id.listFormule);

        final Cursor res = mydb.getAllFormule(titolo.getText().toString());

        FormulaeCursorAdapter f = new FormulaeCursorAdapter(this, res);
            listFormule.setAdapter(f);

            // Returning true consumes the long press, so the item click listener below does not
            // also fire for the same touch.
            listFormule.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(ActivityFormule.this);
                    dlgAlert.setMessage("Want you delete this formula?");
                    dlgAlert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // id is the row id the list reports for the pressed item, and the
                            // delete is scoped to the current formulary name.
                            mydb.deleteFormula(id, titolo.getText().toString());

                            Cursor f = mydb.getAllFormule(titolo.getText().toString());
                            FormulaeCursorAdapter cursorAdapterF = new FormulaeCursorAdapter(ActivityFormule.this, f);
                            cursorAdapterF.changeCursor(f);
                            listFormule.setAdapter(cursorAdapterF);

                            Toast.makeText(getApplicationContext(), "Cancellato!", Toast.LENGTH_SHORT).show();

                            // recreate reruns onCreate with the same launch intent, so the list is
                            // rebuilt from the database for the same formulary.
                            recreate();
                            return;
                        }
                    });
                    dlgAlert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }
                    });
                    dlgAlert.setTitle("Delete?");
                    dlgAlert.create().show();


                    return true;
                }
            });

            listFormule.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if(!nfcMode) {
                        Intent intent = new Intent(ActivityFormule.this, ActivityInserimento.class);

                        visualizzaFormula = true;

                        intent.putExtra("visualizzazione", visualizzaFormula.booleanValue());
                        // Every getter takes the row id together with the formulary name, so the
                        // same id is looked up within this formulary only.
                        selectedFormula = mydb.getNomeFormula(id, titolo.getText().toString());
                        intent.putExtra("nomeFormulario", titolo.getText().toString());
                        intent.putExtra("titoloFormula", selectedFormula);
                        intent.putExtra("descrizione", mydb.getDescription(id, titolo.getText().toString()));
                        intent.putExtra("corpoFormula", mydb.getCorpoFormula(id, titolo.getText().toString()));
                        // ActivityInserimento reads this extra with getStringExtra and parses it
                        // with Integer.parseInt, so the value must arrive as a numeric string.
                        intent.putExtra("dimensioneCarattere", mydb.getDimensioneCarattere(id, titolo.getText().toString()));
                        // ActivityInserimento reads this with getLongExtra and passes it to
                        // updateFormula if the user edits the formula.
                        intent.putExtra("id", id);

                        startActivity(intent);
                    }
                    else {
                        // The payload is name, description, body and text zoom, one per line;
                        // onPostExecute splits on the same newlines and reads the first four
                        // parts. A newline inside a field travels as "\r" so it shifts no field.
                        NdefRecord record = NdefRecord.createTextRecord(null, mydb.getNomeFormula(id, titolo.getText().toString()).replace("\n", "\r") + "\n" + mydb.getDescription(id, titolo.getText().toString()).replace("\n", "\r") + "\n"
                                + String.valueOf(mydb.getCorpoFormula(id, titolo.getText().toString())).replace("\n", "\r") + "\n" + mydb.getDimensioneCarattere(id, titolo.getText().toString()) + "\n" +
                                "SELECT THE FORMULARY BEFORE RECEVING A FORMULA!");

                        // The record also carries a fifth line holding a note for the receiver.
                        // onPostExecute reads only the first four parts, so that note is never
                        // stored.
                        NdefMessage message = new NdefMessage(new NdefRecord[] { record });
                        // The message is offered to a peer device while this activity stays in
                        // front. nfcMode is then cleared, so the next tap opens a formula
                        // normally.
                        nfcAdapter.enableForegroundNdefPush(ActivityFormule.this, message);
                        Toast.makeText(ActivityFormule.this, "Connect the devices and touch your screen", Toast.LENGTH_LONG).show();
                        nfcMode = false;
                    }
                }
            });

        // Opens an empty insert form for the current formulary. The list picks up the new row in
        // onResume when the user returns.
        floatingFormule = findViewById(R.id.floatingActionButton_formule);
        floatingFormule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                visualizzaFormula = false;
                Intent intent = new Intent(ActivityFormule.this, ActivityInserimento.class);
                intent.putExtra("nomeFormulario", titolo.getText().toString());
                intent.putExtra("visualizzazione", visualizzaFormula.booleanValue());
                startActivity(intent);
            }
        });

        // This is null on devices without NFC, so the NFC button and foreground dispatch check it.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        // The checks run in order: no NFC hardware, NFC switched off (opens NFC settings), Beam
        // switched off (opens sharing settings). Only when all three pass does a press toggle
        // sharing mode on or off.
        floatingNFC = findViewById(R.id.floatingActionButtonNFC);
        floatingNFC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nfcAdapter == null) {
                    Toast.makeText(ActivityFormule.this, "The device does not has NFC hardware.", Toast.LENGTH_SHORT).show();
                }
                else if (!nfcAdapter.isEnabled()) {
                    Toast.makeText(ActivityFormule.this, "Please enable NFC.", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                }
                else if (!nfcAdapter.isNdefPushEnabled()) {
                        Toast.makeText(ActivityFormule.this, "Please enable Android Beam.", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(Settings.ACTION_NFCSHARING_SETTINGS));
                }
                else{
                    if (!nfcMode) {
                        Toast.makeText(ActivityFormule.this, "Select the formula to send", Toast.LENGTH_LONG).show();
                        nfcMode = true;
                    }
                    else{
                        Toast.makeText(ActivityFormule.this, "Sharing mode disabled", Toast.LENGTH_LONG).show();
                        nfcMode = false;
                    }
                }

            }
        });
        // Covers the case where the activity was started by an NFC intent; later tags arrive
        // through onNewIntent. A recreated activity has already handled it.
        if (savedInstanceState == null) handleIntent(getIntent());
    }

    /**
     * Accepts NDEF_DISCOVERED only for text/plain, and TECH_DISCOVERED only if the tag lists the
     * Ndef technology. Any other action is ignored. The tag is read in NdefReaderTask rather than
     * on the calling thread.
     */
    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            String type = intent.getType();
            if (MIME_TEXT_PLAIN.equals(type)) {

                Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                new NdefReaderTask().execute(tag);

            } else {
                Log.d(TAG, "Wrong mime type: " + type);
            }
        } else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {

            // In case we would still use the Tech Discovered Intent
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            String[] techList = tag.getTechList();
            String searchedTech = Ndef.class.getName();

            for (String tech : techList) {
                if (searchedTech.equals(tech)) {
                    new NdefReaderTask().execute(tag);
                    break;
                }
            }
        }
    }

    /**
     * The pending intent targets this same activity class with FLAG_ACTIVITY_SINGLE_TOP, so a tag
     * seen while it is in front comes in through onNewIntent rather than starting a second copy.
     * The single filter matches only text/plain NDEF messages, and the tech list is empty.
     */
    public static void setupForegroundDispatch(final Activity activity, NfcAdapter adapter) {
        final Intent intent = new Intent(activity.getApplicationContext(), activity.getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        final PendingIntent pendingIntent = PendingIntent.getActivity(activity.getApplicationContext(), 0, intent, 0);

        IntentFilter[] filters = new IntentFilter[1];
        String[][] techList = new String[][]{};

        filters[0] = new IntentFilter();
        filters[0].addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
        filters[0].addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filters[0].addDataType(MIME_TEXT_PLAIN);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // addDataType throws only on a malformed MIME string, and MIME_TEXT_PLAIN is a fixed
            // constant.
            throw new RuntimeException("Check your mime type.");
        }

        // Android requires foreground dispatch to be enabled while the activity is resumed, which
        // is why onResume and onPause pair this call with stopForegroundDispatch.
        adapter.enableForegroundDispatch(activity, pendingIntent, filters, techList);
    }

    public static void stopForegroundDispatch(final Activity activity, NfcAdapter adapter) {
        adapter.disableForegroundDispatch(activity);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list is reloaded on every resume, so rows added or edited in ActivityInserimento
        // show up when the user returns.
        if (nfcAdapter != null) setupForegroundDispatch(this, nfcAdapter);

        Cursor f = mydb.getAllFormule(titolo.getText().toString());
        FormulaeCursorAdapter cursorAdapterF = new FormulaeCursorAdapter(this, f);
        cursorAdapterF.changeCursor(f);
        cursorAdapterF.notifyDataSetChanged();
        listFormule.setAdapter(cursorAdapterF);
    }

        @Override
    protected void onPause() {
          // Dispatch is disabled before super.onPause because Android requires it to be turned off
          // before the activity leaves the foreground.
          if (nfcAdapter != null) stopForegroundDispatch(this, nfcAdapter);

          super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    /**
     * doInBackground returns the text of the first well-known text record, or null. onPostExecute
     * runs on the UI thread, where it splits that text and stores it as a new formula.
     */
    private class NdefReaderTask extends AsyncTask<Tag, Void, String> {

        @Override
        protected String doInBackground(Tag... params) {
            Tag tag = params[0];

            Ndef ndef = Ndef.get(tag);
            if (ndef == null) {
                return null;
            }

            // The cached message is the one read when the tag was discovered, so this step does no
            // further I/O with the tag.
            NdefMessage ndefMessage = ndef.getCachedNdefMessage();
            if (ndefMessage == null) {
                return null;
            }

            NdefRecord[] records = ndefMessage.getRecords();
            // The first text record that decodes wins. If decoding throws, the error is logged and
            // the loop moves on to the next record.
            for (NdefRecord ndefRecord : records) {
                if (ndefRecord.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(ndefRecord.getType(), NdefRecord.RTD_TEXT)) {
                    try {
                        return readText(ndefRecord);
                    } catch (UnsupportedEncodingException e) {
                        Log.e(TAG, "Unsupported Encoding", e);
                    }
                }
            }

            return null;
        }

        /**
         * A text record payload starts with a status byte: bit 7 selects UTF-16 over UTF-8, and
         * the low six bits give the language code length. The language code follows, then the
         * text. For example, status 0x02 followed by "en" means the text starts at offset 3.
         */
        private String readText(NdefRecord record) throws UnsupportedEncodingException {
            byte[] payload = record.getPayload();
            if (payload == null || payload.length == 0) {
                return null;
            }

            String textEncoding = ((payload[0] & 128) == 0) ? "UTF-8" : "UTF-16";
            // The language code length is stored in the lower six bits of the status byte
            int languageCodeLength = payload[0] & 0077;
            // This guard stops a declared language length that runs past the payload from yielding
            // a negative string length.
            if (languageCodeLength + 1 > payload.length) {
                return null;
            }

            return new String(payload, languageCodeLength + 1, payload.length - languageCodeLength - 1, textEncoding);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {

                    // With the sender's five lines, elements[0..3] are name, description, body and
                    // zoom. Any payload with fewer than four lines is rejected below.
                    String[] elements = result.split("\\n");
                    if (elements.length < 4) {
                        Log.d(TAG, "Incomplete formula record");
                        return;
                    }
                    // The "\r" markers are turned back into newlines in name, description and
                    // body. The zoom value carries no newlines and is passed unchanged. The
                    // formula is stored under the formulary currently open on this device.
                    mydb.insertFormula(elements[0].replace("\r", "\n"), elements[1].replace("\r", "\n"), titolo.getText().toString(), elements[2].replace("\r", "\n"), elements[3]);
                    Cursor f = mydb.getAllFormule(titolo.getText().toString());
                    FormulaeCursorAdapter cursorAdapterF = new FormulaeCursorAdapter(ActivityFormule.this, f);
                    cursorAdapterF.changeCursor(f);
                    cursorAdapterF.notifyDataSetChanged();
                    listFormule.setAdapter(cursorAdapterF);
            }
        }
    }
}
