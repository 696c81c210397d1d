package com.example.printer_manager.util

import android.os.Build

object DeviceUtil {

    /** True on an Android emulator, which has no printer, radio or terminal services. */
    fun isEmulator(): Boolean {
        return Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE == "goldfish" || Build.HARDWARE == "ranchu"
    }
}
