// Stand-in for the Xprinter SDK's bitmap option enums (USB printer service): how a bitmap is turned to dots and placed.
package n5;

public class a_2 {
    /** Dots are the pixels darker than half grey. */
    public enum b_2 { Threshold }

    /** The bitmap is centred on the paper. */
    public enum a_3 { Center }
}
