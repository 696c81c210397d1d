package printer.protocol;

import android.util.Log;

import com.example.printer_manager.util.BitmapUtilKt;
import com.example.printer_manager.util.Util;
import com.meltatia.sdk.util.ByteUtil;
import com.meltatia.sdk.util.StringUtility;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/** ESC/POS printer over the streams it is given: tagged text, raster images, Code 128 and QR codes
 *
 */
public class PrinterProtocol {
    private static final String TAG = "PrinterProtocol";
    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;
    /** ESC/POS code page 0 (PC437), the printer's default */
    private static final Charset CHARSET = Charset.forName("IBM437");
    private static boolean debug;

    private final InputStream input;
    private final OutputStream output;
    private DisconnectListener disconnectListener;

    public static interface DisconnectListener {
        public void onDisconnect();
    }

    /** Turns the logging of written bytes on or off
     *
     * @param on True to log
     */
    public static void setDebug(boolean on) {
        debug = on;
    }

    public PrinterProtocol(InputStream in, OutputStream out) {
        input = in;
        output = out;

        // The printer's answers are read and dropped; the end of the stream or a read error means
        // the link is gone.
        Thread readThread = new Thread(new Runnable() {
            public void run() {
                byte[] buffer = new byte[256];
                try {
                    while (input.read(buffer) >= 0) {
                    }
                } catch (IOException e) {
                    Log.d(TAG, "Read failed: " + e.getMessage());
                }
                notifyDisconnect();
            }
        });
        readThread.setDaemon(true);
        readThread.start();
    }

    /** Sets the listener called once when the link to the printer fails
     *
     * @param listener The listener
     */
    public synchronized void setDisconnectListener(DisconnectListener listener) {
        disconnectListener = listener;
    }

    /** Releases the printer: the disconnect listener is no longer called
     */
    public synchronized void release() {
        disconnectListener = null;
    }

    private void notifyDisconnect() {
        DisconnectListener listener;
        synchronized (this) {
            listener = disconnectListener;
            disconnectListener = null;
        }
        if (listener != null) {
            Log.d(TAG, "Printer disconnected");
            listener.onDisconnect();
        }
    }

    public void write(byte[] data) throws IOException {
        if (debug)
            Log.d(TAG, ">> " + StringUtility.ByteArrayToString(data, Math.min(data.length, 48)) + " (" + data.length + ")");
        output.write(data);
    }

    public void writeBytes(byte[] data) throws IOException {
        write(data);
    }

    public void flush() throws IOException {
        output.flush();
    }

    /** ESC @: initialises the printer */
    public void reset() throws IOException {
        write(new byte[]{ESC, 0x40});
    }

    public void clear() throws IOException {
        reset();
    }

    public void startJob() throws IOException {
        reset();
    }

    public void endJob() throws IOException {
        flush();
    }

    /** Prints text with tags ({b}, {w}, {h}, {center}, {br}, {reset} ...)
     *
     * @param text The tagged text
     */
    public void printText(String text) throws IOException {
        write(Util.printTaggedText(text.getBytes(CHARSET)));
    }

    /** Prints ARGB pixels as a raster image (GS v 0)
     *
     * @param argb The pixels, row by row
     * @param align 0 left, 1 center, 2 right
     * @param dither True to spread the grey levels as dots
     */
    public void printBitmap(int[] argb, int width, int height, int align, boolean dither) throws IOException {
        write(new byte[]{ESC, 0x61, (byte) align});
        write(BitmapUtilKt.rasterCommand(argb, width, height, 0, dither));
    }

    /** Sets the alignment and the barcode parameters
     *
     * @param align 0 left, 1 center, 2 right
     * @param small True for the small font of the readable text
     * @param scale The module width of the barcode
     * @param hri Where the readable text goes: 0 none, 1 above, 2 below, 3 both
     * @param height The barcode height in dots
     */
    public void setParams(int align, boolean small, int scale, int hri, int height) throws IOException {
        write(new byte[]{
                ESC, 0x61, (byte) align,
                GS, 0x66, (byte) (small ? 1 : 0),
                GS, 0x77, (byte) scale,
                GS, 0x48, (byte) hri,
                GS, 0x68, (byte) height});
    }

    /** Prints a Code 128 barcode (GS k 73): an even count of digits goes as code set C, anything
     * else as code set B.
     *
     * @param type 75, Code 128
     * @param data The barcode value
     */
    public void printBarcode(int type, String data) throws IOException {
        byte[] code = ByteUtil.generateDataForCode128(data.getBytes(CHARSET));
        write(new byte[]{GS, 0x6B, 73, (byte) code.length});
        write(code);
    }

    /** Prints a QR code (GS ( k, model 2)
     *
     * @param size The module size in dots
     * @param ecc The error correction level: 0 L, 1 M, 2 Q, 3 H
     * @param data The QR value
     */
    public void printQrCode(int size, int ecc, String data) throws IOException {
        byte[] text = data.getBytes(CHARSET);
        int length = text.length + 3;
        write(new byte[]{
                GS, 0x28, 0x6B, 4, 0, 49, 65, 50, 0,
                GS, 0x28, 0x6B, 3, 0, 49, 67, (byte) size,
                GS, 0x28, 0x6B, 3, 0, 49, 69, (byte) (48 + ecc),
                GS, 0x28, 0x6B, (byte) (length & 0xFF), (byte) (length >> 8), 49, 80, 48});
        write(text);
        write(new byte[]{GS, 0x28, 0x6B, 3, 0, 49, 81, 48});
    }

    /** ESC J n: feeds the paper by n dots */
    public void feed(int lines) throws IOException {
        write(new byte[]{ESC, 0x4A, (byte) lines});
    }
}
