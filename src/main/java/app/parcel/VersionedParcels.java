package app.parcel;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.versionedparcelable.ParcelImpl;
import androidx.versionedparcelable.VersionedParcelable;

/**
 * Provides helper methods for accessing {@link VersionedParcelable} objects from
 * {@link Bundle Bundles} and {@link Parcelable} objects.
 */

public class VersionedParcels {

	private VersionedParcels() {
	}

	/**
	 * @param p an object impl
	 * @param <T> versioned parcelable type
	 * @return An unwrapped parcelable object
	 */
	@SuppressWarnings("unchecked")
	@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
	public static <T extends VersionedParcelable> T unwrap(Parcelable p) {
		// Only ParcelImpl wrappers can be unwrapped. Anything else, including null, gives
		// IllegalArgumentException.
		if (p instanceof ParcelImpl) {
			return ((ParcelImpl) p).getVersionedParcel();
		} else {
			throw new IllegalArgumentException("Invalid parcel");
		}
	}

	/**
	 * @param b the bundle object
	 * @param key key of the wrapping bundle
	 * @param <T> parcelable type
	 * @return object that is wrapped in bundle
	 */
	@SuppressWarnings("TypeParameterUnusedInFormals")
	@Nullable
	public static <T extends VersionedParcelable> T readFromBundle(@NonNull Bundle b, @NonNull String key) {
		// Any RuntimeException, including a wrong stored type or a failed unwrap, ends in null.
		try {
			// The outer bundle holds an inner Bundle under the key, and that inner Bundle holds
			// the parcel under "a".
			Bundle v = b.getParcelable(key);
			if (v == null) {
				return null;
			}
			// Sets the loader before the nested parcelable is read, so its classes resolve against
			// this class's loader.
			v.setClassLoader(VersionedParcels.class.getClassLoader());
			return unwrap(v.getParcelable("a"));
		} catch (RuntimeException e) {
			// Reading or casting the wrapped object failed, just return null here.
			return null;
		}
	}
}
