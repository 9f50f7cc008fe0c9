/*
 * Round-trips Parcelable upload types through a Bundle written into a Parcel and read back, as
 * Android does when passing them between components, and checks which fields survive. LocalMedia
 * keeps its constructor fields and media Uri but loses sortIndex and cachePath. ImageDataList
 * keeps each ImageData in the slot it was written to and leaves unset slots null.
 */
package com.dranoro.xingjing.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

import cn.galbelor.tieba.background.data.ImageData;
import cn.galbelor.tieba.background.data.ImageDataList;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelablesTest {

    /**
     * Puts value under key in a Bundle, writes the Bundle into a fresh Parcel, rewinds and reads
     * it back with the target type's class loader, so the type's own CREATOR rebuilds it. The
     * Parcel is recycled even when reading throws.
     */
    private static <T> T roundTrip(String key, android.os.Parcelable value, Class<T> type) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(key, value);
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(bundle);
            // Without rewinding to 0, readBundle would start after the written data.
            parcel.setDataPosition(0);
            Bundle read = parcel.readBundle(type.getClassLoader());
            return read.getParcelable(key, type);
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void localMediaSurvivesAParcelButNotItsLocalFields() {
        LocalMedia media = new LocalMedia(11L, "/sdcard/a.jpg", 2048L, "image/jpeg", 640, 480, "jpg", "img",
                "", "md5x", "", "", 90, 0L, 1700000000L, 1, Uri.parse("content://media/11"), false, true);
        media.setSortIndex(3);
        media.setCachePath("/cache/a.jpg");
        LocalMedia read = roundTrip("media", media, LocalMedia.class);
        // This passes although sortIndex and cachePath differ after the trip, so LocalMedia's
        // equality does not compare those two fields.
        assertEquals(media, read);
        assertEquals(Uri.parse("content://media/11"), read.getMediaUri());
        // The 3 set before writing is not carried over; a read-back LocalMedia has -1.
        assertEquals(Integer.valueOf(-1), read.getSortIndex());
        assertNull(read.getCachePath());
    }

    @Test
    public void imageDataListKeepsEachSizeInItsPlace() {
        ImageDataList list = new ImageDataList();
        list.origin = new ImageData();
        list.origin.urls = List.of("https://img.example/o.jpg");
        list.gifMp4 = new ImageData();
        list.gifMp4.urls = List.of("https://img.example/g.mp4");
        ImageDataList read = roundTrip("images", list, ImageDataList.class);
        assertEquals(List.of("https://img.example/o.jpg"), read.origin.urls);
        assertEquals(List.of("https://img.example/g.mp4"), read.gifMp4.urls);
        // aspect360 was never set, so it must come back null rather than as an empty ImageData.
        assertNull(read.aspect360);
    }
}
