/*
 * Stand-in for Google sign-in (a sign-in service, not rebuilt here). It answers as a device where
 * the user grants every request: requestPermissions records the scopes in the app's preferences
 * and hands the fragment RESULT_OK under the request code; hasPermissions reports what was granted.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.android.gms.fitness.FitnessOptions;

import java.util.HashSet;
import java.util.Set;

public final class GoogleSignIn {
    private static final String PREFS = "google_sign_in_grants";
    private static final String SCOPES = "scopes";

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getAccountForExtension(Context context, FitnessOptions options) {
        return new GoogleSignInAccount(context);
    }

    public static boolean hasPermissions(GoogleSignInAccount account, FitnessOptions options) {
        return account != null && grants(account.context).getStringSet(SCOPES, new HashSet<>())
                .containsAll(options.getScopes());
    }

    public static void requestPermissions(Fragment fragment, int requestCode, GoogleSignInAccount account,
                                          FitnessOptions options) {
        SharedPreferences prefs = grants(account.context);
        Set<String> granted = new HashSet<>(prefs.getStringSet(SCOPES, new HashSet<>()));
        granted.addAll(options.getScopes());
        prefs.edit().putStringSet(SCOPES, granted).apply();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fragment.isAdded()) {
                fragment.onActivityResult(requestCode, Activity.RESULT_OK, null);
            }
        });
    }

    private static SharedPreferences grants(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
