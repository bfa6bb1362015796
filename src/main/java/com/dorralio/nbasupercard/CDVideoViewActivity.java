/*
 * Plays one video full-screen and, when ad mode is on, reports how the viewing ended as bundles
 * passed to CDAndroidNativeCalls.deliverBundle. A caller first sets the static state (ad mode, ad
 * metadata, URL-or-file flag, chapters) through the static setters and then launches the activity
 * with playVideo, whose extras carry the source, a start time in seconds and the loading texts.
 * onCreate shows a loading indicator, which is a notification on API 26 and above and a dialog
 * below that. onStart builds the player and its listeners, and onPrepared removes the indicator
 * and seeks to the start position. In ad mode, completion sets mAdFinished and reveals a close
 * button. The close button, a tap, a media error or onStop each deliver a result, and
 * mAdStoppedUnknown keeps onStop from sending a second one.
 */
package com.dorralio.nbasupercard;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import androidx.core.app.NotificationCompat;

import androidx.core.content.ContextCompat;

public class CDVideoViewActivity extends Activity {
	private static final String TAG = "CDVideoViewActivity";
	/**
	 * Shared id for posting and cancelling the loading notification in onCreate, onPrepared,
	 * onError and onDestroy.
	 */
	private static final int PROGRESS_NOTIFICATION_ID = 9002;
	/**
	 * Values for the "action" key of delivered bundles. The player itself sends FINISHED, REWARD
	 * and FAILED.
	 */
	public static final int ANDROID_CD_REWARDED_AD_AVAILABILITY_CHANGE = 1;
	public static final int ANDROID_CD_ADS_PLACEMENT_AVAILABLE = 2;
	public static final int ANDROID_CD_ADS_ACTION_STARTED = 3;
	public static final int ANDROID_CD_ADS_ACTION_FINISHED = 4;
	public static final int ANDROID_CD_ADS_ACTION_REWARD = 5;
	public static final int ANDROID_CD_ADS_ACTION_FAILED = 6;
    /**
     * Key under which the caller's bundle is nested in the launch intent. onCreate reads
     * "progressTitle" and "progressLoadingMsg" from it, and onStart reads "url" and "startAt".
     */
    private static final String EXTRAS = "com.dorralio.nbasupercard.video.EXTRAS";
    /**
     * onStart sets up playback when the intent carries this action.
     */
    private static final String ACTION_PLAY = "com.dorralio.nbasupercard.video.PLAY";
    /**
     * Compile-time switch that gates every Log.d, Log.e and Log.i call written inside an if(DEBUG)
     * block.
     */
    private static final boolean DEBUG = true;
    private VideoView videoView = null;
    private int duration = 0;
    private boolean hasDuration = false;
    private MediaController mediaController = null;
    private int position = 0;
    /**
     * Playback position in milliseconds. It comes from saved state in onCreate or from onPause,
     * and onStart prefers it to startAt when it is nonzero. onResume seeks to it and then clears
     * it to 0.
     */
    private int mSavedPosition = 0;
    /**
     * Non-null while the loading notification is posted. Setting it to null after cancelling makes
     * later cancels in onError and onDestroy skip.
     */
    private NotificationCompat.Builder mProgressNotification = null;
    /**
     * The three chapter lists are parallel and indexed by chapter. Times are in milliseconds, and
     * getCurrentChapter expects the starts in ascending order. The lists are static, so they
     * outlive the activity until clearChapters runs.
     */
    private static List<String> chapterTitles = new ArrayList<String>();
    private static List<Integer> chapterStartTimes = new ArrayList<Integer>();
    private static List<Integer> chapterDurations = new ArrayList<Integer>();
    /**
     * Ad mode: it hides the media controller, adds the close button, and enables the completion,
     * close and tap handling. setAdPlacementName also turns it on.
     */
    private static boolean bUseNewCode = false;
    /**
     * Created in onStart when ad mode is on. The completion listener reaches it only under the
     * same condition.
     */
    private ImageButton mCrossButton = null;
    /**
     * The static ad metadata is copied into the delivered bundles.
     */
    private static String mPlacementName = null;
    private static String mAdName = null;
    private static String mDeepLinkURL = null;
    private static String mImpressionURL = null;
    private static String mAdTypeName = null;
    /**
     * Chooses setVideoPath on the raw string (true) or a file Uri built from it (false).
     */
    private static boolean bIsFromURL = false;
    
