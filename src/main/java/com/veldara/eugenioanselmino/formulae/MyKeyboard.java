/*
 * Builds an on-screen formula keypad as a LinearLayout and types LaTeX-style text into whatever
 * text field owns the InputConnection it is given. Construction inflates the keypad layout into
 * the view, finds each key, registers this one object as every key's click listener and fills a
 * table from key id to inserted string. A click then goes to the field through the
 * InputConnection. The delete key removes text, the change key swaps which of two key sets is
 * shown, and every other key commits its mapped string. Nothing is typed until setInputConnection
 * has been called with a non-null connection.
 */
package com.veldara.eugenioanselmino.formulae;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * One listener instance serves all keys, so onClick tells keys apart only by view id, never by
 * which field it came from.
 */
public class MyKeyboard extends LinearLayout implements View.OnClickListener {
    /**
     * Digit keys stay on screen in both key sets, because neither visibility method touches them.
     */
    private Button mButton1;
    private Button mButton2;
    private Button mButton3;
    private Button mButton4;
    private Button mButton5;
    private Button mButton6;
    private Button mButton7;
    private Button mButton8;
    private Button mButton9;
    private Button mButton0;

    /**
     * Delete and several template keys are ImageButtons, while others are Buttons; each field type
     * must match the view type in the inflated layout, or the assignment in init throws
     * ClassCastException.
     */
    private ImageButton mButtonDelete;
    private Button mButtonPiu;
    private Button meno;
    private Button tondaa;
    private Button tondac;
    private Button quadraa;
    private Button quadrac;
    private Button graffaa;
    private Button graffac;
    /**
     * Letter, Greek, trig, integral and sum keys from here to elev form the first key set, which
     * the change key hides when it switches to the extra set.
     */
    private Button a;
    private Button b;
    private Button inf;
    private Button x;
    private Button y;
    private Button z;
    private Button pi;
    private Button alpha;
    private Button beta;
    private Button gamma;
    private Button sin;
    private Button cos;
    private Button tan;
    private Button asin;
    private Button acos;
    private Button atan;
    private ImageButton bint;
    private ImageButton bintdef;
    private ImageButton sum;
    private ImageButton sumestremi;
    private ImageButton frac;
    private ImageButton nabla;
    private ImageButton delta;
    private Button uguale;
    private ImageButton rad;
    private ImageButton elev;

    private Button fx;
    private Button Fx;

    /**
     * Change key; it inserts no text and has no entry in keyValues, so onClick handles it before
     * the table lookup.
     */
    private ImageButton change;

    /**
     * Keys from ln down to piumeno form the extra set, shown only while changed is true.
     */
    private Button ln;
    private ImageButton log;
    private ImageButton vector;
    private ImageButton ped;
    private ImageButton pedApi;
    private ImageButton sqrt;
    private ImageButton rad3;
    private ImageButton x2;
    private ImageButton x3;
    private Button n;
    private Button m;
    private Button l;
    private Button s;
    private Button mu;
    private Button theta;

    private Button slash;
    private Button i;
    private Button k;

    private Button maggug;
    private Button minug;
    private Button diverso;
    private Button piumeno;

    /**
     * This will map the button resource id to the String value that we want to
     * input when that button is clicked.
     */
    SparseArray<String> keyValues = new SparseArray<>();

    // Our communication link to the EditText
    InputConnection inputConnection;

    /**
     * Code-only constructor; it chains to the three-argument form so that init runs on every
     * construction path.
     */
    public MyKeyboard(Context context) {
        this(context, null, 0);
    }

