package app.barcode.data;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

/** Reads back a Barcode as its writeToParcel wrote it: a length, then each field as its id and its value. */
public class BarcodeCreator implements Parcelable.Creator<Barcode> {

  @Override
  public Barcode createFromParcel(Parcel in) {
    Barcode barcode = new Barcode();
    int size = in.readInt();
    int end = in.dataPosition() + size;
    while (in.dataPosition() < end) {
      switch (in.readInt()) {
        case 2:
          barcode.format = in.readInt();
          break;
        case 3:
          barcode.rawValue = in.readString();
          break;
        case 4:
          barcode.displayValue = in.readString();
          break;
        case 5:
          barcode.valueFormat = in.readInt();
          break;
        case 6:
          barcode.cornerPoints = in.createTypedArray(Point.CREATOR);
          break;
        case 7:
          barcode.email = in.readTypedObject(Barcode.Email.CREATOR);
          break;
        case 8:
          barcode.phone = in.readTypedObject(Barcode.Phone.CREATOR);
          break;
        case 9:
          barcode.sms = in.readTypedObject(Barcode.Sms.CREATOR);
          break;
        case 10:
          barcode.wifi = in.readTypedObject(Barcode.WiFi.CREATOR);
          break;
        case 11:
          barcode.urlBookmark = in.readTypedObject(Barcode.UrlBookmark.CREATOR);
          break;
        case 12:
          barcode.geoPoint = in.readTypedObject(Barcode.GeoPoint.CREATOR);
          break;
        case 13:
          barcode.calendarEvent = in.readTypedObject(Barcode.CalendarEvent.CREATOR);
          break;
        case 14:
          barcode.contactInfo = in.readTypedObject(Barcode.ContactInfo.CREATOR);
          break;
        case 15:
          barcode.driverLicense = in.readTypedObject(Barcode.DriverLicense.CREATOR);
          break;
        case 16:
          barcode.rawBytes = in.createByteArray();
          break;
        case 17:
          barcode.isValid = in.readInt() != 0;
          break;
        default:
          in.setDataPosition(end);
      }
    }
    return barcode;
  }

  @Override
  public Barcode[] newArray(int size) {
    return new Barcode[size];
  }
}
