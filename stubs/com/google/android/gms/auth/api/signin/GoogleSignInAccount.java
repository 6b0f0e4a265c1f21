/*
 * Stand-in for Google sign-in's account (a sign-in service, not rebuilt here): the device's
 * account for an extension, which remembers the app context whose grants it reads.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignInAccount {
    final Context context;

    GoogleSignInAccount(Context context) {
        this.context = context.getApplicationContext();
    }
}
