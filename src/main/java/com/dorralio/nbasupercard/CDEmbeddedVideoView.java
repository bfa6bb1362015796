/*
 * Plays one video in a fragment laid over the host activity's current view, and reports its
 * progress to native code as bundles sent through CDAndroidNativeCalls. Static setters stage
 * settings in static fields that the next fragment reads in onCreateView and onStart, so they must
 * be called before createVideo. createVideo removes any earlier fragment, then adds a new one on
 * the UI thread and records it in mInstance. The static controls reach the player through
 * mInstance under mLock, and do nothing or return -1 when there is none. In onStart the fragment
 * loads the video and installs listeners: preparation starts playback, an error hides the video,
 * and completion either closes at once or waits for the user, depending on bUseNewCode.
 */
package com.dorralio.nbasupercard;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CDEmbeddedVideoView extends Fragment {

    private static final String TAG = CDEmbeddedVideoView.class.getSimpleName();
    /**
     * onStart plays only when the ACTION argument equals this value; createVideo writes it into
     * every bundle it sends.
     */
    private static final String ACTION_PLAY = "com.dorralio.nbasupercard.video.PLAY";
    private GLVideoView videoView = null;
    private int duration = 0;
    private boolean hasDuration = false;
    /**
     * Position read back from saved state in onViewStateRestored and sought to at once.
     */
    private int position = 0;
    private static final boolean DEBUG = false;
    /**
     * Static, so it is staged for the next fragment: onCreateView hands it to the player and
     * onStart clears it, so a later fragment gets null unless setSurfaceTexture is called again.
     */
    private static CDSurfaceTexture mSurfaceTexture = null;

    // Ad types
    public static final int ANDROID_CD_REWARDED_AD_AVAILABILITY_CHANGE = 1;
    /**
     * With the value above, these are the "action" ints in bundles delivered under
     * ANDROID_DELIVER_CD_ADS; this class itself sends only 3 to 8.
     */
    public static final int ANDROID_CD_ADS_PLACEMENT_AVAILABLE = 2;
    public static final int ANDROID_CD_ADS_ACTION_STARTED = 3;
    public static final int ANDROID_CD_ADS_ACTION_FINISHED = 4;
    public static final int ANDROID_CD_ADS_ACTION_REWARD = 5;
    public static final int ANDROID_CD_ADS_ACTION_FAILED = 6;
    public static final int ANDROID_NON_CD_ADS_ACTION_FINISHED = 7;
    public static final int ANDROID_NON_CD_ADS_ACTION_READY_TO_FINISH = 8;
    /**
     * Taken from the width and height arguments rather than measured; the cross button is sized to
     * a tenth of each.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Three parallel lists indexed by chapter; addChapter and clearChapters keep them the same
     * length.
     */
    private static List<String> chapterTitles = new ArrayList<String>();
    private static List<Integer> chapterStartTimes = new ArrayList<Integer>();
    private static List<Integer> chapterDurations = new ArrayList<Integer>();

    /**
     * Static but replaced by each onCreateView; onStart adds the cross button to whichever layout
     * was built last.
     */
    private static RelativeLayout mLayout = null;
    /**
     * Set by createVideo and never cleared, so closeEmbeddedVideo does nothing until createVideo
     * has run once.
     */
    private static StaticLibLoader mParentActivity = null;
    /**
     * Set only inside the runnable that createVideo posts, so static controls called right after
     * createVideo may still find it null.
     */
    private static CDEmbeddedVideoView mInstance = null;
    private static Object mLock = new Object();
    /**
     * True selects the flow where completion waits for a tap or the cross button and sends finish
     * and reward; false closes at once on completion. It also decides whether the black backdrop
     * is added and the impression URL requested. setAdPlacementName turns it on; only
     * setToPlayNewPlayer turns it off.
     */
    private static boolean bUseNewCode=false;
    /**
     * Also marks the first start: onStart builds the button and the player setup only while this
     * is null.
     */
    private ImageButton mCrossButton = null;
    private static String mPlacementName=null;
    private static String mAdName=null;
    /**
     * When non-null, a tap after the end reports deepLink true; the cross-button path reports
     * false.
     */
    private static String mDeepLinkURL=null;
    private static String mAdTypeName=null;
    /**
     * Defaults to true; when false, onCreateView tells the player the path is a local file.
     */
    private static boolean mFromURL=true;
    /**
     * Set by completion and cleared when the finished video is dismissed; touches are consumed but
     * ignored while it is false.
     */
    private boolean mAdFinished=false;
    /**
     * Saved in onPause and sought back to in onResume.
     */
    private int mCurrentPosition=0;
    /**
     * Set true in a fragment's first onStart. It is set false only when a finished video is
     * dismissed (by tap, cross button, or completion in the old flow). The error listener leaves it
     * unchanged.
     */
    private static boolean bVideoIsPlaying=false;
    /**
     * Requested in the new flow each time the player reports it is prepared, if non-empty.
     */
    private static String mImpressionURL=null;

    private ProgressBar mProgressBar = null;
    /**
     * Black backdrop added only in the new flow, stretched from the layout's top to its bottom
     * behind the video.
     */
    private View mBlackView = null;
    private Activity mActualParentActivity = null;

    public static void setSurfaceTexture( CDSurfaceTexture surfaceTexture )
    {
        mSurfaceTexture = surfaceTexture;
    }
    /**
     * Read in onCreateView and again at completion, so changing it during playback changes how
     * completion is handled.
     */
    public static void setToPlayNewPlayer(boolean b){

        bUseNewCode = b;
    }
    public static void setPlacementName(String placement){

        mPlacementName=placement;
    }
    /**
     * Read in onCreateView, so it must be set before the fragment from createVideo builds its
     * view.
     */
    public static void setVideoPathToURL(boolean b){

        mFromURL=b;
    }
    public static CDSurfaceTexture getSurfaceTexture()
    {
        return mSurfaceTexture;
    }

    // times are given in seconds and stored in milliseconds
    public static void addChapter( String title, int startTime, int duration)
    {
        chapterTitles.add(title);
        chapterStartTimes.add( startTime*1000);
        chapterDurations.add( duration*1000);
    }

    public static void clearChapters()
    {
        chapterTitles.clear();
        chapterStartTimes.clear();
        chapterDurations.clear();
    }

    private int getCurrentChapter()
    {
        int currentChapter = -1;

        if( videoView != null )
        {
            int currentTime = videoView.getCurrentPosition();

            for( int i=0;i<chapterStartTimes.size();i++)
            {
                if( currentTime > chapterStartTimes.get(i))
                {
                    currentChapter = i;
                }
                else
                {
                    break;
                }
            }
        }

        return currentChapter;
    }

    /**
     * The fragment manager needs a public no-argument constructor to recreate fragments; all setup
     * data comes through the arguments bundle instead.
     */
    public CDEmbeddedVideoView() {
    }

    /**
     * Reads the static flag, not the player, so it stays true while paused or while a finished
     * video waits to be dismissed.
     */
    public static boolean isPlaying() {
        return bVideoIsPlaying;
    }

    /**
     * Returns -1 when there is no fragment or its view has not been created yet.
     */
    public static int getPosition() {
        int retval = -1;
        synchronized (mLock) {
            if (mInstance != null) {
                if (mInstance.videoView != null) {
                    retval = mInstance.videoView.getCurrentPosition();
                }
            }
        }
        return retval;
    }

    /**
     * Same -1 rule as getPosition.
     */
    public static int getDuration() {
        int retval = -1;
        synchronized (mLock) {
            if (mInstance != null) {
                if (mInstance.videoView != null) {
                    retval = mInstance.videoView.getDuration();
                }
            }
        }
        return retval;
    }

    /**
     * Ignored when no fragment is attached, including the gap between createVideo and its
     * UI-thread step.
     */
    public static void seek(int milliseconds) {
        synchronized (mLock) {
            if (mInstance != null) {
                if (mInstance.videoView != null) {
                    mInstance.videoView.seekTo(milliseconds);
                }
            }
        }
    }

    /**
     * Runs on the caller's thread while holding mLock rather than being posted to the UI thread.
     */
    public static void pause() {
        synchronized (mLock) {
            if (mInstance != null) {
                if (mInstance.videoView != null) {
                    mInstance.videoView.pause();
                }
            }
        }
    }

    public static void play() {
        synchronized (mLock) {
            if (mInstance != null) {
                if (mInstance.videoView != null) {
                    Log.d(TAG, "$$$ mInstance is not null and mInstance.videoView is not null!! $$$");
                    mInstance.videoView.start();
                }
            }
        }
    }

    /**
     * Posts the removal to the UI thread and then reports isOpen 0, even if there was no fragment
     * left to remove.
     */
    public static void closeEmbeddedVideo() {
        synchronized (mLock) {
            if (mParentActivity == null) {
                return;
            }

            mParentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Under the lock, as the static controls that read mInstance hold it.
                    synchronized (mLock) {
                        internalCloseEmbeddedVideoView();
                    }
                    // add message
                    Bundle bundle = new Bundle();
                    bundle.putInt("isOpen", 0);
                    CDAndroidNativeCalls.deliverBundle(CDAndroidNativeCalls.ANDROID_DELIVER_EMBEDDED_VIDEO_VIEW, bundle);
                }
            });
        }
    }

    /**
     * Both callers hold mLock. Does nothing without an activity or a fragment. The commit is
     * asynchronous, so the fragment's views are removed on a later pass of the main thread.
     */
    private static void internalCloseEmbeddedVideoView()
    {
        if(mParentActivity != null && mInstance != null)
        {
            FragmentManager fm = mParentActivity.getSupportFragmentManager();

            Objects.requireNonNull(fm);

            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(mInstance);
            transaction.commit();

            mInstance = null;
        }
    }

    /**
     * Adds ACTION, position and size to the caller's own bundle and gives it to a new fragment as
     * its arguments; the bundle must already carry "url", which onStart plays. It returns without
     * a video or any report if the activity is not a StaticLibLoader, or if no ViewGroup container
     * is found, though in that case the earlier fragment has already been removed.
     */
    public static void createVideo(Activity parentActivity, Bundle bundle, int posX, int posY, int width, int height)
    {
        StaticLibLoader fragParentActivity;
        if( parentActivity instanceof StaticLibLoader )
        {
            fragParentActivity = (StaticLibLoader) parentActivity;
        }
        else
        {
            Log.d(TAG, "playVideo() - parentActivity isn't a StaticLibLoader, this shouldn't be!");
            return;
        }

        synchronized (mLock)
        {
            mParentActivity = fragParentActivity;
            // Closing first keeps only the newest fragment tracked, so the static controls never
            // drive a replaced player.
            internalCloseEmbeddedVideoView();
        }

        View parentView = fragParentActivity.getCurrentView();

        // The fragment needs a ViewGroup container. The fallback climbs only one level, to the
        // current view's parent; with no current view there is none.
        if( !( parentView instanceof ViewGroup ) )
        {
            parentView = (parentView == null) ? null : (View)parentView.getParent();

            if( !( parentView instanceof ViewGroup ) )
            {
                Log.d(TAG, "playVideo() - no current view or its parent is a viewgroup");
                return;
            }
        }

        final View fparentView = parentView;

        mParentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                FragmentManager fm = fragParentActivity.getSupportFragmentManager();

                Objects.requireNonNull(fm);

                FragmentTransaction transaction = fm.beginTransaction();
                CDEmbeddedVideoView fragment = new CDEmbeddedVideoView();
                // These keys are what onCreateView and onStart read back.
                bundle.putString(
                        "ACTION",
                        ACTION_PLAY);
                bundle.putInt(
                        "posX",
						posX);
                bundle.putInt(
                        "posY",
						posY);

                bundle.putInt(
                        "width",
                        width);
                bundle.putInt(
                        "height",
                        height);
                fragment.setArguments(bundle);
                // The fragment manager finds the container by its id, so fparentView needs an id
                // that resolves in this activity's views.
                transaction.add(fparentView.getId(), fragment, null);
                transaction.commit();

                synchronized (mLock)
                {
                    // Recorded after the commit; until onCreateView runs, videoView is still null
                    // and the static controls still do nothing.
                    mInstance = fragment;
                }
            }
        });
    }

    /**
     * tag becomes the placement name and canonicalURL the deep link. fromURL is read at view
     * creation, so call this before createVideo.
     */
    public static void setAdPlacementName(String adType, String adName, String tag,String canonicalURL, String impressionURL, boolean fromURL)
    {
        bUseNewCode=true;
        mAdTypeName=adType;
        mAdName=adName;
        mPlacementName=tag;
        mDeepLinkURL=canonicalURL;
        mFromURL=fromURL;
        mImpressionURL=impressionURL;
    }

    /**
     * videoView is used unchecked, so this relies on onCreateView having run.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        mCurrentPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    public void onResume()
    {
        // Only seeks; the player was paused in onPause and is not restarted here.
        super.onResume();
        videoView.seekTo(mCurrentPosition);
    }

    /**
     * Stores the position under "Position" for onViewStateRestored, which seeks back to it if the
     * fragment is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putInt("Position", videoView.getCurrentPosition());
            videoView.pause();
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("Position");
            videoView.seekTo(position);
        }
    }

    /**
     * Needs the arguments bundle from createVideo. The player is centred and the spinner is
     * centred over it. In the new flow a backdrop sits beneath both, as the order of addView calls
     * sets the stacking. The layout is also kept in static mLayout for onStart.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        FragmentActivity activity = this.getActivity();

        videoView = new GLVideoView(activity);
        mBlackView = new View(activity);
        videoView.setZOrderOnTop(true);
        videoView.setZOrderMediaOverlay(true);
        if(!mFromURL)
        {
            videoView.setPlayLocalFile();
        }

        // Passes on the staged texture, which may be null.
        videoView.setSurfaceTexture(mSurfaceTexture);
        Bundle b = this.getArguments();
        int posX=b.getInt("posX",-1);
        int posY=b.getInt("posY",-1);

        // Missing size arguments give -1, and (int)(0.1 * -1) is 0, so the cross button would be 0
        // by 0 pixels.
        mScreenWidth=b.getInt("width",-1);
        mScreenHeight=b.getInt("height",-1);


        RelativeLayout.LayoutParams params;
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

            mProgressBar = new ProgressBar(this.getActivity());
            RelativeLayout.LayoutParams progParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            progParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mProgressBar.setVisibility(View.GONE);
            mLayout = new RelativeLayout(this.getActivity());
            RelativeLayout.LayoutParams paramsVideo;
            paramsVideo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            if(bUseNewCode) {
                mBlackView.setBackgroundColor(Color.BLACK);
                paramsVideo.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                paramsVideo.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                mLayout.setGravity(Gravity.CENTER);
                mLayout.addView(mBlackView,paramsVideo);
            }
            mLayout.addView(videoView,params);
            mLayout.addView(mProgressBar,progParams);

        return mLayout;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Back from the background the video is already set up: only onResume's seek applies.
        if (mCrossButton != null)
        {
            return;
        }

        if (videoView != null)
        {
            bVideoIsPlaying = true;
            // Clearing the shared texture here keeps it from being handed to any later fragment.
            mSurfaceTexture = null;
            videoView.setSurfaceTexture(null);
            mCrossButton = new ImageButton((Activity)videoView.getContext());
            // Looks up the xmark mipmap by name; getIdentifier returns 0 when it does not exist.
            int resID = getContext().getResources().getIdentifier("xmark", "mipmap",
                    getContext().getPackageName());
            mCrossButton.setImageResource(resID);
            mCrossButton.setVisibility(View.GONE);
            mCrossButton.setBackgroundColor(Color.TRANSPARENT);
            // With width 1080 and height 1920 the button is 108 by 192 pixels; with no layout
            // rules it sits at the layout's top-left.
            RelativeLayout.LayoutParams Params = new RelativeLayout.LayoutParams((int)(0.1*mScreenWidth),(int)(0.1*mScreenHeight));
            mLayout.addView(mCrossButton,Params);
            // The spinner stays visible until the prepared listener hides it.
            mProgressBar.setVisibility(View.VISIBLE);



            Bundle bundle = this.getArguments();
            String action = bundle.getString("ACTION");
            // Blackens the focused view while loading; onPrepared later sets it transparent, not
            // back to its earlier colour.
            if (getActivity().getWindow().getCurrentFocus() != null) {
                getActivity().getWindow().getCurrentFocus().setBackgroundColor(Color.BLACK);
            }
            if (action.equals(ACTION_PLAY))
            {
                String url = bundle.getString("url");
                int startAt = bundle.getInt("startAt");
                videoView.setVideoPath(url);

                mBlackView.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.VISIBLE);
                mLayout.bringToFront();

                // isOpen 1 is reported as soon as loading begins, before the video is prepared;
                // closeEmbeddedVideo later reports 0.
                Bundle playerStatusBundle = new Bundle();
                playerStatusBundle.putInt("isOpen", 1);
                CDAndroidNativeCalls.deliverBundle(CDAndroidNativeCalls.ANDROID_DELIVER_EMBEDDED_VIDEO_VIEW, playerStatusBundle);

                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    // Close the progress bar and play the video
                    public void onPrepared(MediaPlayer mp) {
                        mProgressBar.setVisibility(View.GONE);
                        videoView.start();
                        if (getActivity().getWindow().getCurrentFocus() != null) {
                            getActivity().getWindow().getCurrentFocus().setBackgroundColor(Color.TRANSPARENT);
                        }
                        Bundle bundleAd = new Bundle();
                        bundleAd.putInt("action", ANDROID_CD_ADS_ACTION_STARTED);
                        CDAndroidNativeCalls.deliverBundle(CDAndroidNativeCalls.ANDROID_DELIVER_CD_ADS, bundleAd);
                        // Only the new flow with a non-empty impression URL sends the request.
                        if(bUseNewCode &&mImpressionURL!=null && mImpressionURL.length()>0)
                        {
                            // Android forbids network work on the main thread, so the request runs
                            // on its own thread; failures are only printed and not retried or
                            // reported.
                            Thread thread=new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    URLConnection connection = null;
                                    try {
                                        // Firebase Performance wraps the connection so it is
                                        // measured; the URL must be http or https for the cast to
                                        // HttpURLConnection.
                                        connection = (URLConnection) FirebasePerfUrlConnection.instrument(new URL(mImpressionURL).openConnection());
                                        HttpURLConnection httpConnection = (HttpURLConnection) connection;
                                        // Reading the response code is what sends the request.
                                        httpConnection.getResponseCode();
                                        httpConnection.disconnect();
                                    } catch (MalformedURLException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            thread.start();

                        }
                    }
                });
                // Hides the spinner, backdrop and video and reports FAILED; returning true marks
                // the error handled. The fragment stays attached until closeEmbeddedVideo is
                // called.
                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        mProgressBar.setVisibility(View.GONE);
                        mBlackView.setVisibility(View.GONE);
                        videoView.setVisibility(View.GONE);
                        Bundle bundleAd = new Bundle();
                        bundleAd.putInt("action", ANDROID_CD_ADS_ACTION_FAILED);
                        CDAndroidNativeCalls.deliverBundle(CDAndroidNativeCalls.ANDROID_DELIVER_CD_ADS, bundleAd);
                        return true;
                    }
                });
                // Consumes every touch on the video but acts only after completion. Only the new
                // flow leaves mAdFinished true, so in practice a tap acts only there. It sends
                // FINISHED and then REWARD with screenClicked true, hides the backdrop and resets
                // the flags, but does not remove the fragment.
                videoView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        if(mAdFinished) {

                            if (bUseNewCode) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("action", ANDROID_CD_ADS_ACTION_FINISHED);
                                CDAndroidNativeCalls.deliverBundle(CDAndroidNativeCalls.ANDROID_DELIVER_CD_ADS, bundle);
                                // Any non-null URL counts, even an empty one.
                                boolean bIsDeepLink = (mDeepLinkURL!=null);
                                Bundle rewardBundle = new Bundle();
                                rewardBundle.putInt("action", ANDROID_CD_ADS_ACTION_REWARD);
                                rewardBundle.putBoolean("deepLink", bIsDeepLink);
                                rewardBundle.putBoolean("screenClicked", true);
                                rewardBundle.putString("name", mAdName);
                                rewardBundle.putString("adTypeName", mAdTypeName);
                                rewardBundle.putString("placementName", mPlacementName);
                                rewardBundle.putString("deeplinkURL", mDeepLinkURL);
                                CDAndroidNativeCalls.deliverBundle(CDAndroidNativeCalls.ANDROID_DELIVER_CD_ADS, rewardBundle);
                            }
                            mBlackView.setVisibility(View.GONE);
                            mAdFinished = false;
                            bVideoIsPlaying=false;
                        }
                        return true;
                    }
                });
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mAdFinished = true;

                        Log.d(TAG,"$$$ VideoView.setOnCompletionListener() is called. Video is completed and bUseNewCode = " + bUseNewCode + " mPlacementName = " + mPlacementName);

                        // The old flow ends without user input: it reports READY_TO_FINISH, resets
                        // the flags, asks closeEmbeddedVideo to remove the fragment and then
                        // reports the non-CD finish.
                        if (!bUseNewCode) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("action", ANDROID_NON_CD_ADS_ACTION_READY_TO_FINISH);
                            CDAndroidNativeCalls.deliverBundle(CDAndroidNativeCalls.ANDROID_DELIVER_CD_ADS, bundle);
                            mBlackView.setVisibility(View.GONE);
                            mAdFinished = false;
                            bVideoIsPlaying=false;
                            closeEmbeddedVideo();
                            Bundle finishedBundle = new Bundle();
                            finishedBundle.putInt("action", ANDROID_NON_CD_ADS_ACTION_FINISHED);
                            CDAndroidNativeCalls.deliverBundle(CDAndroidNativeCalls.ANDROID_DELIVER_CD_ADS, finishedBundle);


                        } else {
                            // The new flow waits for the cross button. A click sends FINISHED and
                            // then REWARD with deepLink and screenClicked false and no deeplinkURL
                            // key, and it leaves the fragment in place for closeEmbeddedVideo.
                            mCrossButton.setVisibility(View.VISIBLE);
                            mCrossButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    Bundle finishedBundle = new Bundle();
                                    finishedBundle.putInt("action", ANDROID_CD_ADS_ACTION_FINISHED);
                                    CDAndroidNativeCalls.deliverBundle(CDAndroidNativeCalls.ANDROID_DELIVER_CD_ADS, finishedBundle);

                                    Bundle bundle = new Bundle();
                                    bundle.putInt("action", ANDROID_CD_ADS_ACTION_REWARD);
                                    bundle.putBoolean("deepLink",false);
                                    bundle.putBoolean("screenClicked",false);
                                    bundle.putString("name", mAdName);
                                    bundle.putString("adTypeName",mAdTypeName);
                                    bundle.putString("placementName", mPlacementName);
                                    CDAndroidNativeCalls.deliverBundle(CDAndroidNativeCalls.ANDROID_DELIVER_CD_ADS, bundle);
                                    mBlackView.setVisibility(View.GONE);
                                    mAdFinished = false;
                                    bVideoIsPlaying = false;
                                }
                            });
                        }
                    }
                });

            }
        }
        else
        {
            // Reached only when onCreateView has not created the player.
            Log.e(TAG, "DID NOT find videoView");
        }
    }
}
