/*
 * Wraps a printer's raw byte streams in a framed command protocol that multiplexes numbered
 * channels. A background thread copies incoming bytes into a shared 4096-byte buffer, and the
 * buffered input stream, readPacket and waitForBytes consume bytes from its front through discard.
 * The constructor starts that thread and then probes for protocol mode by sending one command
 * frame and waiting for any reply. In protocol mode, channel streams turn reads into poll frames
 * (receive) and writes into data frames (writeData). Each frame is answered by a packet whose type
 * is the command with the high bit flipped. Reply status bits and unsolicited flag packets update
 * the listeners, each on a separate thread.
 */
package printer.protocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

/** Low level interface of the printer
 *
 */
public final class ProtocolAdapter {
    private InputStream input;
    private OutputStream output;
    /**
     * Count of valid bytes at the front of buffer. It is written only while holding the buffer
     * lock, and it is volatile so polling loops such as waitForBytes see new data without taking
     * the lock.
     */
    private volatile int bufferLength;
    /**
     * First I/O failure or the closed marker. Once it is set, the reader thread stops and blocking
     * reads and waits rethrow it.
     */
    private volatile IOException readError;
    /**
     * Shared receive buffer; its monitor also guards bufferLength.
     */
    private byte[] buffer;
    /**
     * Time of the last finished poll or write, used by throttle to keep exchanges at least 10 ms
     * apart.
     */
    private long lastTime;
    /**
     * Last state reported to the listener. These fields change only while a listener is set, and a
     * change is reported only when it differs from the cached value.
     */
    private boolean paperState_;
    private boolean batteryState_;
    private boolean thermalHeadState_;
    private boolean protocolMode_;
    private InputStream bufferedInput_;
    private OutputStream outputView_;
    private ReadyListener readyListener_;
    private PrinterStateListener stateListener_;
    /**
     * Status byte of the most recent reply that matched the awaited command; writeData reads its
     * 0x02 bit after readPacket returns.
     */
    private int status;
    private FlagListener flagListener_;

    public static interface PrinterStateListener {
        public void onPaperStateChanged(boolean lack);

        public void onBatteryStateChanged(boolean low);
        public void onThermalHeadStateChanged(boolean overheat);
    }

    public static interface ReadyListener {
        public void onReady();
    }

    public static interface FlagListener {
        public void onFlagChanged(boolean value);
    }

    /**
     * Throws NullPointerException for a null stream. An IOException from the mode probe is
     * rethrown unchecked, and by then the reader thread is already running.
     */
    public ProtocolAdapter(InputStream in, OutputStream out) {
        if (in == null)
            throw new NullPointerException("The in is null");
        if (out == null)
            throw new NullPointerException("The out is null");

        input = in;
        output = out;
        buffer = new byte[4096];
        bufferLength = 0;
        paperState_ = false;
        batteryState_ = false;
        thermalHeadState_ = false;

        lastTime = System.currentTimeMillis();

        // Reader loop that copies each chunk into the shared buffer, keeping only what fits: with
        // 4000 bytes buffered and 300 arriving, 96 are kept and 204 dropped. It stops once
        // readError is set or a read fails.
        Thread readThread = new Thread(new Runnable() {
            public void run() {
                byte[] buffer = new byte[2048];

                try {
                    while (readError == null) {
                        int i = readBytes(buffer, 0, buffer.length);

                        synchronized (ProtocolAdapter.this.buffer) {
                            int n = Math.min(ProtocolAdapter.this.buffer.length - bufferLength, i);
                            System.arraycopy(buffer, 0, ProtocolAdapter.this.buffer, bufferLength, n);
                            bufferLength += n;
                        }

                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                        }
                    }
                } catch (IOException e) {
                    if (debug)
                        e.printStackTrace();
                    // Keeps an earlier error, such as the close marker, instead of overwriting it.
                    if (readError == null)
                        readError = e;
                }
            }
        });
        readThread.start();

