package app.items;

/**
 * Interface used to generalise the way filtering can be done with items.
 * Use this interface for any kind of item filtering.
 */

public interface ItemFilter {
	/**
	 * The item may be null, because ItemLoader passes unparsed lines through as null.
	 */
	public boolean accept(Item item);
}
