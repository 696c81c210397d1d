// Stand-in for the RK3288 printer SDK's charset constants (device SDK): GBK is the printer's text encoding.
package com.szsicod.print.utils;

import java.nio.charset.Charset;

public class PrinterCharsets {
    public static final Charset GBK = Charset.forName("GBK");
}
