/*
 * Start screen that lists the formulary names read through DBHelper.getAllFormulari. Tapping a
 * name opens ActivityFormule with that name under the extra "titolo". A long press asks for
 * confirmation before dropping the formulary's table and removing the name from the list. The
 * floating button opens CustomDialogClass with the shared DBHelper, then puts a freshly loaded
 * list on the ListView. At startup a toast reports whether NFC and Android Beam are available.
 */
package com.veldara.eugenioanselmino.formulae;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    DBHelper mydb ;
    private ListView listView;
    /**
     * Shared by both item listeners; the delete callback reads it when Yes is pressed, so it holds
     * the name from the most recent long press.
     */
    String selectedFormulario;
    private FloatingActionButton floatingMaine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mydb = new DBHelper(this);

        listView = findViewById(R.id.listFormulari);
        // Raw ArrayList of the table names returned by DBHelper, in alphabetical order.
        final ArrayList array_list = mydb.getAllFormulari();
        final ArrayAdapter arrayAdapter =
                new ArrayAdapter(this, R.layout.basic_adapter,R.id.textViewAdapter, array_list);
        listView.setAdapter(arrayAdapter);

        floatingMaine = findViewById(R.id.floatingActionButton_maine);
        floatingMaine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog gets the activity's DBHelper, so it works on the same database
                    // that this list reads.
                    CustomDialogClass cdd=new CustomDialogClass(MainActivity.this, mydb);
                    cdd.show();
                    // A new adapter is built from a fresh read of the tables instead of changing
                    // the first one. This is why the delete handler looks up whichever adapter is
                    // currently on screen.
                    ArrayList array_list1 = mydb.getAllFormulari();
                    ArrayAdapter arrayAdapter1 =new ArrayAdapter(MainActivity.this,R.layout.basic_adapter,R.id.textViewAdapter,array_list1);
                    listView.setAdapter(arrayAdapter1);
                    arrayAdapter1.notifyDataSetChanged();
                }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,final int position, long id) {

                // Items are the String table names that the adapter was built from.
                selectedFormulario = (String) listView.getItemAtPosition(position);

                AlertDialog.Builder adb=new AlertDialog.Builder(MainActivity.this);
                adb.setMessage("Want you delete this formulary?");
                adb.setPositiveButton("Yes", new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mydb.deleteFormulario(selectedFormulario);
                        // Removes from the adapter on screen, which the FAB handler may have replaced.
                        ArrayAdapter shownAdapter = (ArrayAdapter) listView.getAdapter();
                        shownAdapter.remove(selectedFormulario);
                        shownAdapter.notifyDataSetChanged();
                        Toast.makeText(getApplicationContext(), "Deleted!", Toast.LENGTH_SHORT).show();
                    }});
                adb.setNegativeButton("No", new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}});

                AlertDialog alertDialog = adb.create();
                alertDialog.setTitle("Delete?");
                alertDialog.show();

                // Returning true consumes the long press, so onItemClick does not also fire and
                // open the formulary.
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    selectedFormulario = (String) listView.getItemAtPosition(position);
                    Intent intent = new Intent(MainActivity.this, ActivityFormule.class);
                    // "titolo" is the key under which the formulary name is passed to
                    // ActivityFormule.
                    intent.putExtra("titolo",selectedFormulario);
                    startActivity(intent);

                }});

        // Check if NFC hardware is supported on the device.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
            Toast.makeText(this, "The device does not has NFC hardware.",
                    Toast.LENGTH_SHORT).show();
        }
        // Check if device supports Android Beam
        else if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)) {
            Toast.makeText(this, "Android Beam is not supported.",
                    Toast.LENGTH_SHORT).show(); }
        else {
            // Reached only when the device has NFC and runs Jelly Bean or later.
            Toast.makeText(this, "To receive a formula SELECT THE DESTINATION FORMULARY PREVIOUSLY",
                    Toast.LENGTH_LONG).show(); }

    }//onCreate

}
