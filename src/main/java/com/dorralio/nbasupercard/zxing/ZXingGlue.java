/*
 * Starts barcode scans through IntentIntegrator using CDCaptureActivity, and turns the scan's
 * activity result into a Bundle delivered to native code on channel 59. onCreate must run before
 * startScan, since the integrator is built from the stored Activity. A result with no contents,
 * such as a cancelled scan, is delivered with "valid" false and no other keys.
 */
package com.dorralio.nbasupercard.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorralio.nbasupercard.CDAndroidNativeCalls;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class ZXingGlue
{
    private static final boolean DEBUG = false;
    private static final String TAG = ZXingGlue.class.getSimpleName();

	private Activity mActivity;

	
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent)
    {
        // Results for any other request code than IntentIntegrator.REQUEST_CODE (49374) are null,
        // so nothing is delivered; a non-OK result still produces a delivery.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        if (result != null)
        {
            Bundle bundle = new Bundle();
            if (result.getContents() == null)
            {
                bundle.putBoolean("valid", false);
            }
            else
            {
                bundle.putBoolean("valid", true);
                bundle.putString("contents", result.getContents());
                bundle.putString("format", result.getFormatName());
                // "raw" is null when the scan returned no raw bytes, since CDCaptureActivity
                // attaches them only when there are some.
                bundle.putByteArray("raw", result.getRawBytes());
            }
            CDAndroidNativeCalls.deliverBundle(59, bundle);
        }
    }

    public void startScan(int scanFormat, String promptMessage, boolean oriented, boolean beep)
    {
        IntentIntegrator integrator = new IntentIntegrator(mActivity);

        integrator.setCaptureActivity(CDCaptureActivity.class);

        // Codes 0 to 4 pick a format list, e.g. 3 restricts the scan to QR codes; any other value
        // keeps the integrator's default.
        switch (scanFormat){
        	case 0:
        		integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        		break;
        	case 1:
        		integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
        		break;
        	case 2:
        		integrator.setDesiredBarcodeFormats(IntentIntegrator.PRODUCT_CODE_TYPES);
        		break;
        	case 3:
        		integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        		break;
        	case 4:
        		integrator.setDesiredBarcodeFormats(IntentIntegrator.DATA_MATRIX);
        		break;
        	default:
        		break;
        }
        integrator.setPrompt(promptMessage);
        // When oriented is true, the scanner is locked to its current orientation.
        integrator.setOrientationLocked(oriented);
        integrator.setBeepEnabled(beep);

        // Formats are joined with commas into SCAN_FORMATS; a null list leaves it out.
        integrator.initiateScan();
    }
    
    public void onCreate(Activity activity, Bundle savedInstanceState)
    {
    		mActivity = activity;
    }
}
