/*
 * Integer codes for template item kinds, compared with OptionItem.type; Line treats only the
 * separator code specially.
 */
package com.example.printer_manager.util

class ItemType {
    companion object {
        val TEMPLATE_TYPE_IMG = 0
        val TEMPLATE_TYPE_TXT = 1
        val TEMPLATE_TYPE_CODEBAR = 2
        val TEMPLATE_TYPE_SEPARATOR = 3
        val TEMPLATE_TYPE_VERTICAL_TXT = 4
    }
}
