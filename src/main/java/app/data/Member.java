/*
 * Value object for a member, mapped from JSON by the Gson field names, with value equality over
 * all seven fields and a copy helper. The main constructor rejects a null name or avatarUrl. The
 * mask constructor and the no-arg constructor fill in defaults: zero numbers, empty strings,
 * gender 1 and null avatarUrls. avatarUrl is the only field that can change. setAvatarUrl replaces
 * it, and resolveAvatarUrl fills it from the avatarUrls JSON only while it is empty.
 */
package app.data;

import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Member data parsed from JSON.
 */
public final class Member {
    @SerializedName("id")
    private final long id;

    @SerializedName("name")
    @NotNull
    private final String name;

    @SerializedName("avatar")
    private final long avatar;

    @SerializedName("gender")
    private final int gender;

    /**
     * Not final, because resolveAvatarUrl and setAvatarUrl replace it after construction.
     */
    @SerializedName("avatar_url")
    @NotNull
    private String avatarUrl;

    @SerializedName("official")
    private final int official;

    /**
     * Map of avatar variants. resolveAvatarUrl reads its "aspect_low" and "origin" objects, each
     * expected to hold a "urls" array.
     */
    @SerializedName("avatar_urls")
    @Nullable
    private final JSONObject avatarUrls;

