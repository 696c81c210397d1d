package app.barcode.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Reads back a Barcode.UrlBookmark as its writeToParcel wrote it: an object header, then each field behind a header of its id and size. */
public class UrlBookmarkCreator implements Parcelable.Creator<Barcode.UrlBookmark> {

  @Override
  public Barcode.UrlBookmark createFromParcel(Parcel in) {
    Barcode.UrlBookmark urlBookmark = new Barcode.UrlBookmark();
    int end = SafeParcelReader.validateObjectHeader(in);
    while (in.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(in);
      switch (SafeParcelReader.getFieldId(header)) {
        case 2:
          urlBookmark.title = SafeParcelReader.createString(in, header);
          break;
        case 3:
          urlBookmark.url = SafeParcelReader.createString(in, header);
          break;
        default:
          SafeParcelReader.skipUnknownField(in, header);
      }
    }
    SafeParcelReader.ensureAtEnd(in, end);
    return urlBookmark;
  }

  @Override
  public Barcode.UrlBookmark[] newArray(int size) {
    return new Barcode.UrlBookmark[size];
  }
}
