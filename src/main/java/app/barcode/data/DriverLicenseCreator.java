package app.barcode.data;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads back a Barcode.DriverLicense as its writeToParcel wrote it: a length, then each field as its id and its value. */
public class DriverLicenseCreator implements Parcelable.Creator<Barcode.DriverLicense> {

  @Override
  public Barcode.DriverLicense createFromParcel(Parcel in) {
    Barcode.DriverLicense driverLicense = new Barcode.DriverLicense();
    int size = in.readInt();
    int end = in.dataPosition() + size;
    while (in.dataPosition() < end) {
      switch (in.readInt()) {
        case 2:
          driverLicense.documentType = in.readString();
          break;
        case 3:
          driverLicense.firstName = in.readString();
          break;
        case 4:
          driverLicense.middleName = in.readString();
          break;
        case 5:
          driverLicense.lastName = in.readString();
          break;
        case 6:
          driverLicense.gender = in.readString();
          break;
        case 7:
          driverLicense.addressStreet = in.readString();
          break;
        case 8:
          driverLicense.addressCity = in.readString();
          break;
        case 9:
          driverLicense.addressState = in.readString();
          break;
        case 10:
          driverLicense.addressZip = in.readString();
          break;
        case 11:
          driverLicense.licenseNumber = in.readString();
          break;
        case 12:
          driverLicense.issueDate = in.readString();
          break;
        case 13:
          driverLicense.expiryDate = in.readString();
          break;
        case 14:
          driverLicense.birthDate = in.readString();
          break;
        case 15:
          driverLicense.issuingCountry = in.readString();
          break;
        default:
          in.setDataPosition(end);
      }
    }
    return driverLicense;
  }

  @Override
  public Barcode.DriverLicense[] newArray(int size) {
    return new Barcode.DriverLicense[size];
  }
}
