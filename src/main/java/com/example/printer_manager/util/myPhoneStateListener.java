/*
 * Keeps the latest signal strength reported to this listener and, for GSM readings, sends the
 * operator name and strength as a JSON string to the signal observer from UtilGreenPrinterKt.
 */
package com.example.printer_manager.util;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.util.Log;

import com.example.printer_manager.greenprinter.UtilGreenPrinterKt;

import com.google.gson.JsonObject;

public class myPhoneStateListener extends PhoneStateListener {

    private int signalStrengthValue;
    private String simOperatorName;

    public int getLevelSignal() {
        return signalStrengthValue;
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        if (signalStrength.isGsm()) {
            if (signalStrength.getGsmSignalStrength() != 99) {
                // 2 * ASU - 113 gives dBm: 20 gives -73, which is emitted below as 73; a raw 99,
                // Android's unknown value, is stored and emitted unchanged.
                signalStrengthValue = signalStrength.getGsmSignalStrength() * 2 - 113;
                Log.v("NEW SIGNAL", " ====>>>>> " + Math.abs(signalStrengthValue));
            } else {
                signalStrengthValue = signalStrength.getGsmSignalStrength();
                Log.v("NEW SIGNAL 2", " ====>>>>> " + signalStrengthValue);
            }
            JsonObject signal = new JsonObject();
            signal.addProperty("operator", this.simOperatorName);
            signal.addProperty("signal", Math.abs(signalStrengthValue));
            Log.v("SIGNAL EMITED", " ====>>>>> " + signal.toString());
            UtilGreenPrinterKt.getSignalObserver().onNext(signal.toString());
        } else {
            // Non-GSM readings only store the CDMA dBm and send nothing.
            signalStrengthValue = signalStrength.getCdmaDbm();
        }
    }

    public void setSimOperatorName(String simOperatorName) {
        this.simOperatorName = simOperatorName;
    }
}
