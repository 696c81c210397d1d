package app.barcode.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Reads back a Barcode.Sms as its writeToParcel wrote it: an object header, then each field behind a header of its id and size. */
public class SmsCreator implements Parcelable.Creator<Barcode.Sms> {

  @Override
  public Barcode.Sms createFromParcel(Parcel in) {
    Barcode.Sms sms = new Barcode.Sms();
    int end = SafeParcelReader.validateObjectHeader(in);
    while (in.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(in);
      switch (SafeParcelReader.getFieldId(header)) {
        case 2:
          sms.phoneNumber = SafeParcelReader.createString(in, header);
          break;
        case 3:
          sms.message = SafeParcelReader.createString(in, header);
          break;
        default:
          SafeParcelReader.skipUnknownField(in, header);
      }
    }
    SafeParcelReader.ensureAtEnd(in, end);
    return sms;
  }

  @Override
  public Barcode.Sms[] newArray(int size) {
    return new Barcode.Sms[size];
  }
}
