// Stand-in for Telpo's TelpoException (device SDK): the error the printer raises.
package com.telpo.tps550.api;

public class TelpoException extends Exception {
}
