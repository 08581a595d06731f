package com.veldara.eugenioanselmino.formulae;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startListsFormulariesSortedByName() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.insertFormulario("Fisica");
        db.insertFormulario("Analisi");

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        ListView list = activity.findViewById(R.id.listFormulari);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Analisi", list.getAdapter().getItem(0));
        assertEquals("Fisica", list.getAdapter().getItem(1));
        assertEquals("The device does not has NFC hardware.", ShadowToast.getTextOfLatestToast());
    }
}
