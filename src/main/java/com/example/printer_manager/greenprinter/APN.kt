/*
 * Holds one access point entry: display name, APN string, MCC and MNC as text.
 */
package com.example.printer_manager.greenprinter

data class APN(var name: String, var apn: String, var mcc: String, var mnc: String)
