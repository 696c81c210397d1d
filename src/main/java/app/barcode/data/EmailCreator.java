package app.barcode.data;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads back a Barcode.Email as its writeToParcel wrote it: a length, then each field as its id and its value. */
public class EmailCreator implements Parcelable.Creator<Barcode.Email> {

  @Override
  public Barcode.Email createFromParcel(Parcel in) {
    Barcode.Email email = new Barcode.Email();
    int size = in.readInt();
    int end = in.dataPosition() + size;
    while (in.dataPosition() < end) {
      switch (in.readInt()) {
        case 2:
          email.type = in.readInt();
          break;
        case 3:
          email.address = in.readString();
          break;
        case 4:
          email.subject = in.readString();
          break;
        case 5:
          email.body = in.readString();
          break;
        default:
          in.setDataPosition(end);
      }
    }
    return email;
  }

  @Override
  public Barcode.Email[] newArray(int size) {
    return new Barcode.Email[size];
  }
}
