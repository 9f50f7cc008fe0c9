// Stand-in for the phone-number auth SDK's AuthRegisterViewConfig: a view the app adds to the
// login page, where it goes (root view id) and its click action.
package com.mobile.auth.gatewayauth;

import android.view.View;

public class AuthRegisterViewConfig {
    private AuthRegisterViewConfig() {
    }

    public static class Builder {
        /**
         * Every setter here drops its argument, which the SDK's Builder keeps.
         */
        public Builder setView(View view) {
            return this;
        }

        public Builder setRootViewId(int rootViewId) {
            return this;
        }

        public Builder setCustomInterface(CustomInterface customInterface) {
            return this;
        }

        public AuthRegisterViewConfig build() {
            return new AuthRegisterViewConfig();
        }
    }
}
