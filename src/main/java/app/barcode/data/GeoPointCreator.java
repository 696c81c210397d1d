package app.barcode.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Reads back a Barcode.GeoPoint as its writeToParcel wrote it: an object header, then each field behind a header of its id and size. */
public class GeoPointCreator implements Parcelable.Creator<Barcode.GeoPoint> {

  @Override
  public Barcode.GeoPoint createFromParcel(Parcel in) {
    Barcode.GeoPoint geoPoint = new Barcode.GeoPoint();
    int end = SafeParcelReader.validateObjectHeader(in);
    while (in.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(in);
      switch (SafeParcelReader.getFieldId(header)) {
        case 2:
          geoPoint.latitude = SafeParcelReader.readDouble(in, header);
          break;
        case 3:
          geoPoint.longitude = SafeParcelReader.readDouble(in, header);
          break;
        default:
          SafeParcelReader.skipUnknownField(in, header);
      }
    }
    SafeParcelReader.ensureAtEnd(in, end);
    return geoPoint;
  }

  @Override
  public Barcode.GeoPoint[] newArray(int size) {
    return new Barcode.GeoPoint[size];
  }
}
