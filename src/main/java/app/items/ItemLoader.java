package app.items;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import app.text.CharsetUtils;

public class ItemLoader {

    private final boolean autoCreate;
    private final ItemParser parser;
    private List<String> lines = new LinkedList<>();
    private ListIterator<String> cursor = lines.listIterator();

    /**
     * Sets up a new ItemLoader
     * 
     * @param parser an ItemParser that will parse the items
     * @param options options that modify the ItemLoader's behaviour
     */
    ItemLoader(ItemParser parser, ParseOptions options) {
    	this.parser = parser;
        // Null options means auto-create is off.
        this.autoCreate = options != null && options.isAutoCreate();
    }

    private void readLines(InputStream in, String encoding) throws IOException {
                BufferedReader br = new BufferedReader(new InputStreamReader(in, CharsetUtils.toCharset(encoding)));
                String line;
                try {
                // Reading stops only when the parser's readLine returns null.
                while ((line = parser.readLine(br)) != null) {
                    lines.add(line);
                }
                } finally {
        br.close();
                }
    }

    /**
     * Gets the items that were loaded
     * @return the items found in the current input
     */
    public Item[] getItems() {
    	return filterItems(ItemFilters.nonNull);
    }

    /**
     * Every line is parsed again on each call, so each call returns new Item objects. With
     * auto-create off, an unparsable line arrives as null and is kept only if the filter accepts
     * null.
     */
    public Item[] filterItems(ItemFilter filter) {
        List<Item> items = new ArrayList<Item>();
        Item item;
        for (String line : lines) {
			item = parser.parseItem(line);
			if (item == null && autoCreate) {
			    item = new Item(line);
			}
                    if (filter.accept(item)) {
				items.add(item);
			}
		}
        return items.toArray(new Item[items.size()]);
    }

    /**
     * Loads the content from a file into the Loader
     *
     * @param in file input stream
     * @param encoding the encoding
     * @throws IOException if the file could not be read
     */
    public void load(InputStream in, String encoding) throws IOException {
        // A fresh list drops lines from any earlier load, so the cursor must be rebuilt
        // afterwards.
        lines = new LinkedList<>();
            readLines(in, encoding);
            // The returned list is not used, so only changes made to this list in place are kept.
            parser.postProcess(lines);
        reset();
    }   
    
    /**
     * Resets the loader
     */
    public void reset() {
        cursor = lines.listIterator();
    }

}