    // flags
    private boolean mAdFinished = false;
    /**
     * Set once the close button, a tap or a media error has already delivered the result, so that
     * onStop does not deliver a second, conflicting one.
     */
    private boolean mAdStoppedUnknown = false;
    
    /**
     * Static, so it affects every player started afterwards, not one already running.
     */
    public static void SetNewPlayer(boolean NewCode)
    {
    	if(DEBUG){
    		Log.d(TAG, "SetNewPlayer()");
    	}
    	bUseNewCode = NewCode;
    }

    /**
     * Takes seconds and stores milliseconds: addChapter("Intro", 60, 30) stores 60000 and 30000. A
     * value above 2147483 seconds overflows int when multiplied.
     */
    public static void addChapter(String title, int startTime, int duration) {
    	if(DEBUG){
    		Log.d(TAG, "addChapter(\"" + title + "\", " + startTime + ", " + duration + ")");
    	}
        // Calls append, so call order is chapter order, and duplicates are kept.
        chapterTitles.add(title);
        chapterStartTimes.add(startTime*1000);
        chapterDurations.add(duration*1000);
    }

    public static void clearChapters() {
    	if(DEBUG){
    		Log.d(TAG, "clearChapters()");
    	}
        // All three lists are cleared together so their indices stay aligned.
        chapterTitles.clear();
        chapterStartTimes.clear();
        chapterDurations.clear();
    }

    /**
     * Used instead of the notification below API 26.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Not cancelable, so Back cannot dismiss it; only deprecatedDeleteDialog removes it, once the
     * media is prepared or the player is destroyed.
     */
    private void deprecatedCreateProgressDialog(String title, String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void deprecatedHideNavBar()
    {   
        // Pre-API-30 immersive mode. The LAYOUT flags keep content laid out as if the bars were
        // hidden, so it does not jump when they hide, and IMMERSIVE_STICKY lets a swipe show the
        // bars briefly.
        getWindow().getDecorView().setSystemUiVisibility
        	(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        	| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        	| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        	| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        	| View.SYSTEM_UI_FLAG_FULLSCREEN
        	| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
    
    private void executeDelayed() {
        // Runs on the main looper because window and decor view calls must happen on the UI
        // thread. It is called from onResume.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
        	public void run() {
        		hideNavBar();
        	}
        }, 500);
    }
    
    /**
     * Returns the index of the last chapter whose start lies at or before the current position,
     * or -1 when there is none. With starts 0, 60000 and 120000, a position of 70000 gives 1, and
     * a position of exactly 60000 gives 1 too.
     */
    private int getCurrentChapter() {
        // Starts at -1 so that a position before the first chapter start, or an empty list,
        // reports no chapter.
        int chapter = -1;
        
        if (videoView != null) {
            int pos = videoView.getCurrentPosition();
            // chapters are ordered by start time; stop at the first one not yet reached
            for (int i=0; i < chapterStartTimes.size() && pos >= chapterStartTimes.get(i); i++) {
                chapter = i;
            }
        }
        return chapter;
    }
    
    private void hideNavBar()
    {   
    	// API 30 and above hide the bars through WindowInsetsController, and older versions fall
    	// back to system UI visibility flags.
    	if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ){       	
        	final WindowInsetsController insetsController = getWindow().getInsetsController();
        	
        	Log.i(TAG, "hideNavBar :: Android11");

            // With no controller, nothing is hidden on this path.
            if (insetsController != null)
            {
            	insetsController.hide(WindowInsets.Type.statusBars());
            	insetsController.hide(WindowInsets.Type.navigationBars());
            	// systemBars covers both status and navigation bars, so it also includes the two
            	// hide calls above it.
            	insetsController.hide(WindowInsets.Type.systemBars());
            }
        }
        else
        {
        	deprecatedHideNavBar();
        }       
    }
    
