package com.dorralio.nbasupercard.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorralio.nbasupercard.CDAndroidNativeCalls;
import com.journeyapps.barcodescanner.CaptureActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import s5.a_2;
import s5.b_2;

/**
 * Starts scans and passes their results to native code through deliverBundle with id 59.
 */
public class ZXingGlue
{
    private static final boolean DEBUG = false;
    private static final String TAG = ZXingGlue.class.getSimpleName();

	private Activity mActivity;

	
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent)
    {
        b_2 result = null;

        switch (requestCode)
        {
            // Results for any other request code leave result null, so nothing is delivered.
            case 49374:
                if (resultCode == Activity.RESULT_OK)
                {
                    String contents = intent.getStringExtra("SCAN_RESULT");
                    String formatName = intent.getStringExtra("SCAN_RESULT_FORMAT");
                    byte[] rawBytes = intent.getByteArrayExtra("SCAN_RESULT_BYTES");
                    int intentOrientation = intent.getIntExtra("SCAN_RESULT_ORIENTATION", Integer.MIN_VALUE);
                    // Integer.MIN_VALUE marks an absent orientation, so it becomes null rather
                    // than a number.
                    Integer orientation = (intentOrientation == Integer.MIN_VALUE) ? null : intentOrientation;
                    String errorCorrectionLevel = intent.getStringExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL");
                    String imagePath = intent.getStringExtra("SCAN_RESULT_IMAGE_PATH");
                    result = new b_2(contents, formatName, rawBytes, orientation, errorCorrectionLevel, imagePath);

                }
                else
                {
                    // A non-OK result still produces a delivery.
                    result = new b_2();
                }
        }

        if (result != null)
        {
            Bundle bundle = new Bundle();
            // When "valid" is false, no other keys are set.
            if (result.a == null)
            {
                bundle.putBoolean("valid", false);
            }
            else
            {
                bundle.putBoolean("valid", true);
                bundle.putString("contents", result.a);
                bundle.putString("format", result.b_4);
                bundle.putByteArray("raw", result.c);
            }
            CDAndroidNativeCalls.deliverBundle(59, bundle);
        }
    }

    public void startScan(int scanFormat, String promptMessage, boolean oriented, boolean beep)
    {
        a_2 integrator = new a_2(mActivity);

        integrator.d = CDCaptureActivity.class;

        // 0 clears the format list, 1 to 4 choose a list, and any other value leaves it as it was.
        switch (scanFormat){
        	case 0:
        		integrator.c = null;
        		break;
        	case 1:
        		List<String> NORMAL = a_2.f;
        		integrator.c = NORMAL;
        		break;
        	case 2:
        		List<String> PRODUCT_CODE_TYPES = a_2.g;
        		integrator.c = PRODUCT_CODE_TYPES;
        		break;
        	case 3:
        		List<String> QR_CODE = Arrays.asList(new String[]{"QR_CODE"});
        		integrator.c = QR_CODE;
        		break;
        	case 4:
        		List<String> DATA_MATRIX = Arrays.asList(new String[]{"DATA_MATRIX"});
        		integrator.c = DATA_MATRIX;
        		break;
        	default:
        		break;
        }
        if (promptMessage != null) {
            integrator.a("PROMPT_MESSAGE", promptMessage);
        }
        integrator.a("SCAN_ORIENTATION_LOCKED", oriented);
        integrator.a("BEEP_ENABLED", beep);

        // Use custom activity if provided
        Activity thisActivity = integrator.a;
        if (integrator.d == null)
        {
            integrator.d = CaptureActivity.class;
        }
        Class<?> activityToUse = integrator.d;  //CaptureActivity or specified by the used

        Intent intent = new Intent(thisActivity, activityToUse);
        intent.setAction("com.google.zxing.client.android.SCAN");
        // Set desired barcode types in the intent extra

        List<String> desiredBarcodeFormats = integrator.c;
        if (desiredBarcodeFormats != null)
        {
            // Formats are joined with commas, so ["QR_CODE","DATA_MATRIX"] becomes
            // "QR_CODE,DATA_MATRIX". A null list leaves SCAN_FORMATS out.
            StringBuilder joinedString = new StringBuilder();
            for (String format : desiredBarcodeFormats)
            {
                if (joinedString.length() > 0)
                {
                    joinedString.append(',');
                }
                joinedString.append(format);
            }
            intent.putExtra("SCAN_FORMATS", joinedString.toString());
        }
        
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);


        // Values are copied by runtime type so the receiving activity reads them with matching
        // getters. Any other type is sent as its toString().
        for (Map.Entry<String, Object> thisEntry : ((Map<String, Object>) integrator.b).entrySet())
        {
            String key = thisEntry.getKey();
            Object value = thisEntry.getValue();

            if (value instanceof Integer)
            {
                intent.putExtra(key, (Integer) value);
            }
            else if (value instanceof Long)
            {
                intent.putExtra(key, (Long) value);
            }
            else if (value instanceof Boolean)
            {
                intent.putExtra(key, (Boolean) value);
            }
            else if (value instanceof Double)
            {
                intent.putExtra(key, (Double) value);
            }
            else if (value instanceof Float)
            {
                intent.putExtra(key, (Float) value);
            }
            else if (value instanceof Bundle)
            {
                intent.putExtra(key, (Bundle) value);
            }
            else
            {
                intent.putExtra(key, value.toString());
            }
        }
        int code = integrator.e;
        integrator.a.startActivityForResult(intent, code);

    }
    
    /**
     * Must run before startScan, which builds the integrator from mActivity.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState)
    {
    		mActivity = activity;
    }
}
