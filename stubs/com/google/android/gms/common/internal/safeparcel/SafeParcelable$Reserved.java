// Stand-in for Google Play services' SafeParcelable.Reserved annotation (gms jar, nested there): reserves field ids.
package com.google.android.gms.common.internal.safeparcel;

public @interface SafeParcelable$Reserved {
    int[] value();
}
