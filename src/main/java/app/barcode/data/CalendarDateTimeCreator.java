/*
 * Rebuilds a Barcode.CalendarDateTime from a parcel. Field ids 2 to 7 are read as ints into year,
 * month, day, hours, minutes and seconds in that order, id 8 as the UTC flag and id 9 as the raw
 * text. The parse loop runs until the position recorded from the object header and skips ids it
 * does not know. This creator is the one the calendar event reader hands its start and end fields
 * to.
 */
package app.barcode.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Reads back a Barcode.CalendarDateTime as its writeToParcel wrote it: an object header, then each field behind a header of its id and size. */
public class CalendarDateTimeCreator implements Parcelable.Creator<Barcode.CalendarDateTime> {

  @Override
  public Barcode.CalendarDateTime createFromParcel(Parcel in) {
    Barcode.CalendarDateTime calendarDateTime = new Barcode.CalendarDateTime();
    int end = SafeParcelReader.validateObjectHeader(in);
    // Reading stops at end, so the bytes that follow this nested object in an enclosing parcel are
    // left for the caller.
    while (in.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(in);
      switch (SafeParcelReader.getFieldId(header)) {
        case 2:
          calendarDateTime.year = SafeParcelReader.readInt(in, header);
          break;
        case 3:
          calendarDateTime.month = SafeParcelReader.readInt(in, header);
          break;
        case 4:
          calendarDateTime.day = SafeParcelReader.readInt(in, header);
          break;
        case 5:
          calendarDateTime.hours = SafeParcelReader.readInt(in, header);
          break;
        case 6:
          calendarDateTime.minutes = SafeParcelReader.readInt(in, header);
          break;
        case 7:
          calendarDateTime.seconds = SafeParcelReader.readInt(in, header);
          break;
        case 8:
          calendarDateTime.isUtc = SafeParcelReader.readBoolean(in, header);
          break;
        // The raw text is kept beside the parsed numbers, so a caller can fall back to it when the
        // numeric parts are incomplete.
        case 9:
          calendarDateTime.rawValue = SafeParcelReader.createString(in, header);
          break;
        default:
          SafeParcelReader.skipUnknownField(in, header);
      }
    }
    SafeParcelReader.ensureAtEnd(in, end);
    return calendarDateTime;
  }

  @Override
  public Barcode.CalendarDateTime[] newArray(int size) {
    return new Barcode.CalendarDateTime[size];
  }
}
