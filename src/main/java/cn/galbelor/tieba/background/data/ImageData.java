/*
 * Carries an image's URL list through Gson and through a Parcel; the parcel holds only that list,
 * written and read back in the same form.
 */
package cn.galbelor.tieba.background.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One size of a server image, as in an image message's "urls" object ("origin", "360", ...): the
 * addresses it can be loaded from.
 */
public class ImageData implements Parcelable {

    @SerializedName("urls")
    public List<String> urls;

    public ImageData() {
    }

    public ImageData(Parcel in) {
        // Must read exactly what writeToParcel wrote; a null list comes back null.
        this.urls = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        // 0: the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(urls);
    }

    /**
     * Android finds this field by the name CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ImageData> CREATOR = new Parcelable.Creator<ImageData>() {
        @Override
        public ImageData createFromParcel(Parcel source) {
            return new ImageData(source);
        }

        @Override
        public ImageData[] newArray(int size) {
            return new ImageData[size];
        }
    };
}
