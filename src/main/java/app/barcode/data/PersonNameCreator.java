package app.barcode.data;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads back a Barcode.PersonName as its writeToParcel wrote it: a length, then each field as its id and its value. */
public class PersonNameCreator implements Parcelable.Creator<Barcode.PersonName> {

  @Override
  public Barcode.PersonName createFromParcel(Parcel in) {
    Barcode.PersonName personName = new Barcode.PersonName();
    int size = in.readInt();
    int end = in.dataPosition() + size;
    while (in.dataPosition() < end) {
      switch (in.readInt()) {
        case 2:
          personName.formattedName = in.readString();
          break;
        case 3:
          personName.pronunciation = in.readString();
          break;
        case 4:
          personName.prefix = in.readString();
          break;
        case 5:
          personName.first = in.readString();
          break;
        case 6:
          personName.middle = in.readString();
          break;
        case 7:
          personName.last = in.readString();
          break;
        case 8:
          personName.suffix = in.readString();
          break;
        default:
          in.setDataPosition(end);
      }
    }
    return personName;
  }

  @Override
  public Barcode.PersonName[] newArray(int size) {
    return new Barcode.PersonName[size];
  }
}
