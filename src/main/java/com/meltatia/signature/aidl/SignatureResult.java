package com.meltatia.signature.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the signature service answers.
 */
public class SignatureResult implements Parcelable {

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<SignatureResult> CREATOR = new Creator<SignatureResult>() {
		@Override
		public SignatureResult createFromParcel(Parcel in) {
			return new SignatureResult();
		}

		@Override
		public SignatureResult[] newArray(int size) {
			return new SignatureResult[size];
		}
	};
}
