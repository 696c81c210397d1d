/*
 * Turns a printer-type code into text decorated for that printer. Each choiser method checks the
 * type against the companion codes in order. Depending on the match, it returns the text
 * unchanged, adds brace tags such as {b}, {w}{h}, {center}, {br} or {reset}, or adds newline
 * characters. Each choiser handles one concern and keeps no state, so a caller can chain them in
 * any order. clearTextChoiser later strips the tags out again. A type that matches no branch
 * always gets its text back unchanged.
 */
package com.example.printer_manager.util

import android.util.Log

class PrintType {
    /**
     * Printer codes passed as the type argument to every choiser. Every branch tests them with ==,
     * so each code must keep a distinct value.
     */
    companion object {
        val DPP_250 = 0
        val M58II_SC28 = 1
        val M58LL = 2
        val DEVICE_V1S_G = 3
        val V1_B18_POS = 4
        val V1_B25_POS = 5
        val V1s_G_POS = 6
        val P20L = 7
        val POS_585DD = 8
        val KP80 = 9

        val TELPO_POS_TPS = 50
        val WIZAR_POS = 52
        val IPOS_PRINTER = 54
        val MOBIIOT = 60
        val POS_2CONNECT_V9 = 55
        val USB_XPRINTER_POS = 80
        val POS802CONNECT = 70

        val RK3288 = 81
    }
    /**
     * Filled once per instance in init: blackPhones gets TELPO_POS_TPS, and orangePhones gets the
     * three V1 POS codes.
     */
    val blackPhones = ArrayList<Int>()
    val orangePhones = ArrayList<Int>()

    init {
        this.blackPhones.add(TELPO_POS_TPS)
        this.orangePhones.add(V1_B18_POS)
        this.orangePhones.add(V1_B25_POS)
        this.orangePhones.add(V1s_G_POS)
    }


    /**
     * Sends DPP_250, KP80, M58II_SC28 and M58LL through mode_DPP_250_fontSize. TELPO_POS_TPS,
     * WIZAR_POS and unmatched types keep the text as given. Example: KP80 with FONT_BIG turns
     * "Total" into "{w}{h}Total".
     */
    fun fontSizeChoiser(type: Int, fontSize: Int, text: String): String {
        var out = text
        if (type == DPP_250) {
            out = mode_DPP_250_fontSize(text, fontSize)
        } else if (type == TELPO_POS_TPS) {
            out = text
        } else if (type == WIZAR_POS) {
            out = text
        }else if (type == V1_B18_POS or V1_B25_POS or V1s_G_POS) {
            out = mode_DPP_250_fontSize(text, fontSize)
        }else if (type == KP80 || type == M58II_SC28) {
            out = mode_DPP_250_fontSize(text, fontSize)
        }else if (type == M58LL) {
            out = mode_DPP_250_fontSize(text, fontSize)
        }
        return out
    }

    /**
     * Appends {reset} for DPP_250, KP80, M58II_SC28 and M58LL, so "abc" becomes "abc{reset}".
     * Other types return the text unchanged.
     */
    fun formatChoiser(type: Int, text: String): String {
        var out = text
        if (type == DPP_250) {
            out = mode_DPP_250_reset_format(text)
        } else if (type == TELPO_POS_TPS) {
            out = text
        } else if (type == WIZAR_POS) {
            out = text
        }else if (type == KP80 || type == M58II_SC28) {
            out = mode_DPP_250_reset_format(text)
        }else if (type == M58LL) {
            out = mode_DPP_250_reset_format(text)
        }
        return out
    }

    /**
     * DPP_250, KP80 and M58II_SC28 get a trailing {br} tag. M58LL is wrapped in newlines, so "x"
     * becomes "\nx\n". WIZAR_POS gets one trailing newline.
     */
    fun lineBreakChoiser(type: Int, text: String): String {
        var out = text
        if (type == TELPO_POS_TPS) {
            out = text
        } else if (type == DPP_250) {
            out = mode_DPP_250_line_break(text)
        } else if (type == KP80 || type == M58II_SC28) {
            out = mode_DPP_250_line_break(text)
        } else if (type == M58LL) {
            out = mode_M58II_and_M58LL_line_break(text)
        }else if (type == V1_B18_POS or V1_B25_POS or V1s_G_POS) {
            out = mode_M58II_and_M58LL_line_break(text)
        }else if (type == WIZAR_POS) {
            out = mode_WIZAR_POS_line_break(text)
        }
        return out
    }

