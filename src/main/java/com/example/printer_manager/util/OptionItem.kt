/*
 * Wraps one entry of a Line's "options" array and reads its formatting fields from the JSON at
 * construction. Line uses colWidth as a percentage of the row width and compares align with
 * ItemAlign codes and type with ItemType codes. It passes fontsize and bold on to PrintType.
 */
package com.example.printer_manager.util

import com.google.gson.JsonObject

data class OptionItem(
    val data: JsonObject
) {
    /**
     * This is a var because Line sets it to 100 for single-column rows; every key read with !!
     * must be present, or construction throws.
     */
    var colWidth = data.get("colwidth")!!.asDouble
    val bold = data.get("bold")!!.asBoolean
    val fontsize = data.get("fontsize")!!.asInt
    /**
     * height is the only optional key and falls back to 0.
     */
    val height = if (data.get("height") != null) data.get("height")!!.asInt else 0
    val align = data.get("align")!!.asInt
    val type = data.get("type")!!.asInt


    /**
     * Equality and the hash use only the JSON, so a changed colWidth does not affect them.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OptionItem) return false

        if (data != other.data) return false

        return true
    }

    override fun hashCode(): Int {
        return data.hashCode()
    }
    override fun toString(): String {
        return "\n{" +
                "colWidth:${colWidth}, " +
                "bold${bold}, " +
                "fontsize:${fontsize}, " +
                "height:${height}, " +
                "align:${align}, " +
                "type:${type}" +
                "}"
    }

}
