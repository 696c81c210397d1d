// Stand-in for the RK3288 printer SDK's charset constants (device SDK): b is the printer's text encoding.
package e5;

import java.nio.charset.Charset;

public class c_2 {
    public static final Charset b = Charset.forName("GBK");
}
