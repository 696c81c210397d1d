/*
 * Builds one printable ticket row for a printer type from a JSON object that holds parallel "text"
 * and "options" arrays. Each text is padded to its column's share of the row width according to
 * its option's alignment. It then goes through PrintType's font size, bold and format helpers and
 * is appended to the row. The cleaned length of the result is checked against the row width to
 * trim, break or pad the row, and the cleaned text is kept in lineaSinFormato.
 */
package com.example.printer_manager.util

import android.util.Log
import com.google.gson.JsonObject
import kotlin.math.roundToInt

data class Line(val data :JsonObject,
                      val printType: Int) {

    /**
     * Both arrays are parsed once at construction, so "options" and "text" must be present as JSON
     * arrays, and index i of one pairs with index i of the other.
     */
    val options : List<OptionItem> = data.get("options").asJsonArray.map { OptionItem(it.asJsonObject) }.toList()
    val text = data.get("text").asJsonArray.map { it.asString }.toList()
    /**
     * Holds the clearTextChoiser output of the last generatePrintData call that produced a row; it
     * stays empty before that or when the array sizes differ.
     */
    var lineaSinFormato : String =""
    /**
     * Genera un String (de un solo renglon) respetando los anchos establecidos en opiones.
     * Los espacios son agrgados entre los textos en base a las posiciones de los alineados,
     * ya sea a la derecha, a la izquierda o al centro
     * @see printType es para el tipo ded formato que se aplicara
     * @param longitudCaracteres es para el total de caracteres del renglon
     * */
    fun generatePrintData( longitudCaracteres: Int = 32): String {
        val printer = PrintType()

        // Mismatched array lengths skip all formatting and return an empty string.
        if (options.size == text.size){
            var lineaFinal=""
            var lineaTexto=""

//            Regla de negocio: una linea de una sola columna ocupa el 100 % del ancho.
            if (options.size == 1 ){
                // This overwrites the OptionItem's own colWidth, so the 100 stays on that option
                // for later calls.
                options[0].colWidth = 100.0
            }

            for(indicePosicion in options.indices){

                val opt = options[indicePosicion]
                var textoProcesado = text[indicePosicion]

// regla de con el ancho en las opciones.

                val anchoDeColumna = (((longitudCaracteres * options[indicePosicion].colWidth) / 100))
                val espacios = (anchoDeColumna - textoProcesado.length)

                when(opt.align){
                    ItemAlign.TEMPLATE_ROW_ALIGN_CENTER ->{
//                            rellenar espacios centrado con espacios inicio
                        val espaciosObj = (espacios / 2).roundToInt()
                        var espaciosStr = ""
                        if (1 <= espaciosObj) {
                            for (e in 1..espaciosObj) {
                                espaciosStr = "$espaciosStr "
                            }
                        }
                        textoProcesado = espaciosStr + textoProcesado + espaciosStr
                    }

                    ItemAlign.TEMPLATE_ROW_ALIGN_RIGHT -> {
//                            rellenar espacios derecha con espacios inicio
                        val espaciosObj = espacios.toInt()
                        var espaciosStr = ""
                        if (1 <= espaciosObj) {
                            for (e in 1..espaciosObj) {
                                espaciosStr = "$espaciosStr "
                            }
                        }
                        textoProcesado = espaciosStr + textoProcesado

                    }
                    ItemAlign.TEMPLATE_ROW_ALIGN_LEFT -> {
//                            rellenar espacios izquierda con espacios inicio
                        val espaciosObj = espacios.roundToInt()
                        var espaciosStr = ""
                        if (1 <= espaciosObj) {
                            for (e in 1..espaciosObj) {
                                espaciosStr = "$espaciosStr "
                            }
                        }
                        textoProcesado = textoProcesado + espaciosStr

                    }
                    // Justified text keeps its own length, so its column is not filled to width.
                    ItemAlign.TEMPLATE_ROW_ALIGN_JUSTIFY -> {
//                                justificado: sin rellenado con espacios
                    }

                }

                // The swap also covers the padding just added, so an empty left-aligned separator
                // in a 100 % column at width 32 becomes 32 dashes.
                if (opt.type == ItemType.TEMPLATE_TYPE_SEPARATOR){
                    textoProcesado = textoProcesado.replace(" ", "-")
                }

                lineaTexto = textoProcesado

                // Font size is applied before bold, and bold before formatChoiser, so each helper
                // receives the previous one's output.
                lineaTexto = printer.fontSizeChoiser(
                    printType,
                    opt.fontsize,
                    lineaTexto
                )
                Log.d("MAIN-ACTIVITY","negritaa:: opt.bold:${opt.bold} A LINEA :antes:03 -${lineaTexto}-")

                if(opt.bold){
                    lineaTexto = printer.boldChoiser(printType,lineaTexto)
                    Log.d("MAIN-ACTIVITY","intento::: negritaa:: opt.bold:${opt.bold} A LINEA :despues:02 -${lineaTexto}-")
                }
                Log.d("MAIN-ACTIVITY","negritaa:: opt.bold:${opt.bold} A LINEA :despues:03 -${lineaTexto}-")

                lineaFinal += printer.formatChoiser(printType,lineaTexto)

            }

            // The length checks below measure this cleaned text, while trimming, breaking and
            // padding are applied to lineaFinal.
            val cleanedText = printer.clearTextChoiser(printType, lineaFinal)

            lineaSinFormato = cleanedText


            Log.d("PRINTER-TEMPLATE","total lineaTexto formato: \n " +
                        "${lineaFinal.length} -${lineaFinal}-")
            Log.d("PRINTER-TEMPLATE","total clearedText formato: \n " +
                        "${cleanedText.length} -${cleanedText}-")

            when {
                cleanedText.length > longitudCaracteres -> {
                    val diferent = cleanedText.length - longitudCaracteres

                    // Only a one-character excess is absorbed here, by trimming lineaFinal and
                    // deleting its first space; larger excesses go straight to the check below.
                    if (diferent < 2) {
                        for (it in 0 until diferent) {
                            lineaFinal = lineaFinal.trim().replaceFirst(" ", "").trim()
                        }
                    }
                    if (printer.clearTextChoiser(printType, lineaFinal).length > longitudCaracteres) {
                        // For these four printer types an overlong row gets no extra line break
                        // here.
                        if (printType != PrintType.DPP_250 &&
                            printType != PrintType.M58LL &&
                            printType != PrintType.M58II_SC28 &&
                            printType != PrintType.KP80) {
                            lineaFinal = printer.lineBreakChoiser(printType,
                                lineaFinal)
                        }
                    }



                }
                cleanedText.length < longitudCaracteres -> {
                    // Spaces are appended to the formatted text to cover the cleaned shortfall: a
                    // cleaned length of 30 at width 32 adds 2 spaces.
                    val diferent = longitudCaracteres - cleanedText.length
                    for (k in 0 until diferent) {
                        lineaFinal += " "
                        Log.d("MAIN-ACTIVITY", "LINEA:" + "SUMANDO ESPACIO:::$k")

                    }

                }
            }

            Log.d("MAIN-ACTIVITY", "LINEA" + ":" + lineaFinal)
            // lineBreakChoiser is called here only for the log message; the return calls it again
            // on the same lineaFinal.
            Log.d("MAIN-ACTIVITY", "metodd:--LINEA" + ":" + printer.lineBreakChoiser(printType,
                lineaFinal))

            // Every non-empty result ends with lineBreakChoiser, so a row already broken above
            // passes through it a second time.
            return printer.lineBreakChoiser(printType,
                lineaFinal)
        }
        return ""
    }

/**
 * Leaves out data and lineaSinFormato; each option prints through OptionItem.toString.
 */
override fun toString(): String ="{" +
        "\ntext: ${text}, " +
        "\n"+
        "\n printType: $printType,"+
        "\n options: $options"+
        "\n}"

/**
 * Equality uses only the source JSON and printType, so lineaSinFormato and the colWidth overwrite
 * are ignored.
 */
override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is Line) return false

    if (data != other.data) return false
    if (printType != other.printType) return false

    return true
}

override fun hashCode(): Int {
    var result = data.hashCode()
    // Combines the same two fields as equals, using a multiplier of 31.
    result = 31 * result + printType
    return result
}
}
