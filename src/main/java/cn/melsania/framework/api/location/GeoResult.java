/*
 * Holds one geocoding or POI result: coordinates, address parts, and an error code and message.
 * Gson maps the public fields by their SerializedName keys. Parcelable lets an instance travel in
 * Bundles and Intents by writing and reading every field in one fixed order.
 */
package cn.melsania.framework.api.location;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

@Keep
public class GeoResult implements Parcelable {

    @SerializedName("lat")
    public double latitude = 0;

    @SerializedName("lng")
    public double longitude = 0;

    @SerializedName("name")
    public String address;

    /**
     * Defaults to 1 when nothing sets it.
     */
    @SerializedName("show")
    public int show = 1;

    @SerializedName("province")
    public String province;

    @SerializedName("city")
    public String city;

    @SerializedName("city_code")
    public String cityCode;

    @SerializedName("ad_name")
    public String district;

    @SerializedName("ad_code")
    public String adCode;

    @SerializedName("country")
    public String country;

    @SerializedName("address")
    public String locationDetail;

    @SerializedName("poiId")
    public String poiId;

    /**
     * Expose only takes effect when Gson is built with excludeFieldsWithoutExposeAnnotation.
     * Either way, the error fields are still written to and read from the parcel.
     */
    @Expose(serialize = false, deserialize = false)
    public int errorCode;

    @Expose(serialize = false, deserialize = false)
    public String errorInfo;

    public GeoResult() {}

    /**
     * Only the address is checked, so a result that has coordinates but no name counts as empty.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(address);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order must match the Parcel constructor read for read. Adding a field means adding
        // it to both at the same position, or every later value is read into the wrong field.
        out.writeString(address);
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeString(province);
        out.writeString(city);
        out.writeString(cityCode);
        out.writeString(district);
        out.writeString(adCode);
        out.writeString(country);
        out.writeString(locationDetail);
        out.writeString(poiId);
        out.writeInt(show);
        out.writeInt(errorCode);
        out.writeString(errorInfo);
    }

    /**
     * Android uses this to rebuild instances, and it delegates to the Parcel constructor below.
     */
    public static final Creator<GeoResult> CREATOR = new Creator<GeoResult>() {
        @Override
        public GeoResult createFromParcel(Parcel in) {
            return new GeoResult(in);
        }

        @Override
        public GeoResult[] newArray(int size) {
            return new GeoResult[size];
        }
    };

    public GeoResult(Parcel in) {
        address = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        province = in.readString();
        city = in.readString();
        cityCode = in.readString();
        district = in.readString();
        adCode = in.readString();
        country = in.readString();
        locationDetail = in.readString();
        poiId = in.readString();
        show = in.readInt();
        errorCode = in.readInt();
        errorInfo = in.readString();
    }
}
