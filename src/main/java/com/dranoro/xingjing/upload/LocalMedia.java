/*
 * Describes one media item: its id, path, size, MIME type, dimensions, format strings, checksum,
 * result strings, rotation, duration, type and flags. Gson reads and writes the annotated fields
 * by their serialized keys, while writeToParcel and LocalMediaCreator carry the same nineteen
 * constructor values across Android parcels in one fixed order. resolveUri and getUriString turn
 * the stored Uri or the file path into a usable location, and isImage, isVideo and isGif classify
 * the item by substrings of mimeType. equals, hashCode, toString, copy and the componentN
 * accessors all cover exactly those nineteen values and leave sortIndex and cachePath out.
 */
package com.dranoro.xingjing.upload;

import kotlin.text.StringsKt;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.datastore.AndroidUtil;

import kotlinx.parcelize.Parcelize;

@Parcelize
public final class LocalMedia implements Parcelable {
    /**
     * Android finds this static field by its name to rebuild instances from a parcel, so it must
     * stay public, static and named CREATOR.
     */
    @NotNull
    public static final Parcelable.Creator<LocalMedia> CREATOR = new LocalMediaCreator();
    /**
     * Gson uses the SerializedName keys, not the Java field names, in JSON, so changing a key
     * changes the data format; for example thumbUri is stored under thumb_uri.
     */
    @SerializedName("mediaId")
    private final long mediaId;
    @SerializedName("path")
    @NotNull
    private final String path;
    @SerializedName("size")
    private final long size;
    @SerializedName("mimeType")
    @NotNull
    private String mimeType;
    @SerializedName("width")
    private int width;
    @SerializedName("height")
    private int height;
    @SerializedName("fmt")
    @NotNull
    private String fmt;
    @SerializedName("resType")
    @NotNull
    private String resType;
    @SerializedName("thumb_uri")
    @NotNull
    private String thumbUri;
    @SerializedName("md5")
    @NotNull
    private String md5;
    @SerializedName("result")
    @NotNull
    private String result;
    @SerializedName("thumb_result")
    @NotNull
    private String thumbResult;
    
    @SerializedName("duration")
    private long duration;
    
    @SerializedName("rotate")
    private int rotate;
    
    @SerializedName("createTime")
    private long createTime;
    
    @SerializedName("type")
    private int type;
    /**
     * Expose with both flags false makes Gson skip this field only when the Gson instance is built
     * to honour Expose; parcels still carry it through writeParcelable.
     */
    @Expose(serialize = false, deserialize = false)
    @Nullable
    private Uri localMediaUri;

    @Expose(deserialize = false, serialize = false)
    private boolean isGiphy;

    /**
     * It has no SerializedName, so Gson uses the field name isLocalMedia as its key.
     */
    public boolean isLocalMedia;

    /**
     * sortIndex and cachePath are outside the constructor, the parcel, equals, hashCode and
     * toString; every constructor path sets sortIndex to -1, and cachePath stays null until
     * setCachePath is called.
     */
    @Nullable
    public Integer sortIndex;
    
    @Nullable
    public String cachePath;

    /**
     * Stores every argument as given, with no checks; mediaId, path and size are final, and every
     * other value can be changed later through a setter.
     */
    public LocalMedia(long mediaId, @NotNull String path , long size,@NotNull String mimeType ,
                      int width, int height, @NotNull String fmt, @NotNull String resType,
                      @NotNull String thumb, @NotNull String md5, @NotNull String result,
                      @NotNull String thumbResult, int rotate, long duration,
                      long createTime, int type, @Nullable Uri localMediaUri, boolean isGiphy, boolean isLocalMedia) {
        super();
        this.mediaId = mediaId;
        this.path = path;
        this.size = size;
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
        this.fmt = fmt;
        this.resType = resType;
        this.thumbUri = thumb;
        this.md5 = md5;
        this.result = result;
        this.thumbResult = thumbResult;
        this.rotate = rotate;
        this.duration = duration;
        this.createTime = createTime;
        this.type = type;
        this.localMediaUri = localMediaUri;
        this.isGiphy = isGiphy;
        this.isLocalMedia = isLocalMedia;
        // Starts at -1 rather than null; copy and createFromParcel both come through this
        // constructor, so their results also start at -1 whatever the source held.
        this.sortIndex = -1;
    }

