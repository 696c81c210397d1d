package com.example.printer_manager

import com.example.printer_manager.util.Line
import com.example.printer_manager.util.PrintType
import com.google.gson.JsonParser
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import printer.protocol.PrinterProtocol

/** The rules the ESC/POS jobs rest on: the DPP-250 line layout and PrinterProtocol's bytes. */
@RunWith(RobolectricTestRunner::class)
class EscPosRulesTest {
    private fun line(options: String, text: String) =
        Line(JsonParser.parseString("""{"options":[$options],"text":[$text]}""").asJsonObject, PrintType.DPP_250)

    private fun option(colwidth: Int, align: Int, type: Int = 1, fontsize: Int = 0) =
        """{"colwidth":$colwidth,"bold":false,"fontsize":$fontsize,"align":$align,"type":$type}"""

    @Test
    fun linesArePaddedToTheirColumnsAndTheWidth() {
        // two half columns of 16: left and right aligned
        assertEquals("A" + " ".repeat(15) + "{reset}" + " ".repeat(12) + "9.99{reset}{br}",
            line(option(50, 0) + "," + option(50, 1), "\"A\",\"9.99\"").generatePrintData())
        // {w} takes no room on paper: the line is still padded to 32
        val wide = line(option(100, 3, fontsize = 1), "\"TOTAL\"")
        assertEquals("{w}TOTAL{reset}" + " ".repeat(27) + "{br}", wide.generatePrintData())
        assertEquals("TOTAL", wide.lineaSinFormato)
        // a separator fills its column with dashes
        assertEquals("-".repeat(32) + "{reset}{br}", line(option(100, 0, type = 3), "\" \"").generatePrintData())
    }

    @Test
    fun printerProtocolWritesEscPos() {
        val out = ByteArrayOutputStream()
        val printer = PrinterProtocol(ByteArrayInputStream(ByteArray(0)), out)
        printer.reset()
        printer.printText("{b}{w}A{reset}{br}")
        printer.printBarcode(75, "012345")
        printer.printQrCode(4, 3, "QR")
        printer.feed(80)
        val hex = out.toByteArray().joinToString(" ") { "%02X".format(it) }
        assertEquals(listOf(
            "1B 40",                                                   // ESC @
            "1B 21 00 1B 49 00 1B 21 08 1B 21 28 41 1B 21 00 1B 49 00 0A", // bold, bold + wide, A, reset, LF
            "1D 6B 49 05 7B 43 01 17 2D",                              // GS k Code 128, set C 01 23 45
            "1D 28 6B 04 00 31 41 32 00 1D 28 6B 03 00 31 43 04 1D 28 6B 03 00 31 45 33", // QR model 2, size 4, ecc H
            "1D 28 6B 05 00 31 50 30 51 52 1D 28 6B 03 00 31 51 30",   // store "QR", print
            "1B 4A 50"                                                 // ESC J 80
        ).joinToString(" "), hex)
    }
}