    /**
     * Constructor used when the view is inflated from XML; it also ends in init.
     */
    public MyKeyboard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Whichever constructor is used, the keys, listeners and key table are all ready before the
     * view can be clicked.
     */
    public MyKeyboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Order matters: the layout must be inflated before any findViewById, because lookups before
     * that find no children and the following setOnClickListener calls would then throw
     * NullPointerException. The attrs argument is not read.
     */
    private void init(Context context, AttributeSet attrs) {
        // initialize buttons
        LayoutInflater.from(context).inflate(R.layout.formulae_keyboard, this, true);
        // Passing this as root with attach set to true makes the inflated keys children of this
        // LinearLayout, so these lookups search this keypad and not the whole window.
        mButton1 = findViewById(R.id.b1);
        mButton2 = findViewById(R.id.b2);
        mButton3 = findViewById(R.id.b3);
        mButton4 = findViewById(R.id.b4);
        mButton5 = findViewById(R.id.b5);
        mButton6 = findViewById(R.id.b6);
        mButton7 = findViewById(R.id.b7);
        mButton8 = findViewById(R.id.b8);
        mButton9 = findViewById(R.id.b9);
        mButton0 = findViewById(R.id.b0);
        mButtonDelete = findViewById(R.id.bcanc);
        mButtonPiu = findViewById(R.id.bpiu);
        meno = findViewById(R.id.bmeno);
        tondaa = findViewById(R.id.btonda1);
        tondac = findViewById(R.id.btonda2);
        quadraa = findViewById(R.id.bquadra1);
        quadrac = findViewById(R.id.bquadra2);
        graffaa = findViewById(R.id.bgraffa1);
        graffac = findViewById(R.id.bgraffa2);
        a = findViewById(R.id.ba);
        b = findViewById(R.id.bb);
        inf = findViewById(R.id.binfinito);
        x = findViewById(R.id.bx);
        y = findViewById(R.id.by);
        z = findViewById(R.id.bz);
        pi = findViewById(R.id.bpi);
        alpha = findViewById(R.id.balpha);
        beta = findViewById(R.id.bbeta);
        gamma = findViewById(R.id.bgamma);
        sin = findViewById(R.id.bsin);
        cos = findViewById(R.id.bcos);
        tan = findViewById(R.id.btan);
        asin = findViewById(R.id.barcsin);
        acos = findViewById(R.id.barccos);
        atan = findViewById(R.id.barctan);
        bint = findViewById(R.id.bint);
        bintdef = findViewById(R.id.bintegraledefinito);
        sum = findViewById(R.id.bsommatoria);
        sumestremi = findViewById(R.id.bsommatoriaestremi);
        frac = findViewById(R.id.bfrazione);
        nabla = findViewById(R.id.bnabla);
        delta = findViewById(R.id.bdelta);
        uguale = findViewById(R.id.buguale);
        rad = findViewById(R.id.brad);
        elev = findViewById(R.id.belev);
        change = findViewById(R.id.bcambio);
        ln = findViewById(R.id.bln);
        log = findViewById(R.id.blog);
        vector = findViewById(R.id.bvec);
        ped = findViewById(R.id.bpedice);
        pedApi = findViewById(R.id.bpediceapice);
        sqrt = findViewById(R.id.bsqrt);
        rad3 = findViewById(R.id.brad3);
        x2 = findViewById(R.id.bxquadro);
        x3 = findViewById(R.id.bxcubo);
        n = findViewById(R.id.bn);
        m = findViewById(R.id.bm);
        l = findViewById(R.id.bl);
        s = findViewById(R.id.bs);
        mu = findViewById(R.id.bmu);
        theta = findViewById(R.id.bteta);
        slash = findViewById(R.id.slash);
        i = findViewById(R.id.bi);
        k = findViewById(R.id.bk);
        fx = findViewById(R.id.bfx);
        Fx = findViewById(R.id.bFx);
        maggug = findViewById(R.id.bmaggioreuguale);
        minug = findViewById(R.id.bminoreuguale);
        diverso = findViewById(R.id.bdiverso);
        piumeno = findViewById(R.id.bpiumeno);

        // set button click listeners
        mButton1.setOnClickListener(this);
        // Every key found above is registered here, including delete and change, so onClick is the
        // single entry point for all input.
        mButton2.setOnClickListener(this);
        mButton3.setOnClickListener(this);
        mButton4.setOnClickListener(this);
        mButton5.setOnClickListener(this);
        mButton6.setOnClickListener(this);
        mButton7.setOnClickListener(this);
        mButton8.setOnClickListener(this);
        mButton9.setOnClickListener(this);
        mButton0.setOnClickListener(this);
        mButtonDelete.setOnClickListener(this);
        mButtonPiu.setOnClickListener(this);
        meno.setOnClickListener(this);

        tondaa.setOnClickListener(this);
        tondac.setOnClickListener(this);
        quadraa.setOnClickListener(this);
        quadrac.setOnClickListener(this);
        graffaa.setOnClickListener(this);
        graffac.setOnClickListener(this);
        a.setOnClickListener(this);
        b.setOnClickListener(this);
        inf.setOnClickListener(this);
        x.setOnClickListener(this);
        y.setOnClickListener(this);
        z.setOnClickListener(this);
        pi.setOnClickListener(this);
        alpha.setOnClickListener(this);
        beta.setOnClickListener(this);
        gamma.setOnClickListener(this);
        sin.setOnClickListener(this);
        cos.setOnClickListener(this);
        tan.setOnClickListener(this);
        asin.setOnClickListener(this);
        acos.setOnClickListener(this);
        atan.setOnClickListener(this);
        bint.setOnClickListener(this);
        bintdef.setOnClickListener(this);
        sum.setOnClickListener(this);
        sumestremi.setOnClickListener(this);
        frac.setOnClickListener(this);
        nabla.setOnClickListener(this);
        delta.setOnClickListener(this);
        uguale.setOnClickListener(this);
        rad.setOnClickListener(this);
        elev.setOnClickListener(this);

        change.setOnClickListener(this);

        ln.setOnClickListener(this);
        log.setOnClickListener(this);
        vector.setOnClickListener(this);
        ped.setOnClickListener(this);
        pedApi.setOnClickListener(this);
        sqrt.setOnClickListener(this);
        rad3.setOnClickListener(this);
        x2.setOnClickListener(this);
        x3.setOnClickListener(this);
        n.setOnClickListener(this);
        m.setOnClickListener(this);
        l.setOnClickListener(this);
        s.setOnClickListener(this);
        mu.setOnClickListener(this);
        theta.setOnClickListener(this);
        slash.setOnClickListener(this);
        i.setOnClickListener(this);
        k.setOnClickListener(this);
        fx.setOnClickListener(this);
        Fx.setOnClickListener(this);
        maggug.setOnClickListener(this);
        minug.setOnClickListener(this);
        diverso.setOnClickListener(this);
        piumeno.setOnClickListener(this);

        // map buttons IDs to input strings
        keyValues.put(R.id.b1, "1");
        // Every registered key except bcanc and bcambio gets an entry, so the lookup in onClick's
        // final branch finds a string for each key that reaches it.
        keyValues.put(R.id.b2, "2");
        keyValues.put(R.id.b3, "3");
        keyValues.put(R.id.b4, "4");
        keyValues.put(R.id.b5, "5");
        keyValues.put(R.id.b6, "6");
        keyValues.put(R.id.b7, "7");
        keyValues.put(R.id.b8, "8");
        keyValues.put(R.id.b9, "9");
        keyValues.put(R.id.b0, "0");
        keyValues.put(R.id.bpiu, "+");
        keyValues.put(R.id.bmeno, "-");
        keyValues.put(R.id.btonda1, "(");
        keyValues.put(R.id.btonda2, ")");
        keyValues.put(R.id.bquadra1, "[");
        keyValues.put(R.id.bquadra2, "]");
        keyValues.put(R.id.bgraffa1, "{");
        keyValues.put(R.id.bgraffa2, "}");
        keyValues.put(R.id.ba, "a");
        keyValues.put(R.id.bb, "b");
        // A trailing space follows each bare command such as \infty, so a letter typed next does
        // not run into the command name; without it, pi followed by x would read as the unknown
        // command \pix.
        keyValues.put(R.id.binfinito, "\\infty ");
        keyValues.put(R.id.bx, "x");
        keyValues.put(R.id.by, "y");
        keyValues.put(R.id.bz, "z");
        keyValues.put(R.id.bpi, "\\pi ");
        keyValues.put(R.id.balpha, "\\alpha ");
        keyValues.put(R.id.bbeta, "\\beta ");
        keyValues.put(R.id.bgamma, "\\gamma ");
        // Function keys insert a whole call with x as its argument, so one tap produces for
        // example \sin(x), and the user edits the argument afterwards.
        keyValues.put(R.id.bsin, "\\sin(x)");
        keyValues.put(R.id.bcos, "\\cos(x)");
        keyValues.put(R.id.btan, "\\tan(x)");
        keyValues.put(R.id.barcsin, "\\arcsin(x)");
        keyValues.put(R.id.barccos, "\\arccos(x)");
        keyValues.put(R.id.barctan, "\\arctan(x)");
        keyValues.put(R.id.bint, "\\int ");
        // Template keys insert placeholder bounds such as a and b or n=0 and k, which the user
        // then overwrites by deleting and retyping.
        keyValues.put(R.id.bintegraledefinito, "\\int_{a}^{b}");
        keyValues.put(R.id.bsommatoria, "\\sum ");
        keyValues.put(R.id.bsommatoriaestremi, "\\sum_{n=0}^{k}");
        // Because commitText is called with newCursorPosition 1, the cursor lands after the whole
        // template, here after the closing brace of {b}, not inside it.
        keyValues.put(R.id.bfrazione, "\\frac{a}{b}");
        keyValues.put(R.id.bnabla, "\\nabla ");
        keyValues.put(R.id.bdelta, "\\Delta ");
        keyValues.put(R.id.buguale, "=");
        // The general root puts the index in square brackets and the radicand in braces; rad3
        // below uses the same form with a fixed index of 3.
        keyValues.put(R.id.brad, "\\sqrt[n]{x}");
        keyValues.put(R.id.belev, "x^{n}");

        keyValues.put(R.id.bln, "\\ln(x)");
        keyValues.put(R.id.blog, "\\log_{10}(x)");
        keyValues.put(R.id.bvec, "\\vec{x}");
        keyValues.put(R.id.bpedice, "x_{n}");
        keyValues.put(R.id.bpediceapice, "x_{n}^{y}");
        keyValues.put(R.id.bsqrt, "\\sqrt{x}");
        keyValues.put(R.id.brad3, "\\sqrt[3]{x}");
        keyValues.put(R.id.bxquadro, "x^{2}");
        keyValues.put(R.id.bxcubo, "x^{3}");
        keyValues.put(R.id.bn, "n");
        keyValues.put(R.id.bm, "m");
        keyValues.put(R.id.bl, "l");
        keyValues.put(R.id.bs, "s");
        keyValues.put(R.id.bmu, "\\mu ");
        keyValues.put(R.id.bteta, "\\theta ");
        keyValues.put(R.id.slash, "/");
        keyValues.put(R.id.bi, "i");
        keyValues.put(R.id.bk, "k");

        // f(x) and F(x) are plain text with no backslash, so they need no trailing space.
        keyValues.put(R.id.bfx, "f(x)");
        keyValues.put(R.id.bFx, "F(x)");

        // Comparison commands follow the same trailing-space rule as the Greek letters.
        keyValues.put(R.id.bmaggioreuguale, "\\ge ");
        keyValues.put(R.id.bminoreuguale, "\\le ");
        keyValues.put(R.id.bdiverso, "\\neq ");
        keyValues.put(R.id.bpiumeno, "\\pm ");


    }

