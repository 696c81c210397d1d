/*
 * Keeps the M58II-SC28 barcode and QR printing under its own type and name, but its image printing
 * sends nothing.
 */
package com.example.printer_manager.printer

import com.example.printer_manager.util.PrintType
import printer.protocol.PrinterProtocol

class M58LLPrinter(printerProtocol: PrinterProtocol?) : M58IISC28Printer(printerProtocol) {
    override fun printImage(pathImg: String) {
    }
    override val printerType: Int get() {
        return PrintType.M58LL
    }

    override val printerName: String get() {
        return "M58LL"
    }

}
