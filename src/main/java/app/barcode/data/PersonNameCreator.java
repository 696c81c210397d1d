/*
 * Rebuilds a Barcode.PersonName from a parcel. Ids 2 to 8 are read as strings in this order:
 * formatted name, pronunciation, prefix, first, middle, last and suffix. Other ids are skipped.
 * ContactInfoCreator calls this for its id 2 field, so the end check here limits how far the
 * nested read may move the shared parcel.
 */
package app.barcode.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Reads back a Barcode.PersonName as its writeToParcel wrote it: an object header, then each field behind a header of its id and size. */
public class PersonNameCreator implements Parcelable.Creator<Barcode.PersonName> {

  @Override
  public Barcode.PersonName createFromParcel(Parcel in) {
    Barcode.PersonName personName = new Barcode.PersonName();
    int end = SafeParcelReader.validateObjectHeader(in);
    while (in.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(in);
      switch (SafeParcelReader.getFieldId(header)) {
        case 2:
          // The formatted name and the separate name parts are independent fields, and nothing
          // here builds one from the others.
          personName.formattedName = SafeParcelReader.createString(in, header);
          break;
        case 3:
          personName.pronunciation = SafeParcelReader.createString(in, header);
          break;
        case 4:
          personName.prefix = SafeParcelReader.createString(in, header);
          break;
        case 5:
          personName.first = SafeParcelReader.createString(in, header);
          break;
        case 6:
          personName.middle = SafeParcelReader.createString(in, header);
          break;
        case 7:
          personName.last = SafeParcelReader.createString(in, header);
          break;
        case 8:
          personName.suffix = SafeParcelReader.createString(in, header);
          break;
        default:
          SafeParcelReader.skipUnknownField(in, header);
      }
    }
    SafeParcelReader.ensureAtEnd(in, end);
    return personName;
  }

  @Override
  public Barcode.PersonName[] newArray(int size) {
    return new Barcode.PersonName[size];
  }
}
