package app.connection;

/**
 * Marks a PrinterConnection of a known transport kind; ThermalPrinter tests for it.
 */
public interface ConnectionType {
}