        try {
            // The probe runs after the reader starts because it waits on bytes that thread
            // delivers.
            protocolMode_ = detectProtocolMode();
        } catch (IOException e) {
            throw ProtocolAdapter.<RuntimeException>sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /** Sets a printer state listener
     *
     * @param listener The state listener to use
     */
    public void setStateListener(PrinterStateListener listener) {
        stateListener_ = listener;
    }
    
    /** Gets an input stream
     *
     * @return An input stream that can be used to receive data from the printer
     */
    public InputStream getInputStream() {
        // Created lazily once. Its reads consume the shared buffer, so they compete with
        // readPacket for the same bytes.
        if (bufferedInput_ == null) {
            bufferedInput_ = new InputStream() {
                public int available() throws IOException {
                    if (readError != null)
                        throw readError;

                    return getBufferLength();
                }

                public void close() throws IOException {
                    input.close();
                }

                // Blocks until a byte arrives; the mask maps a byte such as 0xF0 to 240 rather
                // than -16.
                public int read() throws IOException {
                    byte buffer[] = new byte[1];
                    read(buffer);
                    return ((int) buffer[0]) & 0xFF;
                }

                public int read(byte buffer[]) throws IOException {
                    return read(buffer, 0, buffer.length);
                }

                // Polls every 10 ms until data is buffered, then copies up to length bytes from
                // the front and discards them. A read therefore returns what is present rather
                // than filling the whole request.
                public int read(byte buffer[], int offset, int length) throws IOException {
                    for (;;) {
                        int i = available();
                        if (i == 0) {
                            if (readError != null)
                                throw (readError);
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        }

                        i = Math.min(length, i);
                        System.arraycopy(ProtocolAdapter.this.buffer, 0, buffer, offset, i);
                        discard(i);
                        return i;
                    }
                }
            };
        }

        return bufferedInput_;
    }

    /** Gets an output stream
     *
     * @return An output stream that can be used to send data to the printer
     */
    public OutputStream getOutputStream() {
        if (outputView_ == null) {
            // Returns the raw stream, so writes through it carry no frame header.
            outputView_ = output;
        }

        return outputView_;
    }

    /** Opens a protocol channel
     *
     * @param id The channel ID
     * @return A protocol channel
     */
    public ProtocolChannel openChannel(int id) {
        // Throws IllegalAccessError when the constructor's probe got no reply.
        if (!isProtocolMode())
            throw new IllegalAccessError("Protocol mode is not supported");
        
        return new ProtocolChannel(id);
    }
    
	/** Returns true if the protocol mode is supported
	 * 
	 * @return True if the protocol mode is supported
	 */
    public boolean isProtocolMode() {
		return protocolMode_;
	}

    /** Closes the object and frees associated resources
     */
    public synchronized void close() {
        // Setting the marker first ends the reader loop and makes pending reads and waits fail.
        // Errors from closing the streams are ignored.
        readError = new IOException("The object is closed");

        try {
            input.close();
        } catch (IOException e) {
        }

        try {
            output.close();
        } catch (IOException e) {
        }
    }

    /** Controller of a channel in the multiplex protocol mode
     *
     */
    public class ProtocolChannel {
        private int channelId;
        private boolean closed;

        /** Creates a protocol channel
         *
         */
        private ProtocolChannel(int id) {
            channelId = id;
        }

        /** Returns an input stream to receive data from the channel
         *
         * @return The input stream
         */
        public InputStream getInputStream() {
            return new InputStream() {
                // Holds one poll reply; receive rejects a reply longer than this with Insufficient
                // buffer size.
                private byte[] buffer = new byte[2048 - 4];
                private int readOffset = 0;
                private int pending = 0;
                private IOException error;

                public void close() {
                    if (error == null)
                        error = new IOException("The stream is closed");
                }

                // Issues a new poll only after the previous reply is fully consumed. An empty
                // reply returns 0, and a failed poll is kept so later calls rethrow it.
                public synchronized int available() throws IOException {
                    if (error != null)
                        throw (error);
                    byte buffer[] = this.buffer;
                    int i = buffer.length;

                    if (pending == 0) {
                        readOffset = 0;

                        try {
                            if (!closed)
                                i = receive(channelId, buffer, 0, i);
                            else
                                i = 0;
                            pending = i;
                        } catch (IOException e) {
                            error = e;
                            throw (e);
                        }
                    }

                    return pending;
                }

                public synchronized int read() throws IOException {
                    byte[] buffer = new byte[1];
                    read(buffer);
                    return ((int) buffer[0]) & 0xFF;
                }

                public synchronized int read(byte buffer[]) throws IOException {
                    return read(buffer, 0, buffer.length);
                }

                // Polls every 10 ms until a reply has data, then hands out the next slice. After a
                // 100-byte reply, reading 30 returns bytes 0 to 29 and leaves readOffset 30 and
                // pending 70.
                public synchronized int read(byte buffer[], int offset, int length) throws IOException {
                    int n;

                    while (available() == 0) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException exception) {
                        }
                    }

                    n = Math.min(pending, length);
                    System.arraycopy(this.buffer, this.readOffset, buffer, offset, n);
                    this.readOffset += n;
                    pending -= n;
                    return n;
                }
            };
        }

