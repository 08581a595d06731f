/*
 * Stand-in for a Beam-capable NFC device, for the tests. Android Beam is gone from SDK 35: there
 * the real isNdefPushEnabled() always answers false and enableForegroundNdefPush does nothing, and
 * ShadowNfcAdapter shadows neither. This Robolectric shadow reports a Beam switch that a test sets,
 * and keeps the message that enableForegroundNdefPush registers, readable through
 * getNdefPushMessage().
 */
package com.veldara.eugenioanselmino.formulae;

import android.app.Activity;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNfcAdapter;

@Implements(NfcAdapter.class)
public class ShadowBeamNfcAdapter extends ShadowNfcAdapter {
    private boolean ndefPushEnabled;

    public void setNdefPushEnabled(boolean enabled) {
        ndefPushEnabled = enabled;
    }

    @Implementation
    protected boolean isNdefPushEnabled() {
        return ndefPushEnabled;
    }

    @Implementation
    protected void enableForegroundNdefPush(Activity activity, NdefMessage message) {
        setNdefPushMessage(message, activity);
    }
}
