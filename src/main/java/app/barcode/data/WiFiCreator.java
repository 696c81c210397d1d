package app.barcode.data;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads back a Barcode.WiFi as its writeToParcel wrote it: a length, then each field as its id and its value. */
public class WiFiCreator implements Parcelable.Creator<Barcode.WiFi> {

  @Override
  public Barcode.WiFi createFromParcel(Parcel in) {
    Barcode.WiFi wiFi = new Barcode.WiFi();
    int size = in.readInt();
    int end = in.dataPosition() + size;
    while (in.dataPosition() < end) {
      switch (in.readInt()) {
        case 2:
          wiFi.ssid = in.readString();
          break;
        case 3:
          wiFi.password = in.readString();
          break;
        case 4:
          wiFi.encryptionType = in.readInt();
          break;
        default:
          in.setDataPosition(end);
      }
    }
    return wiFi;
  }

  @Override
  public Barcode.WiFi[] newArray(int size) {
    return new Barcode.WiFi[size];
  }
}
