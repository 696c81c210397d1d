/*
 * Integer codes for column alignment that Line.generatePrintData compares with OptionItem.align.
 */
package com.example.printer_manager.util

class ItemAlign {
    companion object {
        val TEMPLATE_ROW_ALIGN_LEFT = 0
        val TEMPLATE_ROW_ALIGN_RIGHT = 1
        val TEMPLATE_ROW_ALIGN_CENTER = 2
        val TEMPLATE_ROW_ALIGN_JUSTIFY = 3
    }
}
