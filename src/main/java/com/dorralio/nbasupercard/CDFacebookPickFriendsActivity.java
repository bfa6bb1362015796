/*
 * FragmentActivity subclass whose static setter, called from CDFacebookGlue.onCreate, keeps that
 * glue instance in a static field.
 */
package com.dorralio.nbasupercard;

import androidx.fragment.app.FragmentActivity;

public class CDFacebookPickFriendsActivity extends FragmentActivity
{

    private static CDFacebookGlue mFacebookGlue = null;
    private static String mTitleText = null;

    public static void setFacebookGlue(CDFacebookGlue facebookGlue)
    {
        mFacebookGlue = facebookGlue;
    }
}
