/*
 * Extends the barcode scanner's capture screen with a button that picks a saved image from the
 * gallery and decodes a barcode in it. The pick comes back through onActivityResult, and decodeUri
 * reads the image in two passes: first the bounds, then a downsampled bitmap. decodeBitmap then
 * runs the static scanQRImage over that bitmap. On success the activity finishes with an intent
 * carrying the same extras a camera scan returns; on failure it shows a toast and stays open.
 * Layout, view and string IDs are looked up by name at runtime, and each lookup falls back or
 * stops when the resource is absent.
 */
package com.dorralio.nbasupercard.zxing;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import java.io.IOException;
import java.io.InputStream;

public class CDCaptureActivity extends CaptureActivity {

    private static final String TAG = CDCaptureActivity.class.getSimpleName();

    /**
     * Tags the gallery pick so onActivityResult can tell it apart from results meant for the
     * parent class.
     */
    private final static int DECODE_RESOURCE_REQUEST_CODE = 47692;

    private Handler                             handler;
    private Bitmap				                savedBitmapToDecode;
    private Result                              savedResultToShow;


    /**
     * result is the fallback to show; decodeUri passes null, so on success the scanned result is
     * the one returned.
     */
    private void decodeBitmap(Bitmap bitmap, Result result)
    {
        savedBitmapToDecode = bitmap;
        savedResultToShow = result;
        Result scanned = scanQRImage(bitmap);
        if (scanned != null)
        {
            savedResultToShow = scanned;
            // Return the result to the calling activity.
            Intent intent = new Intent("com.google.zxing.client.android.SCAN"); //Intents.Scan.ACTION
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            intent.putExtra("SCAN_RESULT", savedResultToShow.getText());  //Intents.Scan.RESULT
            intent.putExtra("SCAN_RESULT_FORMAT", savedResultToShow.getBarcodeFormat().toString()); //Intents.Scan.RESULT_FORMAT
            final byte[] rawBytes = savedResultToShow.getRawBytes();
            if (rawBytes != null && rawBytes.length > 0) {
                intent.putExtra("SCAN_RESULT_BYTES", rawBytes); //Intents.Scan.RESULT_BYTES
            }
            setResult(RESULT_OK, intent);
            finish();
        }
        else
        {
            // Tell the user that no barcode was found.
            final int resNotFound = getResources().getIdentifier("no_code_found", "string", getPackageName());
            // getIdentifier returns 0 when the string resource is missing; in that case no toast
            // is shown and the failure passes silently.
            if (resNotFound > 0)
            {
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(resNotFound), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void decodeUri(Uri uri)
    {
        Log.i(TAG, "Decoding image URI " + uri);
        InputStream inputStream = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels, so a large photo costs
        // no memory before the sample size is chosen.
        options.inJustDecodeBounds = true;
        ContentResolver cr = getContentResolver();

        // Inspect size
        try
        {
            try
            {
                inputStream = cr.openInputStream(uri);
                BitmapFactory.decodeStream(inputStream, null, options);
            }
            catch (SecurityException | IOException e)
            {
                Log.w(TAG, e);
                // The finally block still closes the stream before this return takes effect.
                return;
            }
        }
        finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException ioe)
                {
                    Log.w(TAG, ioe);
                }
            }
        }

        int height = options.outHeight;
        int width = options.outWidth;
        int desiredWidth = 320;
        int desiredHeight = 240;
        int area = height * width;
        int desiredArea = desiredWidth * desiredHeight;

        // Scale the decoded bitmap down to roughly 320x240 pixels
        double sampleFactor = Math.sqrt(area / (double) desiredArea);
        
        options.inJustDecodeBounds = false;
        options.inSampleSize = (int) Math.round(sampleFactor);

        Log.i(TAG, "SIZE " + height + "x" + width); 
        // A second stream is opened because the bounds pass consumed and closed the first one.
        inputStream = null;
        Bitmap bmp;
        try
        {
            try
            {
                inputStream = cr.openInputStream(uri);
                bmp = BitmapFactory.decodeStream(inputStream, null, options);
            }
            catch (SecurityException | IOException e)
            {
                Log.w(TAG, e);
                return;
            }
        }
        finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException ioe)
                {
                    Log.w(TAG, ioe);
                }
            }
        }
        // bmp is null if decoding produced no bitmap; scanQRImage then returns null and the user
        // sees the not-found toast.
        decodeBitmap(bmp, null);
    }
    
    /**
     * Converts the bitmap's ARGB pixels to a luminance source, binarizes it and tries every format
     * MultiFormatReader supports. Returns null for a null bitmap or when nothing decodes, since
     * the reader's exception is caught and logged.
     */
    public static Result scanQRImage(Bitmap bMap)
    {
        Result result = null;
        // The image could not be decoded
        if (bMap == null)
        {
            return result;
        }
        int leftOffset = 0;
        int topOffset = 0;
        // With both offsets at 0, the buffer has the bitmap's own size and the padding loop below
        // runs no iterations.
        int width = bMap.getWidth()+leftOffset+0;
        int height = bMap.getHeight()+topOffset+0;
        
        int[] pixels = new int[width * height];
        // Pixels are copied row by row with a stride of width, starting after topOffset rows.
        bMap.getPixels(pixels, topOffset * width + leftOffset, width, 0, 0, bMap.getWidth(),bMap.getHeight());
        for (int i = 0; i < topOffset * width; i++)
        {   // pad the top and bottom rows
            pixels[i] = 255;
            pixels[pixels.length-i-1] = 255;
        }

        for (int i = topOffset * width; i < pixels.length-topOffset * width; i+=width)
        {
        }

        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        HybridBinarizer hBinarizer = new HybridBinarizer(source);
        BinaryBitmap binaryBitmap = new BinaryBitmap(hBinarizer);

        MultiFormatReader barcodeReader = new MultiFormatReader();
        try
        {
            result = barcodeReader.decode(binaryBitmap);
            Log.e(TAG, "barcode: " + result.getText());
        }
        catch (Exception e)
        {
            Log.e(TAG, "Error decoding barcode", e);
        }
        return result;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Only a successful pick carrying this activity's own request code is handled here;
        // everything else, including a cancelled pick, goes to the parent class.
        if (resultCode == RESULT_OK && requestCode == DECODE_RESOURCE_REQUEST_CODE)
        {
            Uri uri = intent.getData();
            // A pick with no data URI is dropped silently and the scanner stays open.
            if (uri != null) {
                decodeUri(uri);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate has set the content view through initializeContent, so the
        // button can be found. An id of 0 means the resource is absent, and the scanner then works
        // without the gallery option.
        final int buttonId = getResources().getIdentifier("zxing_get_saved_image_button", "id", getPackageName());
        if (buttonId == 0) {
            // The button is missing for some reason
            return;
        }

        final Button getSavedImageButton = this.findViewById(buttonId);
        getSavedImageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the system image picker on external media. If no app handles the pick,
                // ActivityNotFoundException is logged and the scanner is left as it was.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                try
                {
                    startActivityForResult(intent, DECODE_RESOURCE_REQUEST_CODE);
                }
                catch (ActivityNotFoundException anfe)
                {
                    Log.w(TAG, anfe);
                }
            }
        });
    }
    
    @Override
    public CompoundBarcodeView initializeContent()
    {
        // Uses the custom layout only when both it and its barcode view exist; otherwise the
        // parent's default layout is used.
        int capLayoutId = getResources().getIdentifier("zxing_capture_cd", "layout", getPackageName());
        int barcodeViewId = getResources().getIdentifier("zxing_barcode_scanner", "id", getPackageName());
        if (capLayoutId != 0 && barcodeViewId != 0)
        {
            setContentView(capLayoutId);
            return findViewById(barcodeViewId);
        }
        else
        {
            return (CompoundBarcodeView) super.initializeContent();
        }
    }

}
