package com.jalbevan;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The rows [id, full-size URL] of a grid, handed to the image and video viewers so they can page
 * through the whole list. It travels in Intent extras and in saved state.
 */
public class ImagenesItems implements Parcelable {

	private String[][] strings = new String[0][];

	public ImagenesItems() {
	}

	private ImagenesItems(Parcel in) {
		strings = new String[in.readInt()][];
		for (int i = 0; i < strings.length; i++) {
			strings[i] = in.createStringArray();
		}
	}

	public void setStrings(String[][] strings) {
		this.strings = strings;
	}

	public String[][] getStrings() {
		return strings;
	}

	public int getLength() {
		return strings.length;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(strings.length);
		for (String[] fila : strings) {
			out.writeStringArray(fila);
		}
	}

	public static final Parcelable.Creator<ImagenesItems> CREATOR = new Parcelable.Creator<ImagenesItems>() {
		public ImagenesItems createFromParcel(Parcel in) {
			return new ImagenesItems(in);
		}

		public ImagenesItems[] newArray(int size) {
			return new ImagenesItems[size];
		}
	};
}
