/*
 * Rebuilds a Barcode.Email from a parcel: id 2 is an int type, and ids 3 to 5 are the address,
 * subject and body strings. Unknown ids are skipped and the end position is checked at the end.
 * Both BarcodeCreator and ContactInfoCreator reach this code through Barcode.Email.CREATOR.
 */
package app.barcode.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Reads back a Barcode.Email as its writeToParcel wrote it: an object header, then each field behind a header of its id and size. */
public class EmailCreator implements Parcelable.Creator<Barcode.Email> {

  @Override
  public Barcode.Email createFromParcel(Parcel in) {
    Barcode.Email email = new Barcode.Email();
    int end = SafeParcelReader.validateObjectHeader(in);
    while (in.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(in);
      switch (SafeParcelReader.getFieldId(header)) {
        case 2:
          // The type is stored as a bare int; this creator does not check it against any set of
          // allowed values.
          email.type = SafeParcelReader.readInt(in, header);
          break;
        case 3:
          email.address = SafeParcelReader.createString(in, header);
          break;
        case 4:
          email.subject = SafeParcelReader.createString(in, header);
          break;
        case 5:
          email.body = SafeParcelReader.createString(in, header);
          break;
        default:
          SafeParcelReader.skipUnknownField(in, header);
      }
    }
    SafeParcelReader.ensureAtEnd(in, end);
    return email;
  }

  @Override
  public Barcode.Email[] newArray(int size) {
    return new Barcode.Email[size];
  }
}
