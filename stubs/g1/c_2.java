// Stand-in for Google Play services' safe-parcel writer: writes an object as a length header, then each field as its id and its value.
package g1;

import android.os.Parcel;
import android.os.Parcelable;

public final class c_2 {

    private c_2() {
    }

    /** Begins an object: a length placeholder, whose position is returned for b. */
    public static int a(Parcel dest) {
        int start = dest.dataPosition();
        dest.writeInt(0);
        return start;
    }

    /** Ends the object begun at start: its length (after the header) goes into the placeholder. */
    public static void b(Parcel dest, int start) {
        int end = dest.dataPosition();
        dest.setDataPosition(start);
        dest.writeInt(end - start - 4);
        dest.setDataPosition(end);
    }

    public static void c(Parcel dest, int id, boolean value) {
        dest.writeInt(id);
        dest.writeInt(value ? 1 : 0);
    }

    public static void e(Parcel dest, int id, byte[] value, boolean writeNull) {
        if (value == null && !writeNull) {
            return;
        }
        dest.writeInt(id);
        dest.writeByteArray(value);
    }

    public static void g(Parcel dest, int id, double value) {
        dest.writeInt(id);
        dest.writeDouble(value);
    }

    public static void i(Parcel dest, int id, int value) {
        dest.writeInt(id);
        dest.writeInt(value);
    }

    public static void l(Parcel dest, int id, Parcelable value, int flags, boolean writeNull) {
        if (value == null && !writeNull) {
            return;
        }
        dest.writeInt(id);
        dest.writeTypedObject(value, flags);
    }

    public static void m(Parcel dest, int id, String value, boolean writeNull) {
        if (value == null && !writeNull) {
            return;
        }
        dest.writeInt(id);
        dest.writeString(value);
    }

    public static void n(Parcel dest, int id, String[] value, boolean writeNull) {
        if (value == null && !writeNull) {
            return;
        }
        dest.writeInt(id);
        dest.writeStringArray(value);
    }

    public static <T extends Parcelable> void p(Parcel dest, int id, T[] value, int flags, boolean writeNull) {
        if (value == null && !writeNull) {
            return;
        }
        dest.writeInt(id);
        dest.writeTypedArray(value, flags);
    }
}