    /**
     * Text is sent only through the InputConnection, so the keypad works with any editor that
     * hands one over and never touches the EditText itself.
     */
    @Override
    public void onClick(View v) {
        // do nothing if the InputConnection has not been set yet
        if (inputConnection == null) return;

        // Delete text or input key value
        // All communication goes through the InputConnection
        if (v.getId() == R.id.bcanc) {
            // Delete text or input key value depending on
            // the selected text.
            if (TextUtils.isEmpty(inputConnection.getSelectedText(0))) {
                // no selection, so delete previous character
                inputConnection.deleteSurroundingText(1, 0);
            } else {
                // delete the selection
                inputConnection.commitText("", 1);
            }
        } else if (v.getId() == R.id.bcambio) {

            // The first press starts from changed false, so it shows the extra set. Each later
            // press flips the flag and calls the matching method, so the flag and the visible set
            // stay in step only while these methods are called through this key.
            if(!changed) {
                changed = true;
                makeKeyboardExtraVisible();
            } else {
                changed = false;
                makeKeyboardExtraInvisible();
            }
        } else {
            // Committing a string replaces any current selection. A multi-character entry such as
            // \pi followed by a space is four characters, so removing it takes four presses of
            // delete when nothing is selected.
            String value = keyValues.get(v.getId());
            inputConnection.commitText(value, 1);
        }

    }

