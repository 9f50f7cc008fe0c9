/*
 * Source-only string constants for the event names passed to PushProcessor.trace; the @StringDef
 * lets lint check those arguments.
 */
package cn.melsania.push;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@StringDef({
        PushTrace.Arrived,
        PushTrace.TOKEN_ERROR,
        PushTrace.SysArrived,
        PushTrace.Deleted,
        PushTrace.INSERT_POST,
        PushTrace.DELAY_POST,
        PushTrace.AB_OPEN,
        PushTrace.Clicked})
@Retention(RetentionPolicy.SOURCE)
public @interface PushTrace {

    /**
     * 到达
     */
    String Arrived = "arrived";

    /**
     * 系统到达
     */
    String SysArrived = "sys-arrived";

    /**
     * 点击
     */
    String Clicked = "clicked";

    /**
     * 删除
     */
    String Deleted = "Delete";

    // The names use mixed formats, such as hyphenated insert-post beside IndexAB and Delete, so
    // consumers must match each string exactly.
    String INSERT_POST = "insert-post";

    String DELAY_POST = "delay-post";

    String AB_OPEN = "IndexAB";

    String TOKEN_ERROR = "token_error";

}
