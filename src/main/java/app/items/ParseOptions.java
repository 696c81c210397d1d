package app.items;

/**
 * Options that modify the ItemLoader's behaviour.
 */
public class ParseOptions {

    private boolean autoCreate;

    /**
     * @return true to wrap a line the parser cannot parse in a new Item
     */
    public boolean isAutoCreate() {
        return autoCreate;
    }
}
