package app.barcode.data;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads back a Barcode.CalendarDateTime as its writeToParcel wrote it: a length, then each field as its id and its value. */
public class CalendarDateTimeCreator implements Parcelable.Creator<Barcode.CalendarDateTime> {

  @Override
  public Barcode.CalendarDateTime createFromParcel(Parcel in) {
    Barcode.CalendarDateTime calendarDateTime = new Barcode.CalendarDateTime();
    int size = in.readInt();
    int end = in.dataPosition() + size;
    while (in.dataPosition() < end) {
      switch (in.readInt()) {
        case 2:
          calendarDateTime.year = in.readInt();
          break;
        case 3:
          calendarDateTime.month = in.readInt();
          break;
        case 4:
          calendarDateTime.day = in.readInt();
          break;
        case 5:
          calendarDateTime.hours = in.readInt();
          break;
        case 6:
          calendarDateTime.minutes = in.readInt();
          break;
        case 7:
          calendarDateTime.seconds = in.readInt();
          break;
        case 8:
          calendarDateTime.isUtc = in.readInt() != 0;
          break;
        case 9:
          calendarDateTime.rawValue = in.readString();
          break;
        default:
          in.setDataPosition(end);
      }
    }
    return calendarDateTime;
  }

  @Override
  public Barcode.CalendarDateTime[] newArray(int size) {
    return new Barcode.CalendarDateTime[size];
  }
}
