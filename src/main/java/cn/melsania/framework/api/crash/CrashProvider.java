/*
 * Declares a hook that receives a crash's throwable with a Context.
 */
package cn.melsania.framework.api.crash;

import android.content.Context;

public interface CrashProvider {

    void onCrash(Context context, Throwable throwable);

}
