package app.barcode.data;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads back a Barcode.UrlBookmark as its writeToParcel wrote it: a length, then each field as its id and its value. */
public class UrlBookmarkCreator implements Parcelable.Creator<Barcode.UrlBookmark> {

  @Override
  public Barcode.UrlBookmark createFromParcel(Parcel in) {
    Barcode.UrlBookmark urlBookmark = new Barcode.UrlBookmark();
    int size = in.readInt();
    int end = in.dataPosition() + size;
    while (in.dataPosition() < end) {
      switch (in.readInt()) {
        case 2:
          urlBookmark.title = in.readString();
          break;
        case 3:
          urlBookmark.url = in.readString();
          break;
        default:
          in.setDataPosition(end);
      }
    }
    return urlBookmark;
  }

  @Override
  public Barcode.UrlBookmark[] newArray(int size) {
    return new Barcode.UrlBookmark[size];
  }
}
