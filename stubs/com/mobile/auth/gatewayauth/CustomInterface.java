/* Stand-in for the carrier one-click login SDK (a sign-in service, not rebuilt here): only what this app uses. */
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface CustomInterface {

    void onClick(Context context);
}
