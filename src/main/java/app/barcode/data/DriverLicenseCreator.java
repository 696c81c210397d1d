/*
 * Rebuilds a Barcode.DriverLicense from a parcel. Every field it knows, ids 2 through 15, is read
 * as a string, including the dates and the zip code, so no date or number parsing happens here.
 * Other ids are skipped, and the loop ends at the position taken from the object header.
 */
package app.barcode.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Reads back a Barcode.DriverLicense as its writeToParcel wrote it: an object header, then each field behind a header of its id and size. */
public class DriverLicenseCreator implements Parcelable.Creator<Barcode.DriverLicense> {

  @Override
  public Barcode.DriverLicense createFromParcel(Parcel in) {
    Barcode.DriverLicense driverLicense = new Barcode.DriverLicense();
    int end = SafeParcelReader.validateObjectHeader(in);
    while (in.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(in);
      switch (SafeParcelReader.getFieldId(header)) {
        case 2:
          driverLicense.documentType = SafeParcelReader.createString(in, header);
          break;
        case 3:
          driverLicense.firstName = SafeParcelReader.createString(in, header);
          break;
        case 4:
          driverLicense.middleName = SafeParcelReader.createString(in, header);
          break;
        case 5:
          driverLicense.lastName = SafeParcelReader.createString(in, header);
          break;
        case 6:
          driverLicense.gender = SafeParcelReader.createString(in, header);
          break;
        case 7:
          driverLicense.addressStreet = SafeParcelReader.createString(in, header);
          break;
        case 8:
          driverLicense.addressCity = SafeParcelReader.createString(in, header);
          break;
        case 9:
          driverLicense.addressState = SafeParcelReader.createString(in, header);
          break;
        case 10:
          driverLicense.addressZip = SafeParcelReader.createString(in, header);
          break;
        case 11:
          driverLicense.licenseNumber = SafeParcelReader.createString(in, header);
          break;
        // Issue, expiry and birth dates stay as the strings stored in the parcel; any splitting
        // into day, month and year has to happen wherever they are used.
        case 12:
          driverLicense.issueDate = SafeParcelReader.createString(in, header);
          break;
        case 13:
          driverLicense.expiryDate = SafeParcelReader.createString(in, header);
          break;
        case 14:
          driverLicense.birthDate = SafeParcelReader.createString(in, header);
          break;
        case 15:
          driverLicense.issuingCountry = SafeParcelReader.createString(in, header);
          break;
        default:
          SafeParcelReader.skipUnknownField(in, header);
      }
    }
    // If a field's declared size ran past the object's end, the position no longer equals end and
    // this call throws instead of returning the license.
    SafeParcelReader.ensureAtEnd(in, end);
    return driverLicense;
  }

  @Override
  public Barcode.DriverLicense[] newArray(int size) {
    return new Barcode.DriverLicense[size];
  }
}
