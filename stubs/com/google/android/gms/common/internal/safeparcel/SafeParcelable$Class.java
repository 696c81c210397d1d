// Stand-in for Google Play services' SafeParcelable.Class annotation (gms jar, nested there): names the class's creator.
package com.google.android.gms.common.internal.safeparcel;

public @interface SafeParcelable$Class {
    String creator();
}
