// Stand-in for Google Play services' SafeParcelable.Param annotation (gms jar, nested there): ties a constructor parameter to a field id.
package com.google.android.gms.common.internal.safeparcel;

public @interface SafeParcelable$Param {
    int id();
}
