package app.text;

import java.nio.charset.Charset;

public class CharsetUtils {

    public static Charset toCharset(String charsetName) {
        return Charset.forName(charsetName);
    }
}
