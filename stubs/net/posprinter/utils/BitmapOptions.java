// Stand-in for the Xprinter SDK's bitmap option enums (USB printer service): how a bitmap is turned to dots and placed.
package net.posprinter.utils;

public class BitmapOptions {
    /** Dots are the pixels darker than half grey. */
    public enum BmpType { Threshold }

    /** The bitmap is centred on the paper. */
    public enum AlignType { Center }
}
