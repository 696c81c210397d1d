package com.example.printer_manager.printer

import com.example.printer_manager.util.PrintType
import protocol.PrinterProtocol

class M58LLPrinter(printerProtocol: PrinterProtocol?) : M58IISC28Printer(printerProtocol) {
    /**
     * Image items are silently dropped; text and codes behave as in M58IISC28Printer.
     */
    override fun printImage(pathImg: String) {
    }
    override fun getPrinterType(): Int {
        return PrintType.M58LL
    }

    override fun getPrinterName(): String {
        return "M58LL"
    }

}
