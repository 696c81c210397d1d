// Stand-in for Google Play services' SafeParcelable.Constructor annotation (gms jar, nested there): marks the constructor that takes the fields.
package com.google.android.gms.common.internal.safeparcel;

public @interface SafeParcelable$Constructor {
}
