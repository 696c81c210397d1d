package app.barcode.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Reads back a Barcode.Phone as its writeToParcel wrote it: an object header, then each field behind a header of its id and size. */
public class PhoneCreator implements Parcelable.Creator<Barcode.Phone> {

  @Override
  public Barcode.Phone createFromParcel(Parcel in) {
    Barcode.Phone phone = new Barcode.Phone();
    int end = SafeParcelReader.validateObjectHeader(in);
    while (in.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(in);
      switch (SafeParcelReader.getFieldId(header)) {
        case 2:
          phone.type = SafeParcelReader.readInt(in, header);
          break;
        case 3:
          phone.number = SafeParcelReader.createString(in, header);
          break;
        default:
          SafeParcelReader.skipUnknownField(in, header);
      }
    }
    SafeParcelReader.ensureAtEnd(in, end);
    return phone;
  }

  @Override
  public Barcode.Phone[] newArray(int size) {
    return new Barcode.Phone[size];
  }
}