    // Each set bit of mask replaces the matching argument with its default value.
    public LocalMedia(long mediaId, @NotNull String path, long size, @NotNull String mimeType, int width, int height,
                      @NotNull String fmt, @NotNull String resType, @NotNull String thumbUri, @NotNull String md5,
                      @NotNull String result, @NotNull String thumbResult, int rotate, long duration,
                      long createTime, int type, @Nullable Uri localMediaUri, boolean isGiphy, boolean isLocalMedia,
                      int mask, DefaultConstructorMarker marker) {
        // Only bits 64 through 262144 are tested, so the first six arguments are always used as
        // given; the defaults are empty strings, 0, a null Uri, isGiphy false and isLocalMedia
        // true. For example mask 320 (64 + 256) blanks fmt and thumbUri and keeps every other
        // argument.
        this(mediaId, path, size, mimeType, width, height,
                (mask & 64) != 0 ? "" : fmt,
                (mask & 128) != 0 ? "" : resType,
                (mask & 256) != 0 ? "" : thumbUri,
                (mask & 512) != 0 ? "" : md5,
                (mask & 1024) != 0 ? "" : result,
                (mask & 2048) != 0 ? "" : thumbResult,
                (mask & 4096) != 0 ? 0 : rotate,
                (mask & 8192) != 0 ? 0L : duration,
                (mask & 16384) != 0 ? 0L : createTime,
                (mask & 32768) != 0 ? 0 : type,
                (mask & 65536) != 0 ? null : localMediaUri,
                (mask & 131072) != 0 ? false : isGiphy,
                (mask & 262144) != 0 ? true : isLocalMedia);
    }

    public final long getMediaId() {
        return this.mediaId;
    }
    
    @NotNull
    public final String getPath() {
        return this.path;
    }
    
    public final long getSize() {
        return this.size;
    }
    
    @NotNull
    public final String getMimeType() {
        return this.mimeType;
    }
    
    public final int getWidth() {
        return this.width;
    }
    
    public final int getHeight() {
        return this.height;
    }
    
    @NotNull
    public final String getFmt() {
        return this.fmt;
    }
    
    @NotNull
    public final String getResType() {
        return this.resType;
    }
    
    @NotNull
    public final String getThumbUri() {
        return this.thumbUri;
    }
    
    @NotNull
    public final String getMd5() {
        return this.md5;
    }
    
    @NotNull
    public final String getResult() {
        return this.result;
    }
    
    @NotNull
    public final String getThumbResult() {
        return this.thumbResult;
    }
    
    /**
     * Reads the rotate field; its setter is setRotate and its JSON key is rotate.
     */
    public final int getRotation() {
        return this.rotate;
    }
    
    public final long getDuration() {
        return this.duration;
    }
    
    public final long getCreateTime() {
        return this.createTime;
    }
    
    public final int getType() {
        return this.type;
    }
    
    @Nullable
    public final Uri getLocalMediaUri() {
        return this.localMediaUri;
    }

    /**
     * Returns the stored field, the same as getLocalMediaUri(), not the result of
     * resolveUri().
     */
    @Nullable
    public final Uri getMediaUri() {
        return this.localMediaUri;
    }

    @Nullable
    public final Integer getSortIndex() {
        return this.sortIndex;
    }

    @Nullable
    public final String getCachePath() {
        return this.cachePath;
    }

    public final boolean isGiphy() {
        return this.isGiphy;
    }

    public final boolean isLocalMedia() {
        return this.isLocalMedia;
    }
    
    public final void setThumbResult(@NotNull String thumbResult) {
        this.thumbResult = thumbResult;
    }
    
    public final void setType(int type) {
        this.type = type;
    }
    
    public final void setCachePath(@Nullable String cachePath) {
        this.cachePath = cachePath;
    }
    
    public final void setWidth(int width) {
        this.width = width;
    }

    public final void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public final void setDuration(long duration) {
        this.duration = duration;
    }

    public final void setFmt(@NotNull String fmt) {
        this.fmt = fmt;
    }

