package app.barcode.data;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads back a Barcode.GeoPoint as its writeToParcel wrote it: a length, then each field as its id and its value. */
public class GeoPointCreator implements Parcelable.Creator<Barcode.GeoPoint> {

  @Override
  public Barcode.GeoPoint createFromParcel(Parcel in) {
    Barcode.GeoPoint geoPoint = new Barcode.GeoPoint();
    int size = in.readInt();
    int end = in.dataPosition() + size;
    while (in.dataPosition() < end) {
      switch (in.readInt()) {
        case 2:
          geoPoint.latitude = in.readDouble();
          break;
        case 3:
          geoPoint.longitude = in.readDouble();
          break;
        default:
          in.setDataPosition(end);
      }
    }
    return geoPoint;
  }

  @Override
  public Barcode.GeoPoint[] newArray(int size) {
    return new Barcode.GeoPoint[size];
  }
}