    /**
     * Nests extras under EXTRAS with ACTION_PLAY. The bundle must be non-null, because onCreate
     * and onStart read it without a check.
     */
    static public void playVideo(Activity activity, Bundle extras) {
    	if(DEBUG){
    		Log.d(TAG, "playVideo()");
    	}
        Intent myIntent = new Intent(activity, CDVideoViewActivity.class);
        myIntent.setAction(ACTION_PLAY);
        myIntent.putExtra(EXTRAS, extras);
        activity.startActivity(myIntent);
    }
    
    /**
     * Besides storing the metadata, this turns ad mode on and sets the URL-or-file choice for the
     * next playback.
     */
    static public void setAdPlacementName(String adTypeString, String adString, String placementString, String deepLinkURL, String impressionURL, boolean isFromURL)
    {
    	if(DEBUG){
    		Log.d(TAG, "$$$ Setting Ad Name : " + adString + ", plaement Name : " + placementString + ", deeplink URL : " + deepLinkURL + ", impression URL : " + impressionURL);
    	}
    	mAdTypeName = adTypeString;
    	mAdName = adString;
    	mPlacementName = placementString;
    	mDeepLinkURL = deepLinkURL;
    	bUseNewCode = true;
    	bIsFromURL = isFromURL;
    	mImpressionURL = impressionURL;
    }
    
