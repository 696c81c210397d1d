package app.barcode.data;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads back a Barcode.Sms as its writeToParcel wrote it: a length, then each field as its id and its value. */
public class SmsCreator implements Parcelable.Creator<Barcode.Sms> {

  @Override
  public Barcode.Sms createFromParcel(Parcel in) {
    Barcode.Sms sms = new Barcode.Sms();
    int size = in.readInt();
    int end = in.dataPosition() + size;
    while (in.dataPosition() < end) {
      switch (in.readInt()) {
        case 2:
          sms.phoneNumber = in.readString();
          break;
        case 3:
          sms.message = in.readString();
          break;
        default:
          in.setDataPosition(end);
      }
    }
    return sms;
  }

  @Override
  public Barcode.Sms[] newArray(int size) {
    return new Barcode.Sms[size];
  }
}
