// Stand-in for the sign-in service's Profile (the Facebook SDK is not rebuilt here): nobody is
// ever signed in, so there is no current profile.
package com.facebook;

public class Profile {

    public static Profile getCurrentProfile() {
        // Null even after sign-in.
        return null;
    }
}
