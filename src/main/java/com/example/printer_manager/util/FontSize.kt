/*
 * Integer codes naming the font size options for printed text.
 */
package com.example.printer_manager.util

class FontSize {
    companion object {
        val FONT_NORMAL = 0
        val FONT_NORMAL_STRENCH = 1
        val FONT_MEDIUM = 2
        val FONT_BIG = 3
    }
}
