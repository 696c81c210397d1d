// Stand-in for Google Play services' SafeParcelable.Field annotation (gms jar, nested there): gives a field its id.
package com.google.android.gms.common.internal.safeparcel;

public @interface SafeParcelable$Field {
    int id();
}
