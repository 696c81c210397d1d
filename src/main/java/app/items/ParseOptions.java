package app.items;

/**
 * Options that modify the ItemLoader's behaviour.
 */
public class ParseOptions {

    private final boolean autoCreate;

    /**
     * @param autoCreate true to wrap a line the parser cannot parse in a new Item
     */
    public ParseOptions(boolean autoCreate) {
        this.autoCreate = autoCreate;
    }

    public boolean isAutoCreate() {
        return autoCreate;
    }
}
