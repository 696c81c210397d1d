package app.barcode.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Reads back a Barcode.WiFi as its writeToParcel wrote it: an object header, then each field behind a header of its id and size. */
public class WiFiCreator implements Parcelable.Creator<Barcode.WiFi> {

  @Override
  public Barcode.WiFi createFromParcel(Parcel in) {
    Barcode.WiFi wiFi = new Barcode.WiFi();
    int end = SafeParcelReader.validateObjectHeader(in);
    while (in.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(in);
      switch (SafeParcelReader.getFieldId(header)) {
        case 2:
          wiFi.ssid = SafeParcelReader.createString(in, header);
          break;
        case 3:
          wiFi.password = SafeParcelReader.createString(in, header);
          break;
        case 4:
          wiFi.encryptionType = SafeParcelReader.readInt(in, header);
          break;
        default:
          SafeParcelReader.skipUnknownField(in, header);
      }
    }
    SafeParcelReader.ensureAtEnd(in, end);
    return wiFi;
  }

  @Override
  public Barcode.WiFi[] newArray(int size) {
    return new Barcode.WiFi[size];
  }
}
