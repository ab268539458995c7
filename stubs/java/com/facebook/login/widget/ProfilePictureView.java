// Stand-in for the sign-in service's profile picture view (the Facebook SDK is not rebuilt here):
// it keeps the profile id it is given and shows a plain placeholder instead of a picture.
package com.facebook.login.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class ProfilePictureView extends View {

    private String profileId;

    public ProfilePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.parseColor("#90A4AE"));
    }

    /**
     * No fetch or redraw; the real view loads the picture.
     */
    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }
}
