package app.barcode.data;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads back a Barcode.CalendarEvent as its writeToParcel wrote it: a length, then each field as its id and its value. */
public class CalendarEventCreator implements Parcelable.Creator<Barcode.CalendarEvent> {

  @Override
  public Barcode.CalendarEvent createFromParcel(Parcel in) {
    Barcode.CalendarEvent calendarEvent = new Barcode.CalendarEvent();
    int size = in.readInt();
    int end = in.dataPosition() + size;
    while (in.dataPosition() < end) {
      switch (in.readInt()) {
        case 2:
          calendarEvent.summary = in.readString();
          break;
        case 3:
          calendarEvent.description = in.readString();
          break;
        case 4:
          calendarEvent.location = in.readString();
          break;
        case 5:
          calendarEvent.organizer = in.readString();
          break;
        case 6:
          calendarEvent.status = in.readString();
          break;
        case 7:
          calendarEvent.start = in.readTypedObject(Barcode.CalendarDateTime.CREATOR);
          break;
        case 8:
          calendarEvent.end = in.readTypedObject(Barcode.CalendarDateTime.CREATOR);
          break;
        default:
          in.setDataPosition(end);
      }
    }
    return calendarEvent;
  }

  @Override
  public Barcode.CalendarEvent[] newArray(int size) {
    return new Barcode.CalendarEvent[size];
  }
}
