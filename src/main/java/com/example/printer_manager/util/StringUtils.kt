package com.example.printer_manager.util

import java.nio.charset.Charset

object StringUtils {

    /** Text bytes for the USB Xprinter in GBK, its character mode: ASCII stays one byte a character. */
    fun strTobytes(str: String): ByteArray {
        return str.toByteArray(Charset.forName("GBK"))
    }
}