    public final void setGiphy(boolean isGiphy) {
        this.isGiphy = isGiphy;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final void setLocalMedia(boolean isLocalMedia) {
        this.isLocalMedia = isLocalMedia;
    }

    public final void setLocalMediaUri(@Nullable Uri localMediaUri) {
        this.localMediaUri = localMediaUri;
    }

    public final void setMd5(@NotNull String md5) {
        this.md5 = md5;
    }

    public final void setMimeType(@NotNull String mimeType) {
        this.mimeType = mimeType;
    }

    public final void setResType(@NotNull String resType) {
        this.resType = resType;
    }

    public final void setSortIndex(@Nullable Integer sortIndex) {
        this.sortIndex = sortIndex;
    }

    public final void setResult(@NotNull String result) {
        this.result = result;
    }

    public final void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public final void setThumbUri(@NotNull String thumbUri) {
        this.thumbUri = thumbUri;
    }
    
    /**
     * On Android 11 or later, a stored Uri that AndroidUtil.isValidUri accepts is returned.
     * Otherwise a file Uri is built from path and returned only if it also passes isValidUri, else
     * null. Before Android 11 the stored Uri is never returned, even when it is valid.
     */
    @Nullable
    public final Uri resolveUri() {
        Uri uri;
        if (AndroidUtil.isAndroid11OrLater() && AndroidUtil.isValidUri(this.localMediaUri)) {
            uri = this.localMediaUri;
        } else {
            uri = Uri.fromFile(new File(this.path));
            if (!AndroidUtil.isValidUri(uri)) {
                uri = null;
            }
        }
        
        return uri;
    }
    
    /**
     * Prefers the string form of resolveUri and falls back to the raw path when no Uri is
     * produced, so the result is never null.
     */
    @NotNull
    public final String getUriString() {
        String uriString;
        // The labelled block lets a successful lookup skip the path fallback through break.
        resolved:
        {
            Uri uri = this.resolveUri();
            if (uri != null) {
                String text = uri.toString();
                if (text != null) {
                    uriString = text;
                    break resolved;
                }
            }
            
            uriString = this.path;
        }
        
        return uriString;
    }
    
    /**
     * Matches "image" anywhere in mimeType, ignoring case, so image/gif counts as both an image
     * and a GIF.
     */
    public final boolean isImage() {
        return StringsKt.contains(this.mimeType, "image", true);
    }
    
    /**
     * True when mimeType contains "video" or "mp4", ignoring case, so video/quicktime counts, and
     * so does any type that names mp4.
     */
    public final boolean isVideo() {
        return !StringsKt.contains(this.mimeType, "video", true) && !StringsKt.contains(this.mimeType, "mp4", true) ? false : true;
    }
    
    /**
     * A case-insensitive substring test like isImage, so it does not depend on the image prefix.
     */
    public final boolean isGif() {
        return StringsKt.contains(this.mimeType, "gif", true);
    }

    /**
     * component1 to component19 return the values in constructor parameter order for positional
     * destructuring; for example component10 is md5 and component17 is the Uri.
     */
    public final long component1() {
        return this.mediaId;
    }

    @NotNull
    public final String component10() {
        return this.md5;
    }

    @NotNull
    public final String component11() {
        return this.result;
    }

    @NotNull
    public final String component12() {
        return this.thumbResult;
    }

    public final int component13() {
        return this.rotate;
    }

    public final long component14() {
        return this.duration;
    }

    public final long component15() {
        return this.createTime;
    }

    public final int component16() {
        return this.type;
    }
    
    @Nullable
    public final Uri component17() {
        return this.localMediaUri;
    }
    
    public final boolean component18() {
        return this.isGiphy;
    }

    public final boolean component19() {
        return this.isLocalMedia;
    }
    
    @NotNull
    public final String component2() {
        return this.path;
    }
    
    public final long component3() {
        return this.size;
    }
    
    @NotNull
    public final String component4() {
        return this.mimeType;
    }
    
    public final int component5() {
        return this.width;
    }
    
    public final int component6() {
        return this.height;
    }
    
    @NotNull
    public final String component7() {
        return this.fmt;
    }
    
    @NotNull
    public final String component8() {
        return this.resType;
    }
    
    @NotNull
    public final String component9() {
        return this.thumbUri;
    }
    
    /**
     * Builds a new instance from the arguments alone and reads nothing from this; because it goes
     * through the main constructor, sortIndex becomes -1 and cachePath null.
     */
    @NotNull
    public final LocalMedia copy(long mediaID, @NotNull String path, long size,
                                 @NotNull String mimeType, int width, int height,
                                 @NotNull String fmt, @NotNull String resType,
                                 @NotNull String thumb, @NotNull String md5,
                                 @NotNull String result, @NotNull String thumbResult,
                                 int rotate, long duration, long createTime,
                                 int type, @Nullable Uri localMediaUri, boolean isGiphy, boolean isLocalMedia) {
        return new LocalMedia(mediaID, path, size, mimeType, width, height,
                fmt,resType, thumb, md5, result, thumbResult,rotate,
                duration,createTime, type, localMediaUri, isGiphy, isLocalMedia);
    }

    // Each set bit of mask keeps the matching value of media instead of the given argument.
    public static LocalMedia copyWithDefaults(LocalMedia media, long mediaId, String path, long size, String mimeType,
                                              int width, int height, String fmt, String resType, String thumb,
                                              String md5, String result, String thumbResult, int rotate,
                                              long duration, long createTime, int type, Uri localMediaUri,
                                              boolean isGiphy, boolean isLocalMedia, int mask, Object marker) {
        // For example mask 3 (1 + 2) keeps media's mediaId and path and takes every other value
        // from the arguments. Mask 0 uses every argument, and mask 524287 reproduces all nineteen
        // values of media.
        return media.copy((mask & 1) != 0 ? media.mediaId : mediaId,
                (mask & 2) != 0 ? media.path : path,
                (mask & 4) != 0 ? media.size : size,
                (mask & 8) != 0 ? media.mimeType : mimeType,
                (mask & 16) != 0 ? media.width : width,
                (mask & 32) != 0 ? media.height : height,
                (mask & 64) != 0 ? media.fmt : fmt,
                (mask & 128) != 0 ? media.resType : resType,
                (mask & 256) != 0 ? media.thumbUri : thumb,
                (mask & 512) != 0 ? media.md5 : md5,
                (mask & 1024) != 0 ? media.result : result,
                (mask & 2048) != 0 ? media.thumbResult : thumbResult,
                (mask & 4096) != 0 ? media.rotate : rotate,
                (mask & 8192) != 0 ? media.duration : duration,
                (mask & 16384) != 0 ? media.createTime : createTime,
                (mask & 32768) != 0 ? media.type : type,
                (mask & 65536) != 0 ? media.localMediaUri : localMediaUri,
                (mask & 131072) != 0 ? media.isGiphy : isGiphy,
                (mask & 262144) != 0 ? media.isLocalMedia : isLocalMedia);
    }
    
    /**
     * Folds the same nineteen values that equals compares, multiplying by 31 before each new term,
     * so equal objects hash equally. A null localMediaUri adds 0, and sortIndex and cachePath are
     * ignored, just as in equals.
     */
    @Override
    public int hashCode() {
        int hash = Long.hashCode(this.mediaId);
        hash = (((((((((((((((hash * 31 + this.path.hashCode()) * 31 + Long.hashCode(this.size)) * 31 + this.mimeType.hashCode()) * 31 + Integer.hashCode(this.width)) * 31 + Integer.hashCode(this.height)) * 31 + this.fmt.hashCode()) * 31 + this.resType.hashCode()) * 31 + this.thumbUri.hashCode()) * 31 + this.md5.hashCode()) * 31 + this.result.hashCode()) * 31 + this.thumbResult.hashCode()) * 31 + Integer.hashCode(this.rotate)) * 31 + Long.hashCode(this.duration)) * 31 + Long.hashCode(this.createTime)) * 31 + Integer.hashCode(this.type)) * 31;
        Uri uri = this.localMediaUri;
        hash = (hash + (uri == null ? 0 : uri.hashCode())) * 31 + Boolean.hashCode(this.isGiphy);
        return hash * 31 + Boolean.hashCode(this.isLocalMedia);
    }
    
    /**
     * Compares field by field in declaration order and stops at the first difference;
     * Intrinsics.areEqual treats two nulls as equal, which matters for the nullable localMediaUri.
     */
    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) return true;
        if (!(other instanceof LocalMedia)) return false;
        LocalMedia localMedia = (LocalMedia) other;
        if (mediaId != localMedia.mediaId) return false;
        if (!Intrinsics.areEqual(path, localMedia.path)) return false;
        if (size != localMedia.size) return false;
        if (!Intrinsics.areEqual(mimeType, localMedia.mimeType)) return false;
        if (width != localMedia.width) return false;
        if (height != localMedia.height) return false;
        if (!Intrinsics.areEqual(fmt, localMedia.fmt)) return false;
        if (!Intrinsics.areEqual(resType, localMedia.resType)) return false;
        if (!Intrinsics.areEqual(thumbUri, localMedia.thumbUri)) return false;
        if (!Intrinsics.areEqual(md5, localMedia.md5)) return false;
        if (!Intrinsics.areEqual(result, localMedia.result)) return false;
        if (!Intrinsics.areEqual(thumbResult, localMedia.thumbResult)) return false;
        if (rotate != localMedia.rotate) return false;
        if (duration != localMedia.duration) return false;
        if (createTime != localMedia.createTime) return false;
        if (type != localMedia.type) return false;
        if (!Intrinsics.areEqual(localMediaUri, localMedia.localMediaUri)) return false;
        if (isGiphy != localMedia.isGiphy) return false;
        if (!(isLocalMedia == localMedia.isLocalMedia)) return false;
        return true;
    }
    
    /**
     * Lists the nineteen values; the labels mediaID and thumb differ from the field names mediaId
     * and thumbUri.
     */
    @Override
    @NotNull
    public String toString() {
        return "LocalMedia(mediaID=" + this.mediaId + ", path=" + this.path + ", size="
                + this.size + ", mimeType=" + this.mimeType + ", width=" + this.width
                + ", height=" + this.height + ", fmt=" + this.fmt + ", resType="
                + this.resType + ", thumb=" + this.thumbUri + ", md5=" + this.md5
                + ", result=" + this.result + ", thumbResult=" + this.thumbResult
                + ", rotate=" + this.rotate + ", duration=" + this.duration
                + ", createTime=" + this.createTime + ", type=" + this.type + ", localMediaUri"
                + "=" + this.localMediaUri + ", isGiphy=" + this.isGiphy + ", isLocalMedia="
                + this.isLocalMedia + ")";
    }
    
    /**
     * Writes the nineteen values in exactly the order createFromParcel reads them; adding,
     * removing or moving a write without the matching read shifts every later value.
     */
    @Override
    public void writeToParcel(@NotNull Parcel dest, int flags) {
        dest.writeLong(this.mediaId);
        dest.writeString(this.path);
        dest.writeLong(this.size);
        dest.writeString(this.mimeType);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.fmt);
        dest.writeString(this.resType);
        dest.writeString(this.thumbUri);
        dest.writeString(this.md5);
        dest.writeString(this.result);
        dest.writeString(this.thumbResult);
        dest.writeInt(this.rotate);
        dest.writeLong(this.duration);
        dest.writeLong(this.createTime);
        dest.writeInt(this.type);
        // writeParcelable records a null as well, so an absent Uri reads back as null.
        dest.writeParcelable(this.localMediaUri, flags);
        // Booleans travel as the ints 1 or 0, and any nonzero int reads back as true.
        dest.writeInt(this.isGiphy ? 1 : 0);
        dest.writeInt(this.isLocalMedia ? 1 : 0);
    }
    
    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * Rebuilds instances through the main constructor, so the result has sortIndex -1 and a null
     * cachePath whatever the sender held.
     */
    public static final class LocalMediaCreator implements Parcelable.Creator<LocalMedia> {
        @Override
        public final LocalMedia createFromParcel(Parcel parcel) {
            // Java evaluates arguments left to right, which is what lines these reads up with the
            // writes in writeToParcel.
            return new LocalMedia(
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readInt(),
                    parcel.readParcelable(LocalMedia.class.getClassLoader()),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0);
        }
        
        /**
         * Returns an array of nulls of the requested length, as Parcelable.Creator requires.
         */
        @Override
        public final LocalMedia[] newArray(int size) {
            return new LocalMedia[size];
        }
    }
}
