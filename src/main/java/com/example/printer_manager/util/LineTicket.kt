/*
 * Holds one ticket entry: a type string, its data text, a bold flag that defaults to false and a
 * size that defaults to 14.
 */
package com.example.printer_manager.util

data class LineTicket(val type: String, val data:String, val bold:Boolean=false, val size:Int=14){

    /**
     * Two entries are equal only when all four properties match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LineTicket) return false

        if (type != other.type) return false
        if (data != other.data) return false
        if (bold != other.bold) return false
        if (size != other.size) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + data.hashCode()
        // bold contributes 1 or 0; each field is folded in with a multiplier of 31, in the same
        // order as equals.
        result = 31 * result + (if (bold) 1 else 0)
        result = 31 * result + size
        return result
    }
}
