/*
 * Parcelable wrapper for any Serializable payload, used to put models and id lists into Intent
 * bundles. The payload is written with writeSerializable, and CREATOR rebuilds the wrapper with
 * readSerializable. The receiver gets the object back through getInfo and must cast it to the type
 * that was sent.
 */
package com.vallavex.qiye.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 在Activity之间传递Article、ContactInfo或List&lt;ArticleId&gt;的Parcelable包装.
 */
public class AppParcelable implements Parcelable {

	/**
	 * Must be Serializable, or writeToParcel throws a ClassCastException.
	 */
	private final Object info;

	public AppParcelable(Object info) {
		this.info = info;
	}

	public Object getInfo() {
		return info;
	}

	@Override
	public int describeContents() {
		// No file descriptors are carried.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable((Serializable) info);
	}

	public static final Parcelable.Creator<AppParcelable> CREATOR = new Parcelable.Creator<AppParcelable>() {
		@Override
		public AppParcelable createFromParcel(Parcel source) {
			return new AppParcelable(source.readSerializable());
		}

		@Override
		public AppParcelable[] newArray(int size) {
			return new AppParcelable[size];
		}
	};
}
