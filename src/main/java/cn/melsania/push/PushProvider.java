/*
 * Declares the calls only. Each account-scoped call takes the account string, cancel takes a
 * single notification id, and cancelAll takes none.
 */
package cn.melsania.push;

import android.content.Intent;

/**
 * One push channel (a vendor SDK or the app's own connection) as Push drives it: account binding,
 * pausing, cancelling its notifications and claiming intents.
 */
public interface PushProvider {

    boolean intentFilter(Intent intent);

    void unregister(String account);

    void register(String account);

    void cancel(int notifyId);

    void pause(String account);

    void resume(String account);

    void cancelAll();
}
