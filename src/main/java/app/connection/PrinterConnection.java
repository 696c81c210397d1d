package app.connection;

/**
 * A link to a printer: ThermalPrinter opens it, writes its commands through it and reads the
 * printer's answers. Methods that give an int return 0 (or a byte count) on success and a
 * negative value on failure.
 */
public interface PrinterConnection {

	boolean isOpen();

	int open();

	int close();

	/**
	 * Drops what the printer sent that was not read yet.
	 */
	void clear();

	int read(byte[] b, int off, int len, int millis);

	int write(byte[] b, int off, int len, int millis);
}
