// Stand-in for the RK3288's serial printer port (device SDK): records the bytes written and answers status requests.
package app.connection;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each write, in order: {@link #written}. A status request (DLE EOT n) is answered with the
 * ESC/POS status byte of a printer that is online (0x12).
 */
public class SerialPortConnection implements PrinterConnection {
    public static final List<byte[]> written = Collections.synchronizedList(new ArrayList<byte[]>());
    private static final String TAG = "RK3288Serial";
    private final StringBuilder answers = new StringBuilder();
    private boolean open = false;

    public SerialPortConnection(Context context) {
    }

    @Override
    public synchronized boolean isOpen() {
        return open;
    }

    @Override
    public synchronized int open() {
        open = true;
        return 0;
    }

    @Override
    public synchronized int close() {
        open = false;
        return 0;
    }

    @Override
    public synchronized void clear() {
        answers.setLength(0);
    }

    @Override
    public synchronized int read(byte[] b, int off, int len, int millis) {
        if (!open) return -1;
        int n = Math.min(len, answers.length());
        for (int i = 0; i < n; i++) b[off + i] = (byte) answers.charAt(i);
        answers.delete(0, n);
        return n;
    }

    @Override
    public synchronized int write(byte[] b, int off, int len, int millis) {
        if (!open) return -1;
        byte[] bytes = new byte[len];
        System.arraycopy(b, off, bytes, 0, len);
        written.add(bytes);
        Log.d(TAG, "wrote " + len + " bytes");
        if (len == 3 && bytes[0] == 0x10 && bytes[1] == 0x04) answers.append((char) 0x12);
        return len;
    }
}
