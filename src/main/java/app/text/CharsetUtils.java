package app.text;

import java.nio.charset.Charset;

public class CharsetUtils {

    /**
     * Returns the named charset, or the default charset when the name is null.
     */
    public static Charset toCharset(String charsetName) {
        return charsetName == null ? Charset.defaultCharset() : Charset.forName(charsetName);
    }
}