    /**
     * Throws if name or avatarUrl is null. avatarUrls may be null and is stored by reference.
     */
    public Member(long id, @NotNull String name, long avatar, int gender, @NotNull String avatarUrl, int official, @Nullable JSONObject avatarUrls) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(avatarUrl, "avatarUrl");
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.gender = gender;
        this.avatarUrl = avatarUrl;
        this.official = official;
        this.avatarUrls = avatarUrls;
    }

    /**
     * The componentN accessors return the fields in constructor order, from 1 for id through 7 for
     * avatarUrls.
     */
    public final long component1() {
        return this.id;
    }

    @NotNull
    public final String component2() {
        return this.name;
    }

    public final long component3() {
        return this.avatar;
    }

    public final int component4() {
        return this.gender;
    }

    @NotNull
    public final String component5() {
        return this.avatarUrl;
    }

    public final int component6() {
        return this.official;
    }

    @Nullable
    public final JSONObject component7() {
        return this.avatarUrls;
    }

    @NotNull
    public final Member copy(long id, @NotNull String name, long avatar, int gender, @NotNull String avatarUrl, int official, @Nullable JSONObject avatarUrls) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(avatarUrl, "avatarUrl");
        return new Member(id, name, avatar, gender, avatarUrl, official, avatarUrls);
    }

    // Each set bit in mask takes that value from the given member instead of the argument
    public static Member copy$default(Member member, long id, String name, long avatar, int gender, String avatarUrl, int official, JSONObject avatarUrls, int mask, Object marker) {
        // Example: mask 18 (2 + 16) keeps the source member's name and avatarUrl and takes the
        // other five values from the arguments.
        if ((mask & 1) != 0) {
            id = member.id;
        }
        if ((mask & 2) != 0) {
            name = member.name;
        }
        if ((mask & 4) != 0) {
            avatar = member.avatar;
        }
        if ((mask & 8) != 0) {
            gender = member.gender;
        }
        if ((mask & 16) != 0) {
            avatarUrl = member.avatarUrl;
        }
        if ((mask & 32) != 0) {
            official = member.official;
        }
        if ((mask & 64) != 0) {
            avatarUrls = member.avatarUrls;
        }
        // Goes through copy, so the null checks on name and avatarUrl still run on the merged
        // values.
        return member.copy(id, name, avatar, gender, avatarUrl, official, avatarUrls);
    }

    /**
     * Compares the fields in constructor order and stops at the first mismatch. The strings and
     * avatarUrls are compared null-safely through Intrinsics.areEqual.
     */
    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Member)) {
            return false;
        }
        Member member = (Member) other;
        if (this.id != member.id) {
            return false;
        }
        if (!Intrinsics.areEqual(this.name, member.name)) {
            return false;
        }
        if (this.avatar != member.avatar) {
            return false;
        }
        if (this.gender != member.gender) {
            return false;
        }
        if (!Intrinsics.areEqual(this.avatarUrl, member.avatarUrl)) {
            return false;
        }
        if (this.official != member.official) {
            return false;
        }
        if (!Intrinsics.areEqual(this.avatarUrls, member.avatarUrls)) {
            return false;
        }
        return true;
    }

    public final long getAvatar() {
        return this.avatar;
    }

    @NotNull
    public final String getAvatarUrlString() {
        return this.avatarUrl;
    }

    @Nullable
    public final JSONObject getAvatarUrlsObject() {
        return this.avatarUrls;
    }

    public final int getGender() {
        return this.gender;
    }

    public final long getId() {
        return this.id;
    }

    @NotNull
    public final String getName() {
        return this.name;
    }

    public final int getOfficial() {
        return this.official;
    }

    @Override
    public int hashCode() {
        // Folds the fields in equals order with multiplier 31, so equal members get equal hashes.
        // A null avatarUrls adds 0.
        int result = (((((Long.hashCode(this.id) * 31 + this.name.hashCode()) * 31 + Long.hashCode(this.avatar)) * 31
                + Integer.hashCode(this.gender)) * 31 + this.avatarUrl.hashCode()) * 31 + Integer.hashCode(this.official)) * 31;
        JSONObject urlsObject = this.avatarUrls;
        return result + (urlsObject == null ? 0 : urlsObject.hashCode());
    }

    // Fills an empty avatar URL from "aspect_low", or else from "origin", in avatarUrls
    public final void resolveAvatarUrl() {
        String url = this.avatarUrl;
        // A non-empty avatarUrl is never overwritten, so repeated calls are harmless.
        if (url.length() == 0) {
            JSONObject urlsObject = this.avatarUrls;
            int count = 0;
            JSONObject lowObject;
            // Null whenever avatarUrls, its aspect_low object or that object's urls array is
            // missing.
            JSONArray urls = (urlsObject == null || (lowObject = urlsObject.optJSONObject("aspect_low")) == null) ? null : lowObject.optJSONArray("urls");
            // The first aspect_low URL wins and the method returns, so origin is only read when
            // aspect_low yields no URLs.
            if ((urls != null ? urls.length() : 0) > 0) {
                Intrinsics.checkNotNull(urls);
                this.avatarUrl = urls.optString(0);
                return;
            }
            JSONObject originUrls = this.avatarUrls;
            JSONObject originObject;
            // If origin or its object is absent, urls keeps the aspect_low result, which is null
            // or empty, so count stays 0 and avatarUrl is left unchanged.
            if (!(originUrls == null || (originObject = originUrls.optJSONObject("origin")) == null)) {
                urls = originObject.optJSONArray("urls");
            }
            if (urls != null) {
                count = urls.length();
            }
            if (count > 0) {
                Intrinsics.checkNotNull(urls);
                // Example: an empty avatarUrl with avatar_urls {"origin":{"urls":["a","b"]}} and
                // no aspect_low ends up as "a".
                this.avatarUrl = urls.optString(0);
            }
        }
    }

    public final void setAvatarUrl(@NotNull String avatarUrl) {
        Intrinsics.checkNotNullParameter(avatarUrl, "<set-?>");
        this.avatarUrl = avatarUrl;
    }

    @Override
    @NotNull
    public String toString() {
        // The output labels id as "mid". A null avatarUrls prints as "null".
        long mid = this.id;
        String memberName = this.name;
        long avatarId = this.avatar;
        int genderCode = this.gender;
        String url = this.avatarUrl;
        int officialFlag = this.official;
        JSONObject urlsObject = this.avatarUrls;
        return "Member(mid=" + mid + ", name=" + memberName + ", avatar=" + avatarId + ", gender=" + genderCode + ", avatarUrl=" + url + ", official=" + officialFlag + ", avatarUrls=" + urlsObject + ")";
    }

    // Each set bit in mask replaces that argument with its default value
    public Member(long id, String name, long avatar, int gender, String avatarUrl, int official, JSONObject avatarUrls, int mask, DefaultConstructorMarker marker) {
        // Defaults are 0 for numbers, an empty string for name and avatarUrl, null for avatarUrls,
        // and 1, not 0, for gender.
        this((mask & 1) != 0 ? 0 : id, (mask & 2) != 0 ? "" : name, (mask & 4) != 0 ? 0 : avatar, (mask & 8) != 0 ? 1 : gender, (mask & 16) != 0 ? "" : avatarUrl, (mask & 32) != 0 ? 0 : official, (mask & 64) != 0 ? null : avatarUrls);
    }

    public Member() {
        // Mask 127 sets all seven bits, so every argument is replaced. The result has id 0, an
        // empty name, gender 1, an empty avatarUrl and null avatarUrls, and the nulls passed here
        // are never used.
        this(0, (String) null, 0, 0, (String) null, 0, (JSONObject) null, 127, (DefaultConstructorMarker) null);
    }
}
