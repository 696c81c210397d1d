/*
 * Rebuilds a Barcode.ContactInfo from a parcel. It mixes a nested PersonName (id 2), plain strings
 * for organization and title, typed arrays of Phone, Email and Address whose elements are each
 * parsed by that type's CREATOR, and a string array of URLs. Ids this switch does not know are
 * skipped. Because arrays replace the field, a repeated id keeps only its last array.
 */
package app.barcode.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Reads back a Barcode.ContactInfo as its writeToParcel wrote it: an object header, then each field behind a header of its id and size. */
public class ContactInfoCreator implements Parcelable.Creator<Barcode.ContactInfo> {

  @Override
  public Barcode.ContactInfo createFromParcel(Parcel in) {
    Barcode.ContactInfo contactInfo = new Barcode.ContactInfo();
    int end = SafeParcelReader.validateObjectHeader(in);
    while (in.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(in);
      switch (SafeParcelReader.getFieldId(header)) {
        case 2:
          contactInfo.personName = SafeParcelReader.createParcelable(in, header, Barcode.PersonName.CREATOR);
          break;
        case 3:
          contactInfo.organization = SafeParcelReader.createString(in, header);
          break;
        case 4:
          contactInfo.title = SafeParcelReader.createString(in, header);
          break;
        case 5:
          // A typed array is read as a count followed by the elements, and the element creator is
          // called once per element.
          contactInfo.phones = SafeParcelReader.createTypedArray(in, header, Barcode.Phone.CREATOR);
          break;
        case 6:
          contactInfo.emails = SafeParcelReader.createTypedArray(in, header, Barcode.Email.CREATOR);
          break;
        case 7:
          contactInfo.urls = SafeParcelReader.createStringArray(in, header);
          break;
        case 8:
          contactInfo.addresses = SafeParcelReader.createTypedArray(in, header, Barcode.Address.CREATOR);
          break;
        default:
          SafeParcelReader.skipUnknownField(in, header);
      }
    }
    SafeParcelReader.ensureAtEnd(in, end);
    return contactInfo;
  }

  @Override
  public Barcode.ContactInfo[] newArray(int size) {
    return new Barcode.ContactInfo[size];
  }
}
