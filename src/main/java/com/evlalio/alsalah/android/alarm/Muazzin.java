/*
 * Receives broadcasts and acts on their action string. ALARM_AZN hands the intent to callAzan,
 * while ALARM_TSR or the end of device boot leads to updateAlarms; ALARM_GUI and every other
 * action are ignored.
 */
package com.evlalio.alsalah.android.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class Muazzin extends BroadcastReceiver {

    public static final String ALARM_AZN = "AlSalah.Alarm.AZN";
    public static final String ALARM_GUI = "AlSalah.Alarm.GUI";
    public static final String ALARM_TSR = "AlSalah.Alarm.TSR";

    private void callAzan(Intent intent) {
    }

    public void onReceive(Context context, Intent intent) {
        String act = intent.getAction();

        if (ALARM_AZN.equals(act)) {
            callAzan(intent);
        }
        else if (ALARM_TSR.equals(act) || Intent.ACTION_BOOT_COMPLETED.equals(act)) {
            updateAlarms();
        }
    }

    public void updateAlarms() {

    }
}
