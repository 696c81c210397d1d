/*
 * Rebuilds a Barcode.CalendarEvent from a parcel. Ids 2 to 6 are strings: summary, description,
 * location, organizer and status. Ids 7 and 8 are nested CalendarDateTime objects that
 * CalendarDateTime.CREATOR parses in place, reading its own header, fields and end check before
 * this loop goes on. Unknown ids are skipped, and ensureAtEnd confirms that the outer object was
 * consumed exactly.
 */
package app.barcode.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Reads back a Barcode.CalendarEvent as its writeToParcel wrote it: an object header, then each field behind a header of its id and size. */
public class CalendarEventCreator implements Parcelable.Creator<Barcode.CalendarEvent> {

  @Override
  public Barcode.CalendarEvent createFromParcel(Parcel in) {
    Barcode.CalendarEvent calendarEvent = new Barcode.CalendarEvent();
    int end = SafeParcelReader.validateObjectHeader(in);
    while (in.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(in);
      switch (SafeParcelReader.getFieldId(header)) {
        case 2:
          calendarEvent.summary = SafeParcelReader.createString(in, header);
          break;
        case 3:
          calendarEvent.description = SafeParcelReader.createString(in, header);
          break;
        case 4:
          calendarEvent.location = SafeParcelReader.createString(in, header);
          break;
        case 5:
          calendarEvent.organizer = SafeParcelReader.createString(in, header);
          break;
        case 6:
          calendarEvent.status = SafeParcelReader.createString(in, header);
          break;
        case 7:
          // Start and end use the same nested creator; only the field id tells them apart, so
          // swapping the ids on the writing side would swap the two times.
          calendarEvent.start = SafeParcelReader.createParcelable(in, header, Barcode.CalendarDateTime.CREATOR);
          break;
        case 8:
          calendarEvent.end = SafeParcelReader.createParcelable(in, header, Barcode.CalendarDateTime.CREATOR);
          break;
        default:
          SafeParcelReader.skipUnknownField(in, header);
      }
    }
    SafeParcelReader.ensureAtEnd(in, end);
    return calendarEvent;
  }

  @Override
  public Barcode.CalendarEvent[] newArray(int size) {
    return new Barcode.CalendarEvent[size];
  }
}