    /**
     * DPP_250 builds the {b} prefix inline. KP80, M58II_SC28 and M58LL get the same prefix through
     * mode_DPP_250_bold. No closing {/b} is added here.
     */
    fun boldChoiser(type: Int, text: String): String {
        Log.d("boldChoiser", "boldChoiser:::: print:" +type+ " txt:" +text )
        var out = text
        if (type == TELPO_POS_TPS) {
            out = text
        } else if (type == DPP_250) {
            Log.d("boldChoiser", "boldChoiser:::TORTETURN::{b}" +text )
            out = "{b}$text"
        }else if (type == WIZAR_POS) {
            out = text
        }else if (type == V1_B18_POS or V1_B25_POS or V1s_G_POS) {
            out = text
        } else if (type == KP80 || type == M58II_SC28) {
            out = mode_DPP_250_bold(text)
        }else if (type == M58LL) {
            out = mode_DPP_250_bold(text)
        }
        return out
    }

    /**
     * Only DPP_250 gets alignment tags. Every other type keeps its text as is.
     */
    fun alignChoiser(type: Int,align: Int,text: String): String {
        var out = text
        if (type == DPP_250) {
            out = mode_DPP_250_align(text,align)
        }
        return out
    }

    /**
     * The type is ignored, so the same stripping applies to every printer.
     */
    fun clearTextChoiser(type: Int, text: String): String {
        return mode_DPP_250_clear(text)
    }

    //MODE_DPP_250
    fun mode_DPP_250_align(text: String, align: Int): String {
        var out = text

        // Matched against the ItemAlign constants. An unknown align value leaves the text
        // untagged, just as left alignment does.
        if (align == ItemAlign.TEMPLATE_ROW_ALIGN_CENTER){
            out = "{center}$text"
        }else if (align == ItemAlign.TEMPLATE_ROW_ALIGN_RIGHT){
            out = "{right}$text"
        }else if (align == ItemAlign.TEMPLATE_ROW_ALIGN_LEFT){
            out = text
        }

        return out
    }

    fun mode_DPP_250_fontSize(text: String, fontSize: Int): String {
        var out = text

        // Checked against the FontSize constants. For example, FONT_MEDIUM turns "a" into "{h}a",
        // and an unknown size leaves the text unchanged.
        if (fontSize == FontSize.FONT_BIG) {
            out = "{w}{h}$text"
        }else if (fontSize == FontSize.FONT_MEDIUM) {
            out = "{h}$text"
        }else if (fontSize == FontSize.FONT_NORMAL_STRENCH) {
            out = "{w}$text"
        }else if (fontSize == FontSize.FONT_NORMAL) {
            out = text
        }

        return out
    }
    fun mode_DPP_250_bold(text: String): String {
        Log.d("NEGRITAAA", "mode_DPP_250_bold  gritaa:: opt ::" +text +"::::{b}"+text+":" )
        return "{b}$text"
    }
    fun mode_DPP_250_line_break(text: String): String {return text + "{br}" }
    fun mode_DPP_250_clear(text : String): String {
        // Removes every tag the mode_ methods can add, plus every "\n". Example:
        // "{center}{b}Hi{br}" becomes "Hi". The newlines added by the M58 and WIZAR line-break
        // helpers disappear too.
        val res = text.replace("{br}","")
            .replace("{b}","")
            .replace("{/b}","")
            .replace("{center}","")
            .replace("{right}","")
            .replace("{w}","")
            .replace("{h}","")
            .replace("{/h}","")
            .replace("{/w}","")
            .replace("{reset}","")
            .replace("\n","")
        Log.d("ACTIV::::res:", " -"+res+"-")
        return res
    }

    //reset fontsize, bold, underline of printer
    fun mode_DPP_250_reset_format(text : String): String {return text + "{reset}" }

    //MODE_M58II_and_M58LL
    fun mode_M58II_and_M58LL_line_break(text : String):String {return "\n" + text + "\n"}

    //MODE_WIZAR_POS

    fun mode_WIZAR_POS_line_break(text : String):String {return  text + "\n"}

}
