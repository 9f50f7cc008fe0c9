/*
 * Holds one member of a chat session as Gson maps it from JSON: the user id, name, weamName,
 * avatar id, and a local muted flag that no constructor or copy sets. When reading, the id is
 * taken from any of the keys id, mid or _id. Members are equal whenever their ids match, whatever
 * their names or avatars, and hashCode follows the same id, so hash-based sets and maps keep at
 * most one entry per user id. The mask constructor and copy$default fill in Kotlin-style default
 * arguments.
 */
package app.chat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 会话成员
 */
public final class ChatMember {

    /**
     * 成员在当前会话中是否禁言
     */
    @Expose
    private boolean isMuted;

    /**
     * 用户id
     */
    @SerializedName(value = "id", alternate = {"mid", "_id"})
    private long id;

    /**
     * 昵称
     */
    @SerializedName("name")
    @Nullable
    private String name;

    /**
     * 部落昵称
     */
    @SerializedName("weam_name")
    @Nullable
    private String weamName;

    /**
     * 头像id
     */
    @SerializedName("avatar")
    private long avatar;

    /**
     * Mask 15 sets bits 1, 2, 4 and 8, so the mask constructor swaps all four arguments for their
     * defaults: id 0, both names null and avatar 0.
     */
    public ChatMember() {
        this(0L, null, null, 0L, 15, null);
    }

    /**
     * 创建一个包含全部数据的对象
     *
     * @param id        用户id
     * @param name      昵称
     * @param weamName  部落昵称
     * @param avatar    头像Id
     */
    public ChatMember(long id, @Nullable String name, @Nullable String weamName, long avatar) {
        this.id = id;
        this.name = name;
        this.weamName = weamName;
        this.avatar = avatar;
    }

    /**
     * Each set bit in mask throws away its argument and uses the default instead: bit 1 sets id to
     * 0, bit 2 sets name to null, bit 4 sets weamName to null and bit 8 sets avatar to 0. For
     * example, mask 6 keeps id and avatar and sets both names to null. The marker parameter only
     * keeps this signature apart from the four-argument one.
     */
    public ChatMember(long id, String name, String weamName, long avatar, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? 0L : id, (mask & 2) != 0 ? null : name, (mask & 4) != 0 ? null : weamName, (mask & 8) != 0 ? 0L : avatar);
    }

    /**
     * 获取头像id
     */
    public long getAvatarId() {
        return avatar;
    }

    /**
     * 返回群聊成员的用户id
     */
    public long getMemberId() {
        return id;
    }

    /**
     * 判断当前用户是否禁言
     */
    public boolean isMuted() {
        return isMuted;
    }

    /**
     * 设置当前用户禁言状态
     *
     * @param isMuted 禁言状态
     */
    public void setMuted(boolean isMuted) {
        // Setting the muted flag is the only way to change it; equals, hashCode, toString and copy
        // all leave it out.
        this.isMuted = isMuted;
    }

    /**
     * 设置部落用户昵称
     *
     * @param nickName 部落昵称
     */
    public void setWeamName(@Nullable String nickName) {
        this.weamName = nickName;
    }


    /**
     * 返回部落昵称
     */
    @Nullable
    public String getWeamNameValue() {
        return weamName;
    }


    /**
     * 设置头像id
     *
     * @param avatar 头像id
     */
    public void setAvatar(long avatar) {
        this.avatar = avatar;
    }

    /**
     * 设置当前用户的id
     *
     * @param id 用户id
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * 获取当前用户昵称
     */
    @Nullable
    public String getName() {
        return name;
    }

    /**
     * 设置昵称
     *
     * @param name 昵称
     */
    public void setName(@Nullable String name) {
        this.name = name;
    }

    /**
     * Here a set bit means "keep this member's current value", which is the opposite of the
     * constructor mask. With mask 1, the copy takes the old id, and name, weamName and avatar come
     * from the arguments.
     */
    public static /* synthetic */ ChatMember copy$default(ChatMember chatMember, long id, String name, String weamName, long avatar, int mask, Object obj) {
        return chatMember.copy((mask & 1) != 0 ? chatMember.id : id, (mask & 2) != 0 ? chatMember.name : name, (mask & 4) != 0 ? chatMember.weamName : weamName, (mask & 8) != 0 ? chatMember.avatar : avatar);
    }

    /**
     * 获取用户id
     *
     * @return id
     */
    public long component1() {
        return this.id;
    }

    /**
     * component1 to component4 return id, name, weamName and avatar in the same order as the
     * constructor arguments.
     */
    @org.jetbrains.annotations.Nullable
    public String component2() {
        return this.name;
    }

    @org.jetbrains.annotations.Nullable
    public String component3() {
        return this.weamName;
    }

    public long component4() {
        return this.avatar;
    }

    /**
     * 复制成员信息到新对象
     *
     * @param id       用户id
     * @param name     昵称
     * @param weamName 部落昵称
     * @param avatar   头像id
     * @return 复制信息的新对象
     */
    @org.jetbrains.annotations.NotNull
    public ChatMember copy(long id, @org.jetbrains.annotations.Nullable String name, @org.jetbrains.annotations.Nullable String weamName, long avatar) {
        // Only the four values are passed on, so the new member always starts with isMuted false.
        return new ChatMember(id, name, weamName, avatar);
    }

    @Override
    public boolean equals(@org.jetbrains.annotations.Nullable Object other) {
        // Any ChatMember with the same id counts as equal, even if the name, weamName, avatar or
        // muted state differ. Two members built with the no-arg constructor both have id 0 and are
        // therefore equal.
        if (other instanceof ChatMember) {
            return ((ChatMember) other).id == (this.id);
        }
        // Arguments that are not ChatMember fall back to Object identity, which is false for
        // another type and for null.
        return super.equals(other);
    }

    @Override
    public int hashCode() {
        // equals compares the id alone, so the hash does too.
        return Long.hashCode(this.id);
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public String toString() {
        // The text leaves out isMuted, so two members that differ only in muted state print the
        // same.
        return "ChatMemberBean(id=" + this.id + ", name=" + this.name + ", weamName=" + this.weamName + ", avatar=" + this.avatar + ')';
    }
}
