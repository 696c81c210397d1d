/*
 * Fills a new Barcode from a parcel: it reads the object's extent, then loops over field headers
 * and stores each known field id into the matching Barcode field. Nested values are handed to
 * other creators, such as Point.CREATOR for the corner points and the Barcode subtype CREATORs for
 * email, phone, calendar event and others, and each of those reads its own header and fields.
 * Unknown ids are skipped rather than failing, and a field id that appears twice keeps its last
 * value. Fields that are absent keep whatever value the Barcode constructor gave them.
 */
package app.barcode.data;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Reads back a Barcode as its writeToParcel wrote it: an object header, then each field behind a header of its id and size. */
public class BarcodeCreator implements Parcelable.Creator<Barcode> {

  @Override
  public Barcode createFromParcel(Parcel in) {
    Barcode barcode = new Barcode();
    // end is the parcel position just past this object's data; the loop below keeps reading field
    // headers until it reaches that position.
    int end = SafeParcelReader.validateObjectHeader(in);
    while (in.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(in);
      // getFieldId keeps the low 16 bits of the header, so a header of 0x00040002 selects case 2;
      // the reader then uses the rest of the header to know how many bytes the field takes.
      switch (SafeParcelReader.getFieldId(header)) {
        case 2:
          barcode.format = SafeParcelReader.readInt(in, header);
          break;
        case 3:
          barcode.rawValue = SafeParcelReader.createString(in, header);
          break;
        case 4:
          barcode.displayValue = SafeParcelReader.createString(in, header);
          break;
        case 5:
          barcode.valueFormat = SafeParcelReader.readInt(in, header);
          break;
        case 6:
          // The corner points arrive as an array of android.graphics.Point, each rebuilt by the
          // platform's own Point creator.
          barcode.cornerPoints = SafeParcelReader.createTypedArray(in, header, Point.CREATOR);
          break;
        case 7:
          barcode.email = SafeParcelReader.createParcelable(in, header, Barcode.Email.CREATOR);
          break;
        case 8:
          barcode.phone = SafeParcelReader.createParcelable(in, header, Barcode.Phone.CREATOR);
          break;
        case 9:
          barcode.sms = SafeParcelReader.createParcelable(in, header, Barcode.Sms.CREATOR);
          break;
        case 10:
          barcode.wifi = SafeParcelReader.createParcelable(in, header, Barcode.WiFi.CREATOR);
          break;
        case 11:
          barcode.urlBookmark = SafeParcelReader.createParcelable(in, header, Barcode.UrlBookmark.CREATOR);
          break;
        case 12:
          barcode.geoPoint = SafeParcelReader.createParcelable(in, header, Barcode.GeoPoint.CREATOR);
          break;
        case 13:
          barcode.calendarEvent = SafeParcelReader.createParcelable(in, header, Barcode.CalendarEvent.CREATOR);
          break;
        case 14:
          barcode.contactInfo = SafeParcelReader.createParcelable(in, header, Barcode.ContactInfo.CREATOR);
          break;
        case 15:
          barcode.driverLicense = SafeParcelReader.createParcelable(in, header, Barcode.DriverLicense.CREATOR);
          break;
        case 16:
          barcode.rawBytes = SafeParcelReader.createByteArray(in, header);
          break;
        case 17:
          barcode.isValid = SafeParcelReader.readBoolean(in, header);
          break;
        default:
          // Skipping by the size in the header keeps the position aligned for the next field, so
          // fields this switch does not know do not break reading.
          SafeParcelReader.skipUnknownField(in, header);
      }
    }
    // This throws if the last field ended anywhere other than end, so a malformed parcel fails
    // here instead of returning a half-read Barcode.
    SafeParcelReader.ensureAtEnd(in, end);
    return barcode;
  }

  @Override
  public Barcode[] newArray(int size) {
    return new Barcode[size];
  }
}
