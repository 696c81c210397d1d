package app.barcode.data;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads back a Barcode.Address as its writeToParcel wrote it: a length, then each field as its id and its value. */
public class AddressCreator implements Parcelable.Creator<Barcode.Address> {

  @Override
  public Barcode.Address createFromParcel(Parcel in) {
    Barcode.Address address = new Barcode.Address();
    int size = in.readInt();
    int end = in.dataPosition() + size;
    while (in.dataPosition() < end) {
      switch (in.readInt()) {
        case 2:
          address.type = in.readInt();
          break;
        case 3:
          address.addressLines = in.createStringArray();
          break;
        default:
          in.setDataPosition(end);
      }
    }
    return address;
  }

  @Override
  public Barcode.Address[] newArray(int size) {
    return new Barcode.Address[size];
  }
}
