package com.example.printer_manager

import app.printer.ThermalPrinter
import com.example.printer_manager.util.Line
import com.example.printer_manager.util.PrintType
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the ESC/POS jobs rest on: the DPP-250 line layout, the RK3288's ThermalPrinter. */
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
    fun m58IISC28TextGetsTheSizeBoldResetAndBreakTags() {
        val bold = JsonParser.parseString("""{"options":[{"colwidth":100,"bold":true,"fontsize":1,"align":0,"type":1}],"text":["TOTAL"]}""")
        assertEquals("{b}{w}TOTAL" + " ".repeat(27) + "{reset}{br}", Line(bold.asJsonObject, PrintType.M58II_SC28).generatePrintData())
    }

    @Test
    fun thermalPrinterTextFailsWhenNotSent() {
        val printer = ThermalPrinter.getInstance()
        printer.disconnect()
        assertEquals(-1, printer.printText("HOLA", "UTF-8", false))
    }
}
