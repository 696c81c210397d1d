package app.items;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;

/**
 * Implement this interface to enable reading items from a file
 */
public interface ItemParser {
	public String readLine(BufferedReader b) throws IOException;
	/**
	 * Returning null lets ItemLoader wrap the raw line when auto-create is on.
	 */
	public Item parseItem(String src);
	public List<String> postProcess(List<String> lines);
}
