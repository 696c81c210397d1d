/*
 * Shared stateless ItemFilter constants: one accepts everything including null, one rejects only
 * null, and one keeps non-null items whose status is active.
 */
package app.items;

public class ItemFilters {
	public static final ItemFilter acceptAll = new ItemFilter() {

		@Override
		public boolean accept(Item item) {
			return true;
		}
	};

	public static final ItemFilter nonNull = new ItemFilter() {

		@Override
		public boolean accept(Item item) {
			return item != null;
		}
	};

	public static final ItemFilter active = new ItemFilter() {

		@Override
		public boolean accept(Item item) {
			return item != null && item.isActive();
		}
	};
}
