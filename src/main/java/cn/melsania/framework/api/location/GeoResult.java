package cn.melsania.framework.api.location;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import sf.JsonKey;
import sf.SerializationOption;

@Keep
public class GeoResult implements Parcelable {

    @JsonKey("lat")
    public double latitude = 0;

    @JsonKey("lng")
    public double longitude = 0;

    /**
     * The JSON key "name" fills address, while the key "address" fills locationDetail, so field
     * names don't match their keys.
     */
    @JsonKey("name")
    public String address;

    @JsonKey("show")
    public int show = 1;

    @JsonKey("province")
    public String province;

    @JsonKey("city")
    public String city;

    @JsonKey("city_code")
    public String cityCode;

    @JsonKey("ad_name")
    public String district;

    @JsonKey("ad_code")
    public String adCode;

    @JsonKey("country")
    public String country;

    @JsonKey("address")
    public String locationDetail;

    @JsonKey("poiId")
    public String poiId;

    /**
     * errorCode and errorInfo are skipped by JSON mapping but still travel through the Parcel.
     */
    @SerializationOption(serialize = false, deserialize = false)
    public int errorCode;

    @SerializationOption(serialize = false, deserialize = false)
    public String errorInfo;

    public GeoResult() {}

    /**
     * A result counts as empty when it has no address name, even if latitude and longitude are
     * set.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(address);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in GeoResult(Parcel) exactly; a new field goes at
     * the same position in both.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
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