    // The activity (or some parent or controller) must give us
    // a reference to the current EditText's InputConnection
    public void setInputConnection(InputConnection ic) {
        // Set each time focus moves to another field; until then onClick ignores clicks, and every
        // later key goes to the connection set most recently.
        this.inputConnection = ic;
    }

    /**
     * Boxed Boolean starting at false; it is read and written only by onClick, and the two
     * visibility methods below do not update it.
     */
    Boolean changed = false;
    /**
     * Switches to the extra key set: the first set is set to GONE, so it also gives up its layout
     * space, and the extra set becomes VISIBLE.
     */
    public void makeKeyboardExtraVisible() {

        // The first set hidden here is the exact list made VISIBLE again in
        // makeKeyboardExtraInvisible; a key added to one list must be added to the other, or it
        // stays in the wrong state after a round trip.
        a.setVisibility(GONE);
        b.setVisibility(GONE);
        inf.setVisibility(GONE);
        x.setVisibility(GONE);
        y.setVisibility(GONE);
        z.setVisibility(GONE);

        pi.setVisibility(GONE);
        alpha.setVisibility(GONE);
        beta.setVisibility(GONE);
        gamma.setVisibility(GONE);
        sin.setVisibility(GONE);
        cos.setVisibility(GONE);
        tan.setVisibility(GONE);
        asin.setVisibility(GONE);
        acos.setVisibility(GONE);
        atan.setVisibility(GONE);
        bint.setVisibility(GONE);
        bintdef.setVisibility(GONE);
        sum.setVisibility(GONE);
        sumestremi.setVisibility(GONE);
        frac.setVisibility(GONE);
        nabla.setVisibility(GONE);
        delta.setVisibility(GONE);
        rad.setVisibility(GONE);
        elev.setVisibility(GONE);
        // Square brackets belong to the first set, while curly braces are never hidden.
        quadraa.setVisibility(GONE);
        quadrac.setVisibility(GONE);


        // Every extra key shown here is hidden again in makeKeyboardExtraInvisible, so the two
        // methods are exact opposites.
        ln.setVisibility(VISIBLE);
        log.setVisibility(VISIBLE);
        vector.setVisibility(VISIBLE);
        ped.setVisibility(VISIBLE);
        pedApi.setVisibility(VISIBLE);
        sqrt.setVisibility(VISIBLE);
        rad3.setVisibility(VISIBLE);
        x2.setVisibility(VISIBLE);
        x3.setVisibility(VISIBLE);
        n.setVisibility(VISIBLE);
        m.setVisibility(VISIBLE);
        l.setVisibility(VISIBLE);
        s.setVisibility(VISIBLE);
        mu.setVisibility(VISIBLE);
        theta.setVisibility(VISIBLE);
        slash.setVisibility(VISIBLE);
        i.setVisibility(VISIBLE);
        k.setVisibility(VISIBLE);
        fx.setVisibility(VISIBLE);
        Fx.setVisibility(VISIBLE);
        maggug.setVisibility(VISIBLE);
        minug.setVisibility(VISIBLE);
        diverso.setVisibility(VISIBLE);
        piumeno.setVisibility(VISIBLE);

        // Round brackets appear only with the extra set and are hidden again when the first set
        // returns.
        tondaa.setVisibility(VISIBLE);
        tondac.setVisibility(VISIBLE);


    }

