/*
 * Holds a named list of ticket lines and estimates their height for TicketCanvas.writeTicket.
 */
package com.example.printer_manager.util

data class TicketImg(val name : String, val body : ArrayList<LineTicket>) {

    /**
     * Adds 135 per img, 24 per text and 60 per barcode. Any other type adds nothing, so an empty
     * body gives 0.
     */
    fun countHeight() : Int {
        var res = 0
        body.forEach {
            when(it.type){
                "img" -> {
                    res+=135
                }
                "text" -> {
                    res+=24
                }
                "barcode" -> {
                    res+=60
                }
            }
        }
        return res
    }
}
