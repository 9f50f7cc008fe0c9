/*
 * Carries seven ImageData variants of one image, each filled by Gson from the JSON key in its
 * annotation, and passes them between Android components as a Parcelable. The parcel holds no
 * field names, so writeToParcel and the Parcel constructor must handle the fields in the same
 * sequence.
 */
package cn.galbelor.tieba.background.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ImageDataList implements Parcelable {


    /**
     * Gson fills each field from the JSON key in its annotation; a key missing from the JSON
     * leaves the field null.
     */
    @SerializedName("origin")
    public ImageData origin;
    @SerializedName("origin_webp")
    public ImageData originWebp;
    @SerializedName("gif_mp4")
    public ImageData gifMp4;


    @SerializedName("360")
    public ImageData aspect360;
    @SerializedName("360_webp")
    public ImageData aspect360Webp;
    @SerializedName("540")
    public ImageData aspect540;
    @SerializedName("540_webp")
    public ImageData aspect540Webp;

    public ImageDataList() {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is the parcel format: gifMp4 is written last rather than in its declaration
        // position, and the constructor reads it last too, so change both together. Null fields
        // are written and read back as null.
        dest.writeParcelable(origin, flags);
        dest.writeParcelable(originWebp, flags);
        dest.writeParcelable(aspect360, flags);
        dest.writeParcelable(aspect360Webp, flags);
        dest.writeParcelable(aspect540, flags);
        dest.writeParcelable(aspect540Webp, flags);
        dest.writeParcelable(gifMp4, flags);

    }

    public ImageDataList(Parcel in) {
        // Each read uses ImageData's class loader to rebuild nested instances, following the exact
        // order of writeToParcel.
        this.origin = in.readParcelable(ImageData.class.getClassLoader());
        this.originWebp = in.readParcelable(ImageData.class.getClassLoader());
        this.aspect360 = in.readParcelable(ImageData.class.getClassLoader());
        this.aspect360Webp = in.readParcelable(ImageData.class.getClassLoader());
        this.aspect540 = in.readParcelable(ImageData.class.getClassLoader());
        this.aspect540Webp = in.readParcelable(ImageData.class.getClassLoader());
        this.gifMp4 = in.readParcelable(ImageData.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a parcel and to
     * allocate arrays of them.
     */
    public static final Parcelable.Creator<ImageDataList> CREATOR = new Parcelable.Creator<ImageDataList>() {
        @Override
        public ImageDataList createFromParcel(Parcel source) {
            return new ImageDataList(source);
        }

        @Override
        public ImageDataList[] newArray(int size) {
            return new ImageDataList[size];
        }
    };
}
