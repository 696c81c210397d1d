package app.barcode.data;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads back a Barcode.Phone as its writeToParcel wrote it: a length, then each field as its id and its value. */
public class PhoneCreator implements Parcelable.Creator<Barcode.Phone> {

  @Override
  public Barcode.Phone createFromParcel(Parcel in) {
    Barcode.Phone phone = new Barcode.Phone();
    int size = in.readInt();
    int end = in.dataPosition() + size;
    while (in.dataPosition() < end) {
      switch (in.readInt()) {
        case 2:
          phone.type = in.readInt();
          break;
        case 3:
          phone.number = in.readString();
          break;
        default:
          in.setDataPosition(end);
      }
    }
    return phone;
  }

  @Override
  public Barcode.Phone[] newArray(int size) {
    return new Barcode.Phone[size];
  }
}
