package app.barcode.data;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads back a Barcode.ContactInfo as its writeToParcel wrote it: a length, then each field as its id and its value. */
public class ContactInfoCreator implements Parcelable.Creator<Barcode.ContactInfo> {

  @Override
  public Barcode.ContactInfo createFromParcel(Parcel in) {
    Barcode.ContactInfo contactInfo = new Barcode.ContactInfo();
    int size = in.readInt();
    int end = in.dataPosition() + size;
    while (in.dataPosition() < end) {
      switch (in.readInt()) {
        case 2:
          contactInfo.personName = in.readTypedObject(Barcode.PersonName.CREATOR);
          break;
        case 3:
          contactInfo.organization = in.readString();
          break;
        case 4:
          contactInfo.title = in.readString();
          break;
        case 5:
          contactInfo.phones = in.createTypedArray(Barcode.Phone.CREATOR);
          break;
        case 6:
          contactInfo.emails = in.createTypedArray(Barcode.Email.CREATOR);
          break;
        case 7:
          contactInfo.urls = in.createStringArray();
          break;
        case 8:
          contactInfo.addresses = in.createTypedArray(Barcode.Address.CREATOR);
          break;
        default:
          in.setDataPosition(end);
      }
    }
    return contactInfo;
  }

  @Override
  public Barcode.ContactInfo[] newArray(int size) {
    return new Barcode.ContactInfo[size];
  }
}
