// Stand-in for Google Sign-In's GoogleSignInAccount: the account chosen on the sign-in screen.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * Unlike the library's, carries only email, name and photo URL.
 */
public class GoogleSignInAccount {
    private final String email;
    private final String displayName;
    private final String photoUrl;

    GoogleSignInAccount(String email, String displayName, String photoUrl) {
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }
}
