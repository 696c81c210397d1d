/*
 * Partial ItemParser: reads one raw line per call and returns lines unchanged, leaving parseItem
 * to subclasses.
 */
package app.items;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;

public abstract class DefaultItemParser implements ItemParser {
	@Override
	public String readLine(BufferedReader b) throws IOException {
		return b.readLine();
	}

	@Override
	public List<String> postProcess(List<String> items) {
		return items;
	}
}