        /** Returns an output stream to transmit data to the channel
         *
         * @return The output stream
         */
        public OutputStream getOutputStream() {
            return new OutputStream() {
                private IOException error;

                public void close() {
                    if (error == null)
                        error = new IOException("The stream is closed");
                }

                public void write(int value) throws IOException {
                    write(new byte[] {(byte) value});
                }

                public void write(byte[] buffer) throws IOException {
                    write(buffer, 0, buffer.length);
                }

                // Once a write fails, or after close, each later write rethrows the stored
                // exception.
                public void write(byte[] buffer, int offset, int length) throws IOException {
                    if (error != null)
                        throw (error);
                    try {
                        writeData(channelId, buffer, offset, length);
                    } catch (IOException e) {
                        error = e;
                        throw (e);
                    }
                }
            };
        }
    }
    
	/**
	 * The listener runs on its own thread, so the reading path is not held up by it. The order of
	 * callbacks across threads is not fixed.
	 */
	private void notifyReady() {
		if (readyListener_ != null) {
			final ReadyListener listener = readyListener_;
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					listener.onReady();
				}
			});
			thread.start();
		}
	}
	
	private void notifyFlag(final boolean flag) {
		if (flagListener_ != null) {
			final FlagListener listener = flagListener_;
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					listener.onFlagChanged(flag);
				}
			});
			thread.start();			
		}
	}

	/**
	 * Reports only on a change and only while a listener is set; otherwise the cached value is
	 * left untouched.
	 */
	private void updateThermalHeadState(boolean overHeat) {
		if (stateListener_ != null && thermalHeadState_ != overHeat) {
			thermalHeadState_ = overHeat;
			final PrinterStateListener listener = stateListener_;
			
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					listener.onThermalHeadStateChanged(overHeat);
				}
			});
			thread.start();
		}
	}
    
	// Returns the number of received characters
    private int readBytes(byte[] buffer, int offset, int length) throws IOException {
        int n = input.read(buffer, offset, length);
        if (n < 0)
            throw new IOException("The end of the stream is reached");
        if (n > length)
            throw new IOException("Invalid stream result " + n);

        if (n > 0)
            logBytes("<< ", buffer, offset, n);

        return n;
    }

    /**
     * Synchronized with writeData and close, so only one command and reply exchange is in flight
     * at a time.
     */
    private synchronized int receive(int cmd, byte[] buffer, int offset, int length) throws IOException {
        // Sends an empty poll frame (channel ID, function 0x03, length 0) and copies the matching
        // reply's payload into the caller's buffer.
        throttle(10);
        sendCommand(cmd, 0x03);

        byte[] resp = readPacket(cmd);
        if (resp.length > length)
            throw new IOException("Insufficient buffer size");

        lastTime = System.currentTimeMillis();
        System.arraycopy(resp, 0, buffer, offset, resp.length);
        return resp.length;
    }

	/**
	 * Parses packets from the front of the shared buffer until one answers cmd. The header is
	 * type, status and a big-endian 16-bit length, so 81 00 00 05 waits for 9 bytes, returns 5 and
	 * matches cmd 0x01. Non-matching packets are discarded and parsing continues.
	 */
	private byte[] readPacket(int cmd) throws IOException {
        for (;;) {
            // Remove unexpected '+' character
            if (bufferLength > 0) {
                if (buffer[0] == '+') {
                    discard(1);
                    continue;
                }
            }

            // Each call sets its own 1 s deadline, so a silent printer ends in a Timeout
            // IOException.
            waitForBytes(4, 1000);
            
            int type = (int) buffer[0] & 0xFF;
            int status = (int) buffer[1] & 0xFF;
            int length = ((((int) buffer[2]) & 0xFF) << 8) | (((int) buffer[3]) & 0xFF);
            byte[] data = emptyBytes;
            
            // Packets with the type high bit clear carry flags in the length field and no payload.
            // For example, 01 00 00 21 has flags 0x21, reporting ready and paper present. Because
            // type^0x80 then has the high bit set, such a packet never matches a cmd below 0x80.
            if ((type & 0x80) == 0) {
                int flags = length;
                length = 0;
                handleFlags(flags);
            }

            if (length > 0) {
                waitForBytes(length + 4, 1000);

                data = new byte[length];
                System.arraycopy(buffer, 4, data, 0, length);
            }

            discard(4 + length);

            // Status is stored before any exception is thrown, so writeData sees it.
            if ((type ^ 0x80) == cmd) {
                this.status = status;
                
                // Only replies to command 0x01 have their status decoded. Bit 0x01 or 0x04 throws
                // before any state update; otherwise 0x10 reports an overheated head, 0x20 reports
                // lacking paper, and the battery is reported as not low.
                if ((type ^ 0x80) == 0x01)
                {
                 	if ((status & 0x01) > 0)
                		throw new IOException("Command failed");
                	
                 	if ((status & 0x04) > 0)
                		throw new IOException("Invalid command");
                	
                 	if ((status & 0x08) > 0)
                 		;
                 	
                 	setBatteryState(false);
                 	
                 	if ((status & 0x10) > 0) {
                 		updateThermalHeadState(true);
                 	} else {
                 		updateThermalHeadState(false);
                 	}

                 	if ((status & 0x20) > 0) {
                 		setPaperState(true);
                 	} else {
                 		setPaperState(false);
                 	}
                }
                return data;
            }
        }
	}

	/**
	 * Polls every 10 ms until bufferLength reaches length. It fails with readError first, and
	 * otherwise with Timeout once the deadline computed at entry has passed.
	 */
	private void waitForBytes(int length, int timeout) throws IOException {
        long time = System.currentTimeMillis() + timeout;

        while (bufferLength < length) {
            if (readError != null)
                throw (readError);

            if (time < System.currentTimeMillis())
                throw new IOException("Timeout");

            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
        }
	}

    // Waits until at least the given time has passed since the last transfer
    private void throttle(int millis) {
        long time = System.currentTimeMillis();
        if (time - lastTime < millis)
            try {
                Thread.sleep(millis - (time - lastTime));
            } catch (InterruptedException e) {
            }
    }

    private void writeRaw(byte[] buffer, int offset, int length) throws IOException {
        output.write(buffer, offset, length);
        output.flush();

        logBytes(">> ", buffer, offset, length);
    }
    private void sendCommand(int cmd, int funid) throws IOException {
        sendCommand(cmd, funid, emptyBytes);
    }

    private void sendCommand(int cmd, int funid, byte[] data) throws IOException {
        sendFrame(cmd, funid, data, 0, data.length);
    }

    /**
     * A frame is cmd, funid, the big-endian payload length, then the payload; a 300-byte payload
     * gives header bytes cmd, funid, 01, 2C.
     */
    private void sendFrame(int cmd, int funid, byte[] data, int offset, int length) throws IOException {
        int totalLen = 4 + length;
        byte[] buffer = new byte[totalLen];
        buffer[0] = (byte) cmd;
        buffer[1] = (byte) funid;
        buffer[2] = (byte) (length >> 8);
        buffer[3] = (byte) (length & 0xFF);
        System.arraycopy(data, offset, buffer, 4, length);

        writeRaw(buffer, 0, totalLen);
    }

   	/**
   	 * Splits data into 2044-byte frames with function 0x02 and waits for each reply. When the
   	 * reply status has bit 0x02 set, the same hunk is resent after 50 ms without advancing. For
   	 * example, 5000 bytes go out as 2044, 2044 and 912, and zero length sends nothing.
   	 */
   	private synchronized void writeData(int cmd, byte[] buffer, int offset, int length) throws IOException {
        throttle(10);

        for (;;) {
            int hunk = Math.min(length, (2048 - 4));
            if (hunk <= 0)
                break;

            sendFrame(cmd, 0x02, buffer, offset, hunk);

            readPacket(cmd);
            if ((status & 0x02) != 0) {
            	try {
                    Thread.sleep(50);
                    continue;
				} catch (InterruptedException e) {
					e.printStackTrace();
					continue;
				}
            }

            offset += hunk;
            length -= hunk;
        }

        lastTime = System.currentTimeMillis();
	}
 
	private static final char[] hex = {'0', '1', '2', '3', '4', '5', '6', '7',
                                              '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    private static final byte[] emptyBytes = new byte[0];
    private static final boolean debug = false;

    /**
     * Produces three characters per byte, so {0x1F, 0xA0} becomes "1F A0 "; the mask after each
     * shift drops sign extension.
     */
    private static final String toHex(byte[] bytes, int offset, int length) {
        char[] buffer = new char[3 * length];
        int out = 0;

        for (int i = 0; i < length; i++) {
            buffer[out++] = hex[(bytes[offset + i] >> 4) & 0xF];
            buffer[out++] = hex[(bytes[offset + i] >> 0) & 0xF];
            buffer[out++] = ' ';
        }

        return new String(buffer, 0, out);
    }

    /**
     * Clamps to what is buffered and shifts the rest to the front: with 10 bytes buffered,
     * discard(4) moves bytes 4 to 9 to positions 0 to 5. The lock keeps the reader thread from
     * appending mid-shift.
     */
    private void discard(int length) {
        synchronized (buffer) {
            if (length > bufferLength)
                length = bufferLength;

            bufferLength -= length;
            System.arraycopy(buffer, length, buffer, 0, bufferLength);
        }
    }


    /**
     * Prints only when debug is true.
     */
    private void log(String str) {
        if (debug)
            System.out.println(str);
    }

    private void logBytes(String prefix, byte[] buffer, int offset, int length) {
        if (debug)
            log("<ProtocolAdapter> " + prefix + toHex(buffer, offset, length) + "(" + length + ")");
    }

	/**
	 * Drains stale input until a 50 ms pause leaves the buffer empty, then sends command 0x01 with
	 * function 0x02. It reports protocol mode only if any 4 bytes arrive within 500 ms, and a
	 * timeout or read error yields false. The reply itself is discarded unparsed.
	 */
	private boolean detectProtocolMode() throws IOException {
        log("Get if printer is into protocol mode");

        // Empty input
        for (;;) {
            discard(2048);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }

            if (getBufferLength() <= 0)
                break;
        }

        sendCommand(0x01, 0x02);

		try {
			waitForBytes(4, 500);
		} catch (IOException e) {
			log("Protocol mode enabled");
			return false;
	    }
        discard(2048);
        log("Protocol mode disabled");
        
        return true;
	}

    /**
     * Reads under the buffer lock so the value is consistent with any discard in progress.
     */
    private int getBufferLength() {
        synchronized (buffer) {
            return bufferLength;
        }
    }
	
    /**
     * Bits are tested in a fixed order, so when 0x04 and 0x20 are both set the paper ends up
     * reported as present. Bits 0x02 and 0x10 send false and true to the flag listener.
     */
    private void handleFlags(int flags) {
    	if ((flags & 0x01) != 0)
    		notifyReady();
    	
    	if ((flags & 0x02) != 0)
    		notifyFlag(false);
    	
    	if ((flags & 0x04) != 0)
    		setPaperState(true);
    	if ((flags & 0x20) != 0)
    		setPaperState(false);
    	if ((flags & 0x10) != 0)
    		notifyFlag(true);
	}
    
    /**
     * Follows the same change-only rule as the other state setters, with the callback on a new
     * thread.
     */
    private void setBatteryState(boolean low) {
        if (stateListener_ != null && batteryState_ != low) {
            batteryState_ = low;
            final PrinterStateListener listener = stateListener_;
            
            Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					listener.onBatteryStateChanged(low);
				}
            });
            thread.start();
        }
    }

    private void setPaperState(boolean lack) {
        if (stateListener_ != null && paperState_ != lack) {
            paperState_ = lack;
            final PrinterStateListener listener = stateListener_;
        
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					listener.onPaperStateChanged(lack);
				}
			});
			thread.start();
        }
    }
	
}
