/*
 * A SurfaceView that can be held to an aspect ratio and that passes its surface lifecycle on to a
 * listener. It registers itself as its own holder's callback when built. Surface creation,
 * destruction and view size changes are reported along with the CDSurfaceTexture given through
 * setSurfaceTexture, which stays null until one is set. setAspectRatio requests a new layout, and
 * onMeasure then fits the largest box of that ratio inside the offered space. A transform matrix
 * is kept as a private copy, in and out.
 */
package com.dorralio.nbasupercard;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
{
    private static final String TAG = CameraPreview.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Every callback receives whatever texture was last set, which may be null. The sizes passed
     * are view dimensions, not surface dimensions.
     */
    public interface CameraPreviewListener {
        void onSurfaceTextureAvailable(CDSurfaceTexture surface, int width, int height);
        void onSurfaceTextureSizeChanged(CDSurfaceTexture surface, int width, int height);
        void onSurfaceTextureDestroyed(CDSurfaceTexture surface);
    }

    private SurfaceHolder mHolder;
    private CDSurfaceTexture mSurfaceTexture;

    private int mPreviewWidth;
    private int mPreviewHeight;
    private int mSurfaceWidth;
    private int mSurfaceHeight;

    private CameraPreviewListener mListener;

    /**
     * A zero in either ratio field means no ratio is enforced and the offered size is used as is.
     */
    private int mRatioWidth;
    private int mRatioHeight;

    private final Matrix mMatrix = new Matrix();
    private boolean mMatrixChanged;

    public CameraPreview(Context context) {
        this(context, null);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public CameraPreview(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Registering this view as the holder callback is what routes surfaceCreated, surfaceChanged
     * and surfaceDestroyed here.
     */
    private void init() {
        mPreviewWidth = 0;
        mPreviewHeight = 0;
        mSurfaceWidth = 0;
        mSurfaceHeight= 0;

        mRatioWidth = 0;
        mRatioHeight = 0;


        mHolder = getHolder();
        mHolder.addCallback(this);
    }

    /**
     * SurfaceHolder.setType is deprecated, and newer platform releases ignore it.
     */
    private void deprecatedHolderSetType()
    {
        // deprecated setting
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public CameraPreviewListener getCameraPreviewListener() {
        return mListener;
    }

    /**
     * Return the {@link CDSurfaceTexture} that's currently set on this view.
     *
     * @return the surface texture, or null.
     */
    public CDSurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    /**
     * Returns the matrix applied to the preview.
     *
     * @param outTransform The Matrix to fill in. Can be null.
     *
     * @return outTransform if not null, otherwise returns a new Matrix.
     */
    public Matrix getTransform(Matrix outTransform) {
            // The internal matrix is copied into the caller's matrix, so callers never get a
            // reference to mMatrix itself.
            if (outTransform == null) {
                outTransform = new Matrix();
            }
            outTransform.set(mMatrix);

            return outTransform;
        }


    /**
     * Indicate whether the surface texture is available for display and can be
     * manipulated.
     *
     * @return true if the surface texture is available, false otherwise
     */
    public boolean isAvailable() {
        return mSurfaceTexture != null;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        // Worked example: ratio 4:3 offered 1080x1920. Since 1920*4/3=2560 exceeds 1080, the width
        // bounds the size, and the measured size is 1080 by 1080*3/4=810. Integer division
        // truncates.
        if (0 == mRatioWidth || 0 == mRatioHeight) {
            setMeasuredDimension(width, height);
        } else {
            if (width < height * mRatioWidth / mRatioHeight) {
                setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
            } else {
                setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);
            }
        }
    }

    @Override
        public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
            super.onSizeChanged(width, height, oldWidth, oldHeight);

            if (mSurfaceTexture != null) {
                // Done only once a texture is set. The buffer size follows the new view size
                // before the listener is told about it.
                mSurfaceTexture.setDefaultBufferSize(getWidth(), getHeight());
                if (mListener != null) {
                    mListener.onSurfaceTextureSizeChanged(mSurfaceTexture, getWidth(), getHeight());
                }
            }
        }


    public void setAspectRatio(int width, int height) {
        // Zero is allowed and turns the ratio constraint off, while negatives are rejected before
        // any field changes.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        mRatioWidth = width;
        mRatioHeight = height;

        requestLayout();
    }

    public void setCameraPreviewListener(CameraPreviewListener listener) {
        mListener = listener;
    }

    public void setSurfaceTexture(CDSurfaceTexture st)
    {
        // A null texture is accepted and only logged. After that, isAvailable returns false and
        // the listener receives null.
        mSurfaceTexture = st;

        if (mSurfaceTexture == null)
        {
            Log.e(TAG, "setSurfaceTexture() mSurfaceTexture == null");
        }
    }

    public void setTransform(Matrix matrix) {
        // The values are copied, so later edits to the caller's matrix do not affect this view.
        mMatrix.set(matrix);
        mMatrixChanged = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder,
            int format,
            int width,
            int height)
    {
        // The surface size is recorded here, separate from the view size that onSizeChanged and
        // surfaceCreated report.
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        mHolder.getSurface();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mListener != null) {
            mListener.onSurfaceTextureAvailable(mSurfaceTexture, getWidth(), getHeight());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mListener != null) {
            mListener.onSurfaceTextureDestroyed(mSurfaceTexture);
        }
    }

}
