// Stand-in for the phone-number auth SDK's CustomInterface: the click action of a view added to
// the login page.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface CustomInterface {
    void onClick(Context context);
}
