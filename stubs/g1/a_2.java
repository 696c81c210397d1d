// Stand-in for Google Play services' abstract safe-parcelable base: a Parcelable whose subclasses write themselves.
package g1;

import android.os.Parcelable;

public abstract class a_2 implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }
}
