package app.barcode.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Reads back a Barcode.Address as its writeToParcel wrote it: an object header, then each field behind a header of its id and size. */
public class AddressCreator implements Parcelable.Creator<Barcode.Address> {

  @Override
  public Barcode.Address createFromParcel(Parcel in) {
    Barcode.Address address = new Barcode.Address();
    int end = SafeParcelReader.validateObjectHeader(in);
    while (in.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(in);
      switch (SafeParcelReader.getFieldId(header)) {
        case 2:
          address.type = SafeParcelReader.readInt(in, header);
          break;
        case 3:
          address.addressLines = SafeParcelReader.createStringArray(in, header);
          break;
        default:
          SafeParcelReader.skipUnknownField(in, header);
      }
    }
    SafeParcelReader.ensureAtEnd(in, end);
    return address;
  }

  @Override
  public Barcode.Address[] newArray(int size) {
    return new Barcode.Address[size];
  }
}
