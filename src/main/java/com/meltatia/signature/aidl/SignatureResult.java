package com.meltatia.signature.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the signature service answers: a result code and the signed bytes.
 */
public class SignatureResult implements Parcelable {
	public int resultCode;
	public byte[] signature;

	public SignatureResult(int resultCode, byte[] signature) {
		this.resultCode = resultCode;
		this.signature = signature;
	}

	protected SignatureResult(Parcel in) {
		resultCode = in.readInt();
		signature = in.createByteArray();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(resultCode);
		dest.writeByteArray(signature);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<SignatureResult> CREATOR = new Creator<SignatureResult>() {
		@Override
		public SignatureResult createFromParcel(Parcel in) {
			return new SignatureResult(in);
		}

		@Override
		public SignatureResult[] newArray(int size) {
			return new SignatureResult[size];
		}
	};
}
