/*
 * Handles one formula in three modes, chosen by the visualizzazione and modifica flags. The first
 * mode inserts a new formula, the second shows a stored one read-only, and the third edits it. The
 * floating button drives the changes between modes: insert mode saves and closes, view mode
 * switches to edit mode, and edit mode updates the stored row and closes. The formula body itself
 * is edited in ActivityInserimentoFormula, which hands its result back through onNewIntent.
 */
package com.veldara.eugenioanselmino.formulae;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import io.github.kexanie.library.MathView;

public class ActivityInserimento extends AppCompatActivity {
    EditText titoloFormula;
    EditText descrizioneFormula;
    MathView corpoFormula;
    TextView inserisciFormula;
    private FloatingActionButton floatingInsert;
    DBHelper mydb;
    /**
     * This flag becomes true only when the user leaves view mode. After that, the button saves
     * with updateFormula instead of insertFormula.
     */
    Boolean modifica = false;

    Boolean visualizzazione;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insert);

        mydb = new DBHelper(this);

        titoloFormula = findViewById(R.id.setTitoloFormula);
        descrizioneFormula = findViewById(R.id.description_formula);
        inserisciFormula = findViewById(R.id.inserimentoFormula);
        floatingInsert = findViewById(R.id.floatingActionButton_insert);
        corpoFormula = findViewById(R.id.formulaMathView);
        // The rendered body stays hidden until there is one to show. Until then, inserisciFormula
        // is visible as the prompt.
        corpoFormula.setVisibility(View.INVISIBLE);

        Bundle bundle = getIntent().getExtras();
        // Both launch paths in ActivityFormule put this extra, so the bundle is present. If the
        // extra were absent, getBoolean would return false and the screen would open in insert
        // mode.
        visualizzazione = bundle.getBoolean("visualizzazione");

        if(visualizzazione){
            Intent intent = getIntent();

            titoloFormula.setText(intent.getStringExtra("titoloFormula"));
            titoloFormula.setEnabled(false);
            descrizioneFormula.setText(intent.getStringExtra("descrizione"));
            descrizioneFormula.setEnabled(false);
            corpoFormula.setText(intent.getStringExtra("corpoFormula"));
            // This throws NumberFormatException unless the extra holds a numeric string.
            corpoFormula.getSettings().setTextZoom(Integer.parseInt(intent.getStringExtra("dimensioneCarattere")));
            corpoFormula.setVisibility(View.VISIBLE);
            inserisciFormula.setVisibility(View.GONE);

            floatingInsert.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.dotlogo));
        }
        floatingInsert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getIntent();

                // The two flags select exactly one branch: new formula, view switching to edit, or
                // save changes. The combination of both true is never set.
                if(!visualizzazione && !modifica) {
                    mydb.insertFormula(titoloFormula.getText().toString(), descrizioneFormula.getText().toString(), intent.getStringExtra("nomeFormulario"),
                            corpoFormula.getText(), String.valueOf(corpoFormula.getSettings().getTextZoom()));
                    finish();
                }
                else if(visualizzazione && !modifica){
                    titoloFormula.setEnabled(true);
                    descrizioneFormula.setEnabled(true);
                    visualizzazione = false;
                    modifica = true;
                    corpoFormula.setVisibility(View.INVISIBLE);
                    inserisciFormula.setVisibility(View.VISIBLE);
                    inserisciFormula.setText("Click to modify your formula...");
                    floatingInsert.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.checkmark));
                }

                else if(!visualizzazione && modifica) {
                    // The id comes from the view-mode launch. It defaults to 0 only if that extra
                    // is missing.
                    mydb.updateFormula(intent.getLongExtra("id", 0), titoloFormula.getText().toString(), descrizioneFormula.getText().toString(), intent.getStringExtra("nomeFormulario"),
                            corpoFormula.getText(), String.valueOf(corpoFormula.getSettings().getTextZoom()));
                    finish();
                }
            }
        });
    }
    /**
     * The body is passed still wrapped in its "$$" delimiters, together with the current integer
     * text zoom; the editor strips the delimiters on arrival.
     */
    public void setFormula(View v){

        Intent intent = new Intent(ActivityInserimento.this, ActivityInserimentoFormula.class);
        intent.putExtra("corpoFormulaDaModificare", corpoFormula.getText());
        intent.putExtra("dimensioneCarattere", corpoFormula.getSettings().getTextZoom());
        startActivity(intent);
    }

    /**
     * Reached when ActivityInserimentoFormula brings this instance back to front. getIntent still
     * returns the original launch intent, so nomeFormulario and id remain available to the save
     * button. The zoom falls back to 120 if absent.
     */
    @Override
    protected void onNewIntent (Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("formulaInserita", false) == true) {
            corpoFormula.setVisibility(View.VISIBLE);
            inserisciFormula.setVisibility(View.GONE);
            corpoFormula.setText(intent.getStringExtra("TexFormula"));
            corpoFormula.getSettings().setTextZoom(intent.getIntExtra("dimensioneCarattere", 120));
        }
    }
}