    /**
     * Idempotent: nulling the field makes a second call do nothing. It is called after prepare
     * (below API 26) and from onDestroy.
     */
    public void deprecatedDeleteDialog() {
        if ( progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	if(DEBUG){
    		Log.d(TAG, "onCreate()");
    	}
        super.onCreate(savedInstanceState);

        // The layout must provide R.id.videoview and, in ad mode, R.id.videolayout.
        setContentView(R.layout.video_activity);

        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // getActionBar returns null when the theme has no action bar.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        videoView = findViewById(R.id.videoview);
        // When the view is missing, onStart skips the whole player setup.
        if (videoView == null) {
        	if(DEBUG){
        		Log.e(TAG, "DID NOT find videoView");
        	}
        }
        
        // Restores the value that onSaveInstanceState stored under "Position".
        if (savedInstanceState != null) {
            mSavedPosition = savedInstanceState.getInt("Position",0);
        } else {
            mSavedPosition = 0;
        }
        
        Bundle extras = getIntent().getBundleExtra(EXTRAS);

        if (currentapiVersion >= Build.VERSION_CODES.O) {
            // Determinate bar at 0 of 100, posted on the "NOTIFICATION_CHANNEL_PROGRESS" channel.
            // setOngoing keeps the user from swiping it away before prepare cancels it.
            mProgressNotification = new NotificationCompat.Builder(this, "NOTIFICATION_CHANNEL_PROGRESS");
            mProgressNotification.setProgress(100, 0, false);
            mProgressNotification.setSmallIcon(R.mipmap.ic_silhouette);
            mProgressNotification.setColor(ContextCompat.getColor(getApplicationContext(), R.color.cd_notification_color));
            mProgressNotification.setContentTitle(extras.getString("progressTitle"));
            mProgressNotification.setContentText(extras.getString("progressLoadingMsg"));
            mProgressNotification.setOngoing(true);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(PROGRESS_NOTIFICATION_ID, mProgressNotification.build());
        } else {
            deprecatedCreateProgressDialog(extras.getString("progressTitle"), extras.getString("progressLoadingMsg"));
        }
        
        // reset flags
        mAdFinished = false;
        // These are instance fields, so each new activity starts with no result delivered.
        mAdStoppedUnknown = false;
    }

    @Override
    public void onPause() {
    	if(DEBUG){
    		Log.d(TAG, "onPause()");
    	}
        super.onPause();

        // Pausing before reading the position makes the saved value match where playback actually
        // stopped.
        videoView.pause();
                
        mSavedPosition = videoView.getCurrentPosition();
        if(DEBUG){
        	Log.d(TAG, "Position = " + mSavedPosition);
        }
    }

    @Override
    public void onResume() {
    	if(DEBUG){
    		Log.d(TAG, "onResume()");
    	}
        super.onResume();
        // Returns to the position captured by onPause or restored in onCreate. The reset means a
        // later start without an intervening pause falls back to startAt.
        videoView.seekTo(mSavedPosition);
        mSavedPosition = 0;
        
        // Once the ad has finished the bars are left alone; otherwise they are hidden again after
        // a 500 ms delay.
        if( !mAdFinished )
        	executeDelayed();
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
    	if(DEBUG){
    		Log.d(TAG, "onSaveInstanceState()");
    	}
        super.onSaveInstanceState(out);
        // Stores the value last captured by onPause, which onCreate reads back on recreation.
        out.putInt("Position",mSavedPosition);
    }

    @Override
    public void onStart() {
    	if(DEBUG){
    		Log.d(TAG, "onStart()");
    	}
        super.onStart();

        if (videoView != null) {
        	if(DEBUG){
        		Log.i(TAG, "Found videoView");
        	}

            // onStart runs on every start, including a return from the background, so the source,
            // controller, listeners and close button are all set up again each time.
            Intent intent = getIntent();
            String action = intent.getAction();
            Bundle extras = intent.getBundleExtra(EXTRAS);
            if (action.equals(ACTION_PLAY)) {
                String url = extras.getString("url");
                // Seconds to milliseconds: a startAt of 15 becomes 15000, and a missing key gives
                // 0.
                int startAt = extras.getInt("startAt", 0)*1000;

                // A nonzero saved position wins, so resuming at 42000 ignores startAt. A saved
                // position of exactly 0 cannot be told apart from none, so it falls back to
                // startAt.
                if (mSavedPosition != 0) startAt = mSavedPosition;

                if(DEBUG){
                	Log.i(TAG, "Playing video " + url + " at " + startAt + "ms");
                }
                
                if(  bIsFromURL ) {
                	videoView.setVideoPath(url);
                } else {
                    Uri uri = Uri.fromFile(new File(url));
                                        
                    videoView.setVideoURI(uri);
                }

                mediaController = new MediaController(this);
                mediaController.setAnchorView(videoView);
                
                if( bUseNewCode )
                {
                	// Ad mode shows no playback controls; the close button appears instead after
                	// completion.
                	mediaController.setVisibility( View.GONE );
                	
                	// Created hidden; the completion listener makes it visible.
                	mCrossButton = new ImageButton((Activity) videoView.getContext()); // your activity
        	        // The "xmark" mipmap is looked up by name at run time, and getIdentifier
        	        // returns 0 when no such resource exists.
        	        mCrossButton.setImageResource( getApplicationContext().getResources().getIdentifier("xmark", "mipmap",  getApplicationContext().getPackageName()));
        	        mCrossButton.setBackgroundColor(Color.TRANSPARENT);
        	        mCrossButton.setVisibility( View.GONE );
        	        
        	        FrameLayout videoLayout = findViewById(R.id.videolayout);
        	        // Fixed size of 140 by 280 pixels, added on top of the video inside the frame
        	        // layout.
        	        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(70 * 2, 70 * 4);
        	        videoLayout.addView(mCrossButton, params);
                }
                
                if (chapterStartTimes.size() > 0) {
                    // setPrevNextListeners takes the next handler first and the previous handler
                    // second.
                    mediaController.setPrevNextListeners(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int chapter = getCurrentChapter();
                            // Next needs a current chapter that is not the last. With starts 0,
                            // 60000 and 120000, position 70000 gives chapter 1 and seeks to
                            // 120000. Position 130000 is in the last chapter, so nothing happens.
                            if (chapter>=0 && chapter < chapterStartTimes.size() - 1) {
                                videoView.seekTo(chapterStartTimes.get(chapter+1));
                                Toast toast = Toast.makeText(CDVideoViewActivity.this, chapterTitles.get(chapter+1), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                                toast.show();
                            }
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int chapter = getCurrentChapter();
                            // Previous jumps to the start of the chapter before the current one,
                            // not to the current chapter's start. Position 70000 gives chapter 1
                            // and seeks to 0, while chapter 0 or -1 does nothing.
                            if (chapter >  0) {
                                videoView.seekTo(chapterStartTimes.get(chapter-1));
                                Toast toast = Toast.makeText(CDVideoViewActivity.this, chapterTitles.get(chapter-1), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                                toast.show();
                            }
                        }
                    });
                }
                videoView.setMediaController(mediaController);

                // A final copy lets the anonymous listener read the start position.
                final int videoStart = startAt;
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                    	if(DEBUG){
                    		Log.d(TAG, "onPrepared()");
                    	}
                    	
                    	// The impression request fires on each prepare when ad mode is on and a
                    	// non-empty URL is set. It runs on its own thread because Android forbids
                    	// network calls on the main thread.
                    	if( bUseNewCode == true && mImpressionURL != null && mImpressionURL.length() > 0 ) {
                    		new Thread(new Runnable() {
    							public void run() {                        				
	    		                    HttpURLConnection httpConn = null;
	    		                    try {
	    		                        URL url = new URL(mImpressionURL);
	    		                        URLConnection conn = url.openConnection();
	    		                        // The connection is wrapped for Firebase Performance
	    		                        // Monitoring, and the cast to HttpURLConnection expects an
	    		                        // http or https URL.
	    		                        httpConn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(conn);
	    		                        
	    		                        if(DEBUG){
	    		                        	// getResponseCode is what sends the request and waits
	    		                        	// for the status; the body is never read.
	    		                        	Log.d(TAG, "Response Code : " + httpConn.getResponseCode());
	    		                        }
	    		                        
	    		                        if(DEBUG){
	    		                        	Log.d(TAG,"Trying HttpURLConnection with url : " + mImpressionURL);
	    		                        }
	    		                    } catch ( MalformedURLException ex ) {
	    		                        ex.printStackTrace();
	    		                    } catch ( IOException ie ) {
	    		                        ie.printStackTrace();
	    		                    } finally {
	    		                        // Releases the connection whether or not the request
	    		                        // succeeded.
	    		                        if (httpConn != null) {
	    		                            httpConn.disconnect();
	    		                        }
	    		                    }
    		            	}
                    		}).start();
                    	}
                    	
                        // Removes the loading indicator using the same API check onCreate used to
                        // choose between notification and dialog.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if( mProgressNotification != null) {
                                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                notificationManager.cancel(PROGRESS_NOTIFICATION_ID);
                                mProgressNotification = null;
                            }
                        } else {
                            deprecatedDeleteDialog();
                        }
                        
                        if(DEBUG){
	                		Log.i(TAG, "@@@ width : " + videoView.getWidth() + ", height : " + videoView.getHeight());
	                	}
	                	// Orientation follows the view's laid-out size, not the video's. For
	                	// example, 1080 by 1920 (or a square) gives sensor portrait, and 1920 by
	                	// 1080 gives sensor landscape.
	                	if( videoView.getHeight() >= videoView.getWidth()) {
	                		if(DEBUG){
	                			Log.i(TAG, "setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);");
	                		}
	                		CDVideoViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	                	} else {
	                		if(DEBUG){
	                			Log.i(TAG, "setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);");
	                		}
	                		CDVideoViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	                	}
                        
                        // Duration is in milliseconds, as reported once the media is prepared.
                        duration = videoView.getDuration();
                        hasDuration = true;
                        if(DEBUG){
                        	Log.d(TAG, "Duration = " + duration + "ms Seeking to " + videoStart + "ms");
                        }
                        // The seek happens here because seeking before prepare has no media to act
                        // on.
                        videoView.seekTo(videoStart);
                        
                        if( bUseNewCode )
                        	hideNavBar();
                    }
                });
                
                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                    	if(DEBUG){
                    		Log.e(TAG, "$$$ VideoView.setOnErrorListener() is called. Video is onError = " + what + ", extra = " + extra);
                    	}
                    	// The view is hidden right away so a broken frame is not left on screen
                    	// while the activity finishes.
                    	videoView.setVisibility( View.GONE );
                    	// The player closes, so its ongoing loading notification goes with it.
                    	if( mProgressNotification != null) {
                    		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    		notificationManager.cancel(PROGRESS_NOTIFICATION_ID);
                    		mProgressNotification = null;
                    	}
                    	
          	        	// Deliver intent			
          	        	Bundle failedTypeStatus = new Bundle();
 		            	// This failure bundle carries the action code alone, while the failure
 		            	// from onStop also includes the ad names.
 		            	failedTypeStatus.putInt( "action", ANDROID_CD_ADS_ACTION_FAILED );
 		            	
 		            	CDAndroidNativeCalls.deliverBundle(CDAndroidNativeCalls.ANDROID_DELIVER_CD_ADS, failedTypeStatus);
                    	
                    	// The flag is set in the same callback, before onStop can run on the main
                    	// thread, so onStop sends nothing more. Returning true marks the error as
                    	// handled, so VideoView shows no error dialog and does not call the
                    	// completion listener.
                    	CDVideoViewActivity.this.finish();
                    	mAdStoppedUnknown = true;
                        
                        return true;
                    }
                });
                
                videoView.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {   
                    	// Outside ad mode, completion leaves the activity open on the last frame.
                    	if( bUseNewCode )
                    	{
                    		// Set before the button appears. From now on a tap closes the player,
                    		// and onStop reports the ad as finished.
                    		mAdFinished = true;
                    		
                    		mCrossButton.setVisibility( View.VISIBLE );
                    		
                    		// The listener is attached only at completion, so the button cannot
                    		// act before the video ends.
                    		mCrossButton.setOnClickListener(new View.OnClickListener() {
		                    	public void onClick(View v) {  
		                    		if(DEBUG){
		                    			Log.d(TAG, "$$$ Click the cross button $$$");
		                    		}

	                		    	// Return intent
		                    		Bundle status = new Bundle();
		                    		// Two deliveries in order, FINISHED and then REWARD, the same
		                    		// pair that the tap and onStop send.
		                    		status.putInt( "action", ANDROID_CD_ADS_ACTION_FINISHED );
		    		            	
		    		            	CDAndroidNativeCalls.deliverBundle(CDAndroidNativeCalls.ANDROID_DELIVER_CD_ADS, status);
		    		            	
	                    	        // Deliver intent			
	                    	        Bundle successTypeStatus = new Bundle();
	              		        	successTypeStatus.putInt( "action", ANDROID_CD_ADS_ACTION_REWARD );
	              		        	// The close button reports no deep link and no screen click,
	              		        	// and it sends no deeplinkURL.
	              		        	successTypeStatus.putBoolean("deepLink", false);
	              		        	successTypeStatus.putBoolean("screenClicked", false );
	              		        	successTypeStatus.putString("name", mAdName);
	              		        	successTypeStatus.putString("adTypeName", mAdTypeName);
	              		        	successTypeStatus.putString("placementName", mPlacementName);
	              		        	
	              		        	CDAndroidNativeCalls.deliverBundle(CDAndroidNativeCalls.ANDROID_DELIVER_CD_ADS, successTypeStatus);
		              		        	
	                		    	// Clearing mAdFinished and setting mAdStoppedUnknown makes the
	                		    	// onStop that follows finish() deliver nothing.
	                		    	CDVideoViewActivity.this.finish();
	                		    	mAdFinished = false;
	                		    	mAdStoppedUnknown = true;
	                        	}
	                        });
                    	}
                    }
                });
                
                // Returning true consumes every touch on the video, so VideoView's own touch
                // handling, which toggles the media controller, never runs.
                videoView.setOnTouchListener(new View.OnTouchListener(){
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                    	if( bUseNewCode )
                    	{
                    		// The first touch event of any kind closes the player. Because
                    		// mAdFinished is then false, the rest of that gesture does nothing.
                    		if( mAdFinished == true ) {
                    			if(DEBUG){
                    				Log.d(TAG, "$$$ Click any point in screen $$$");
                    			}
                    			
                    			// Return intent
	                    		Bundle status = new Bundle();
	                    		status.putInt( "action", ANDROID_CD_ADS_ACTION_FINISHED );
	    		            	
	    		            	CDAndroidNativeCalls.deliverBundle(CDAndroidNativeCalls.ANDROID_DELIVER_CD_ADS, status);
                    			
                    	        // Deliver intent			
                    	        Bundle typeStatus = new Bundle();
                    	        typeStatus.putInt( "action", ANDROID_CD_ADS_ACTION_REWARD );
                    	        // A tap reports a screen click and a deep link whenever a deep
                    	        // link URL was set, and it passes that URL on.
                    	        typeStatus.putBoolean("deepLink", (mDeepLinkURL != null) );
                    	        typeStatus.putBoolean("screenClicked", true );
                    	        typeStatus.putString("name", mAdName);
                    	        typeStatus.putString("adTypeName", mAdTypeName);
                    	        typeStatus.putString("placementName", mPlacementName);
                    	        typeStatus.putString("deeplinkURL", mDeepLinkURL);
                    	        
                    	        CDAndroidNativeCalls.deliverBundle(CDAndroidNativeCalls.ANDROID_DELIVER_CD_ADS, typeStatus);
                    	        
                    	        CDVideoViewActivity.this.finish();
                    	        
                    	        mAdFinished = false;
                    	        mAdStoppedUnknown = true;
                    		} 	
                    	}
                        return true;
                    }
                });
                
                // Called before prepare; VideoView starts playing as soon as the media is ready.
                videoView.start();
            }
        } else {
        	if(DEBUG){
        		Log.e(TAG, "DID NOT find videoView");
        	}
        }
    }
    
    @Override 
    public void onStop() {
		super.onStop();
		if(DEBUG){
			Log.d(TAG, "onStop()");
		}
		
		// A deep link is reported whenever a URL was set, whether or not it is used.
		boolean isDeepLink = (mDeepLinkURL != null) ? true : false;
		
		// Runs when nothing has been delivered yet. Leaving by Home or Back before the end sends
		// FAILED, and leaving after completion without a tap sends FINISHED and REWARD. Either way
		// the activity finishes, so going to the background ends the player.
		if( mAdStoppedUnknown == false )
		{
			if( mAdFinished == false ) {				
			    // Deliver intent			
		        Bundle typeStatus = new Bundle();
		        // Unlike the error path, this failure carries the deep link flag and the ad names.
		        typeStatus.putInt( "action", ANDROID_CD_ADS_ACTION_FAILED );
		        typeStatus.putBoolean("deepLink", isDeepLink );		        
				typeStatus.putString("name", mAdName);
				typeStatus.putString("adTypeName", mAdTypeName);
				typeStatus.putString("placementName", mPlacementName);
		            	        
		        CDAndroidNativeCalls.deliverBundle(CDAndroidNativeCalls.ANDROID_DELIVER_CD_ADS, typeStatus);
		    	CDVideoViewActivity.this.finish();
		    	
			} else if( mAdFinished ) {
				// Return intent
	    		Bundle status = new Bundle();
	    		status.putInt( "action", ANDROID_CD_ADS_ACTION_FINISHED );
            	
            	CDAndroidNativeCalls.deliverBundle(CDAndroidNativeCalls.ANDROID_DELIVER_CD_ADS, status);
            	
		        // Deliver intent			
		        Bundle typeStatus = new Bundle();
		        typeStatus.putInt( "action", ANDROID_CD_ADS_ACTION_REWARD );
		        typeStatus.putBoolean("deepLink", isDeepLink );		        
				typeStatus.putString("name", mAdName);
				typeStatus.putString("adTypeName", mAdTypeName);
				typeStatus.putString("placementName", mPlacementName);
	            typeStatus.putString("deeplinkURL", mDeepLinkURL);
		            	
		        CDAndroidNativeCalls.deliverBundle(CDAndroidNativeCalls.ANDROID_DELIVER_CD_ADS, typeStatus);
	    		
				CDVideoViewActivity.this.finish();
			
				// Reset so that a later onStop on this instance would take the FAILED branch
				// rather than repeat the reward.
				mAdFinished = false;
			}
		}
    }

    @Override
    public void onDestroy() {
        // A player that closes before the media is prepared takes its loading indicator with it.
        if( mProgressNotification != null) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(PROGRESS_NOTIFICATION_ID);
            mProgressNotification = null;
        }
        // Does nothing when the dialog was already dismissed or never shown, as on API 26 and
        // above.
        deprecatedDeleteDialog();
        super.onDestroy();
    }
}
