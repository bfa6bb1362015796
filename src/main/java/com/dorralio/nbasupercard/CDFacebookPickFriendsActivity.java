package com.dorralio.nbasupercard;

import androidx.fragment.app.p_2;

public class CDFacebookPickFriendsActivity extends p_2
{

    /**
     * Holds the glue from the most recent onCreate call.
     */
    private static CDFacebookGlue mFacebookGlue = null;
    private static String mTitleText = null;

    public static void setFacebookGlue(CDFacebookGlue facebookGlue)
    {
        mFacebookGlue = facebookGlue;
    }
}