    /**
     * Restores the first key set and hides the extra set, undoing makeKeyboardExtraVisible key for
     * key; digits, plus, minus, curly braces, equals, delete and change keep whatever visibility
     * they had.
     */
    public void makeKeyboardExtraInvisible() {

        // Visibility reached before the first toggle comes from the inflated layout, since neither
        // method runs during construction.
        a.setVisibility(VISIBLE);
        b.setVisibility(VISIBLE);
        inf.setVisibility(VISIBLE);
        x.setVisibility(VISIBLE);
        y.setVisibility(VISIBLE);
        z.setVisibility(VISIBLE);

        pi.setVisibility(VISIBLE);
        alpha.setVisibility(VISIBLE);
        beta.setVisibility(VISIBLE);
        gamma.setVisibility(VISIBLE);
        sin.setVisibility(VISIBLE);
        cos.setVisibility(VISIBLE);
        tan.setVisibility(VISIBLE);
        asin.setVisibility(VISIBLE);
        acos.setVisibility(VISIBLE);
        atan.setVisibility(VISIBLE);
        bint.setVisibility(VISIBLE);
        bintdef.setVisibility(VISIBLE);
        sum.setVisibility(VISIBLE);
        sumestremi.setVisibility(VISIBLE);
        frac.setVisibility(VISIBLE);
        nabla.setVisibility(VISIBLE);
        delta.setVisibility(VISIBLE);
        rad.setVisibility(VISIBLE);
        elev.setVisibility(VISIBLE);
        // Same two keys as in makeKeyboardExtraVisible; listing them in a different order has no
        // effect.
        quadrac.setVisibility(VISIBLE);
        quadraa.setVisibility(VISIBLE);


        // GONE rather than INVISIBLE, so the first set can take back the room that the extra set
        // used.
        ln.setVisibility(GONE);
        log.setVisibility(GONE);
        vector.setVisibility(GONE);
        ped.setVisibility(GONE);
        pedApi.setVisibility(GONE);
        sqrt.setVisibility(GONE);
        rad3.setVisibility(GONE);
        x2.setVisibility(GONE);
        x3.setVisibility(GONE);
        n.setVisibility(GONE);
        m.setVisibility(GONE);
        l.setVisibility(GONE);
        s.setVisibility(GONE);
        mu.setVisibility(GONE);
        theta.setVisibility(GONE);
        slash.setVisibility(GONE);
        i.setVisibility(GONE);
        k.setVisibility(GONE);
        fx.setVisibility(GONE);
        Fx.setVisibility(GONE);
        maggug.setVisibility(GONE);
        minug.setVisibility(GONE);
        diverso.setVisibility(GONE);
        piumeno.setVisibility(GONE);

        // Round brackets go with the extra set, so in the first set only square and curly brackets
        // can be typed.
        tondac.setVisibility(GONE);
        tondaa.setVisibility(GONE);


    }
}
