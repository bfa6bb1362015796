/*
 * Locates and, when needed, downloads a fixed set of Play asset packs named asset_pack_ff0 upward,
 * and reports their state to a caller that polls. onCreate must run first: it keeps the activity
 * and creates the shared AabInfo record. assetPackInit then queries each pack, and its callbacks
 * record per-pack status, paths and errors in that record under its monitor. Repeated
 * assetPackTick calls read the record, start one batched fetch with a state listener when packs
 * are missing, and report INITING, FETCHING, FINISHED or FAIL. getAssetPackPaths,
 * getAssetPackProgress and getErrorNumber read the same record.
 */
package com.dorralio.nbasupercard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.RuntimeExecutionException;
import com.google.android.play.core.tasks.Task;
import com.google.android.play.core.tasks.TaskExecutors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CDGooglePlayAssetDeliveryGlue {

    static final private String TAG = "CDGooglePlayAssetDeliveryGlue";
    static final private boolean DEBUG = false;

    private Activity mActivity;

    // Error codes
    public static final int PAD_ERROR_NONE = 0;
    /**
     * Failure codes kept in AabInfo.m_error and returned by getErrorNumber. Every place that
     * writes one also increments m_Exception. A later failure overwrites the code while the count
     * only grows, and any recorded code makes the next assetPackTick return PAD_STATE_FAIL.
     */
    public static final int PAD_ERROR_INIT_COMP_EXCEPTION = 1;
    public static final int PAD_ERROR_FAIL_GET_PATH = 2;
    public static final int PAD_ERROR_FETCH_FAIL_GET_INDEX = 3;
    public static final int PAD_ERROR_FETCH_FAIL = 4;
    public static final int PAD_ERROR_FETCH_CANCEL = 5;
    public static final int PAD_ERROR_WAIT_FOR_WIFI_DENIED = 6;

    // States
    public static final int PAD_STATE_INITING = 0;
    /**
     * Values returned by assetPackTick. m_state itself only ever holds INITING, FETCHING or
     * FINISHED; FAIL is reported by the return value alone and never stored.
     */
    public static final int PAD_STATE_FETCHING = 1;
    public static final int PAD_STATE_FINISHED = 2;
    public static final int PAD_STATE_FAIL = 3;

    // Major status
    public static final int PAD_PACK_STATUS_FAIL = -1;
    /**
     * These are pack status values.
     */
    public static final int PAD_PACK_STATUS_WAIT = 0;
    public static final int PAD_PACK_STATUS_SUCCESS = 1;
    
    // Misc
    private Boolean m_bWaitForWifiConfirmationShown = false;
    /**
     * Number of packs handled, set by assetPackInit. It bounds every loop over m_packInfo, so it
     * must match that array's length.
     */
    private int m_numPacks = 0;
    /**
     * Set from assetPackInit's noFetch. When true, missing packs make assetPackTick fail instead
     * of starting a download.
     */
    private Boolean m_bNoFetch = false;
    /**
     * The listener registered by the latest fetch, kept so that a later fetch or the finishing
     * tick can unregister it.
     */
    private AssetPackStateUpdateListener m_listener = null;


    /**
     * Per-pack record, indexed by pack number. name is fixed at init, path is set only once the
     * pack's location is resolved, and the byte counts come from download progress updates.
     */
    public class AabPackInfo
    {
        public String name = null;
        public String path = null;
        /**
         * Starts at PAD_PACK_STATUS_WAIT. During init, a pack whose state query has not answered
         * yet counts as waiting; during a fetch, WAIT marks a pack that is still pending.
         */
        public int status = 0;
        public long totalBytes = 0;
        public long downloadedBytes = 0;

        private AabPackInfo() {}
    }

    /**
     * Shared download record. Its fields are read and written under its monitor by both the Play
     * callbacks and the polling methods.
     */
    public class AabInfo
    {
        public int m_state = 0;
        public int m_error = 0;
        public String m_errorMessage = null;

        public AabPackInfo[] m_packInfo = null;

        /**
         * Count of failures recorded so far. assetPackTick treats any value above zero as fatal
         * before it looks at pack statuses.
         */
        public int m_Exception = 0;

        private AabInfo() {}
    }


    /**
     * Called once a pack reports status 4, which the listener logs as COMPLETED, either from the
     * init query or from the fetch listener. It resolves the pack's location and stores a file
     * path built from it, or marks the pack failed when no location comes back.
     */
    private void processAssetPackComplete( final AssetPackManager assetPackManager, AssetPackState assetPackState, int pack )
    {
        int errorCode = assetPackState.errorCode();
        String name = assetPackState.name();
        int status = assetPackState.status();
        Log.d(TAG, "aab errorCode: " + errorCode );
        Log.d(TAG, "aab name: " + name);
        Log.d(TAG, "aab status: " + status);


        int errorWhat = PAD_ERROR_NONE;

        // Fetch the AssetPack package location.
        AssetPackLocation assetPackLocation = assetPackManager.getPackLocation( name );
        // With no location there is no path to give, so the pack is marked failed and counted as
        // an exception, which makes the next tick fail.
        if ( assetPackLocation == null )
        {

            Log.d(TAG, "processAssetPackComplete::: onComplete FAILED to get path: " + name );
            errorWhat = PAD_ERROR_FAIL_GET_PATH;
            synchronized( m_info )
            {
                m_info.m_packInfo[pack].status = PAD_PACK_STATUS_FAIL;
                m_info.m_Exception++;
                m_info.m_error = errorWhat;
            }
        }
        else
        {
            // The file name carries the pack index, so pack 2 gives assetsPath followed by
            // /cddata/AndroidDataFF2.car.png.
            String assetsPath = assetPackLocation.assetsPath() + "/cddata/AndroidDataFF" + pack + ".car.png";
            Log.i(TAG, "processAssetPackComplete Got Path : " + assetsPath);
            synchronized( m_info )
            {
                m_info.m_packInfo[pack].path = assetsPath;
                m_info.m_packInfo[pack].status = PAD_PACK_STATUS_SUCCESS;
            }
        }
    }


    /**
     * Linear search of the names set in assetPackInit. It returns -1 for a name not among the
     * first m_numPacks entries, and callers treat that as an unknown pack.
     */
    private int getPackIndex(String name)
    {
        for ( int pack = 0; pack < m_numPacks; pack++ )
        {
            if ( m_info.m_packInfo[pack].name.equals(name) )
            {
                return pack;
            }
        }

        Log.i(TAG, "ERROR: getPackIndex FAILED: " + name );
        return -1;
    }


    /**
     * Requests a download of the given pack names and installs a listener that turns Play state
     * updates into changes on m_info. It is called only from assetPackTick, once init has found
     * missing packs.
     */
    private void fetchAssetPacks(List<String> assetPackNamesff)
    {
        Log.i(TAG, "fetchAssetPacks" );
        for ( String name : assetPackNamesff  )
        {
            Log.i(TAG, "fetchAssetPacks  Pack Name: " + name );
        }

        Activity activity = mActivity;
        Context applicationContext = activity.getApplicationContext();

        AssetPackStateUpdateListener listener;
        final AssetPackManager assetPackManager = AssetPackManagerFactory.getInstance(applicationContext);

        // Request to download this AssetPack package.
        assetPackManager.fetch( assetPackNamesff );


        // The status numbers handled below are the ones named in each case's log text.
        listener = new AssetPackStateUpdateListener() {
            @Override
            public void onStateUpdate(AssetPackState assetPackState) {
                // Checks the AssetPack status and records its progress.
                switch (assetPackState.status()) {
                    // A cancel is counted as a failure for the whole set; the pack's own status is
                    // left at WAIT.
                    case 6:{
                        Log.i(TAG, "fetchAssetPacks:onStateUpdate::    CANCELED" );

                        synchronized( m_info )
                        {
                            m_info.m_Exception++;
                            m_info.m_error = PAD_ERROR_FETCH_CANCEL;
                        }

                        break;
                    }
                    case 4:{
                        Log.i(TAG, "fetchAssetPacks:  COMPLETED" );

                        String name = assetPackState.name();
                        // Maps the reported name back to its slot. A name outside the requested
                        // set is recorded as PAD_ERROR_FETCH_FAIL_GET_INDEX.
                        int pack = getPackIndex( name );
                        if ( pack >= 0 )
                        {
                            processAssetPackComplete( assetPackManager, assetPackState, pack );

                        }
                        else
                        {
                            Log.d(TAG, "fetchAssetPacks:onStateUpdate::: onComplete FAILED to get index: " + name );

                            synchronized( m_info )
                            {
                                m_info.m_Exception++;
                                m_info.m_error = PAD_ERROR_FETCH_FAIL_GET_INDEX;
                            }


                        }


                        break;
                    }
                    // Statuses 1 and 2 carry byte counts, which are stored per pack for
                    // getAssetPackProgress. For example, 30 of 120 bytes gives 25 percent when
                    // this is the only pack reporting.
                    case 1:
                    case 2: {
                        long totalBytes = assetPackState.totalBytesToDownload();
                        long downloadedBytes = assetPackState.bytesDownloaded();
                        String name = assetPackState.name();
                        synchronized( m_info )
                        {
                            int pack = getPackIndex( name );
                            if ( pack >= 0 )
                            {
                                m_info.m_packInfo[pack].totalBytes = totalBytes;
                                m_info.m_packInfo[pack].downloadedBytes = downloadedBytes;
                            }
                        }

                        break;
                    }
                    // The Play error code is only logged; the caller sees PAD_ERROR_FETCH_FAIL
                    // through getErrorNumber.
                    case 5:{
                        Log.i(TAG, "fetchAssetPacks:onStateUpdate::     FAILED" );
                        Log.e(TAG, "Error: " + assetPackState.errorCode());

                        synchronized( m_info )
                        {
                            m_info.m_Exception++;
                            m_info.m_error = PAD_ERROR_FETCH_FAIL;
                        }


                        break;
                    }
                    // Only logged. The pack stays at WAIT, so the tick keeps returning FETCHING.
                    case 8:{
                        Log.i(TAG, "fetchAssetPacks:onStateUpdate::     NOT_INSTALLED" );

                        break;
                    }
                    case 7: {

                        Log.i(TAG, "fetchAssetPacks:onStateUpdate::     WAITING_FOR_WIFI" );
                        // The dialog is shown at most once per assetPackInit. A denial counts as an
                        // exception, so the next tick fails with PAD_ERROR_WAIT_FOR_WIFI_DENIED.
                        if ( !m_bWaitForWifiConfirmationShown )
                        {
                            // Displays the Wi-Fi confirmation dialog.
                            Task<Integer> setConfirmationDialog = assetPackManager.showCellularDataConfirmation(activity);

                            // Checks if the user accepted to download the asset pack package
                            // over a cellular network.
                            setConfirmationDialog.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new OnSuccessListener<Integer>() {
                                @Override
                                public void onSuccess(Integer resultCode) {
                                    // Only RESULT_CANCELED is recorded as a failure; RESULT_OK and
                                    // any other code leave m_info unchanged.
                                    if (resultCode == Activity.RESULT_OK) {
                                        Log.d(TAG,"fetchAssetPacks: WAITING_FOR_WIFI:  Confirmation dialog has been accepted.");
                                    } else if (resultCode == Activity.RESULT_CANCELED) {
                                        Log.d(TAG,"fetchAssetPacks: WAITING_FOR_WIFI:  Confirmation dialog has been denied by the user.");
                                        synchronized( m_info )
                                        {
                                            m_info.m_Exception++;
                                            m_info.m_error = PAD_ERROR_WAIT_FOR_WIFI_DENIED;
                                        }
                                    }
                                }
                            });
                            // Set as soon as the dialog is requested, not when it answers, so
                            // further WAITING_FOR_WIFI updates while it is open do not request it
                            // again.
                            m_bWaitForWifiConfirmationShown = true;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };


        // Sets the listener for updating state of the asset pack download. It replaces an earlier
        // fetch's listener, and assetPackTick removes it once every pack is in.
        if ( m_listener != null )
        {
            assetPackManager.unregisterListener(m_listener);
        }
        m_listener = listener;
        assetPackManager.registerListener(listener);
    }

    /**
     * Checks whether the asset packs are already installed.
     *
     * @param numPacks number of asset packs
     * @param noFetch greater than zero to skip fetching missing packs
     */


    public void assetPackInit( int numPacks, int noFetch )
    {
        // Per-call settings are reset so a repeated init starts fresh, and clearing the dialog
        // flag lets the Wi-Fi dialog appear again.
        m_numPacks = numPacks;
        m_bNoFetch = noFetch > 0;
        m_bWaitForWifiConfirmationShown = false;

        Log.d(TAG, "assetPackInit: numPacks = " + numPacks );

        // The new record replaces the one from onCreate or an earlier init. This clears the state,
        // the error and the exception count, and every pack starts at WAIT with no path.
        m_info = new AabInfo();
        m_info.m_packInfo = new AabPackInfo[numPacks];

        Context applicationContext = mActivity.getApplicationContext();
        final AssetPackManager assetPackManager = AssetPackManagerFactory.getInstance(applicationContext);


        // Names follow asset_pack_ff plus the index, e.g. asset_pack_ff0 and asset_pack_ff1 for
        // two packs; getPackIndex matches against these.
        for ( int pack = 0; pack < numPacks; pack++ )
        {
            m_info.m_packInfo[pack] = new AabPackInfo();
            m_info.m_packInfo[pack].name = "asset_pack_ff" + pack;

        }

        // Each pack gets its own state query. Its callback either sets the pack's slot, to SUCCESS
        // through processAssetPackComplete or to FAIL, or records an exception. Until then the
        // slot stays WAIT, so assetPackTick reports INITING.
        for ( int pack = 0; pack < numPacks; pack++ )
        {
            final String  assetPackNameff = m_info.m_packInfo[pack].name;
            final int packIndex = pack;
            assetPackManager.getPackStates(Collections.singletonList(assetPackNameff)).addOnCompleteListener(new OnCompleteListener<AssetPackStates>() {
                @Override
                public void onComplete(Task<AssetPackStates> task) {

                    Log.d(TAG, "assetPackInit: onComplete CB" );
                    try {
                        // If the asset pack state is "completed", then the asset pack is already installed.
                        AssetPackState assetPackState = task.getResult().packStates().get(assetPackNameff);

                        assetPackState.bytesDownloaded();
                        assetPackState.errorCode();
                        String name = assetPackState.name();
                        int status = assetPackState.status();
                        assetPackState.totalBytesToDownload();
                        assetPackState.transferProgressPercentage();

                        Log.d(TAG, "assetPackInit: onComplete name: " + name );

                        // Status 4 is the completed state. Any other status marks the slot FAIL,
                        // and assetPackTick later picks those slots for fetching.
                        if ( status == 4 ) {

                            Log.d(TAG, "assetPackInit: onComplete Is COMPLETED: " + name );
                            processAssetPackComplete( assetPackManager, assetPackState, packIndex );

                        } else {
                            synchronized( m_info )
                            {
                                m_info.m_packInfo[packIndex].status = PAD_PACK_STATUS_FAIL;
                            }

                            Log.i(TAG, "assetPackInit: onComplete, File not present, must fetch" );

                        }
                    } catch(RuntimeExecutionException e) {
                        // If the asset pack is not downloaded, an exception is thrown.

                        Log.d(TAG, "assetPackInit: caught RuntimeExecutionException. We will attempt Fetch");
                        Log.d("MainActivity", e.getMessage());

                        // A failed query sets no pack status but counts as an exception, so the
                        // next tick returns PAD_STATE_FAIL.
                        synchronized( m_info )
                        {
                            m_info.m_Exception++;
                            m_info.m_error = PAD_ERROR_INIT_COMP_EXCEPTION;
                        }


                    }
                }
            });
        }
    }

    /**
     * Called repeatedly by the owner to advance and report loading. It checks the exception count
     * first. In the INITING state it then waits for every init query, fails when fetching is
     * disabled, starts a fetch for the packs marked FAIL, or reports FINISHED. Once fetching, it
     * waits for all packs to reach SUCCESS.
     */
    public int assetPackTick()
    {
        AabInfo afd;
        // Now Tick the processing
        int stateCurrent;
        int hadException;
        // State and exception count are read together under the lock, so the checks below use one
        // consistent pair.
        synchronized( m_info )
        {
            afd = m_info;
            stateCurrent = afd.m_state;
            hadException = afd.m_Exception;
        }




        // Any recorded failure wins over every other state, including a finished one.
        if ( hadException > 0 )
        {
            Log.d(TAG, "assetPackTick Triggering error:" );

            return PAD_STATE_FAIL;
        }

        if ( stateCurrent == PAD_STATE_INITING )
        {
            // Check if all data is here.  If not, start the fetch
            ArrayList<String> stringsToFetch = new ArrayList<String>();
            // Example with three packs at SUCCESS, FAIL and WAIT: one is waiting, so INITING is
            // returned and nothing is fetched until the third query answers.
            int numMissing = 0;
            int numWaitingOnInit = 0;
            synchronized( m_info )
            {
                for ( int pack = 0; pack < m_numPacks; pack++ )
                {
                    if ( m_info.m_packInfo[pack].status == PAD_PACK_STATUS_FAIL )
                    {
                        stringsToFetch.add(  m_info.m_packInfo[pack].name  );
                        numMissing++;
                    }

                    if ( m_info.m_packInfo[pack].status == PAD_PACK_STATUS_WAIT )
                    {
                        numWaitingOnInit++;
                    }
                }
            }

            if ( numWaitingOnInit > 0 )
            {
                Log.d(TAG, "assetPackTick: Waiting on Init" );
                return PAD_STATE_INITING;
            }

            if ( numMissing > 0 )
            {
                // m_state stays INITING here, so later ticks return FAIL again.
                if ( m_bNoFetch )
                {
                    Log.d(TAG, "assetPackTick: Done with init, honoring NoFetch flag. Not fetching" );
                    return PAD_STATE_FAIL;
                }
                else
                {
                    Log.d(TAG, "assetPackTick: Done with init, Must Fetch Data" );


                    // Failed slots go back to WAIT before the fetch, so the download branch counts
                    // them as pending until processAssetPackComplete resolves them.
                    synchronized( m_info )
                    {
                        // Set all the statuses to fetching
                        for ( int pack = 0; pack < m_numPacks; pack++ )
                        {
                            if ( m_info.m_packInfo[pack].status == PAD_PACK_STATUS_FAIL )
                            {
                                m_info.m_packInfo[pack].status = PAD_PACK_STATUS_WAIT;
                            }
                        }

                        m_info.m_state = PAD_STATE_FETCHING;
                    }

                    fetchAssetPacks( stringsToFetch );
                    return PAD_STATE_FETCHING;
                }

            }
            else
            {
                // m_state is not changed, so each later tick repeats this check and returns
                // FINISHED again.
                Log.d(TAG, "assetPackTick: All assets are present. No Fetch required" );
                return PAD_STATE_FINISHED;
            }

        }
        else
        {

            // Reached in FETCHING or FINISHED. Only processAssetPackComplete moves a slot off
            // WAIT, so this branch waits for every fetched pack to be resolved.
            int numError = 0;
            int numWaitingOnDownload = 0;
            synchronized( afd )
            {
                for ( int pack = 0; pack < m_numPacks; pack++ )
                {
                    if ( m_info.m_packInfo[pack].status == PAD_PACK_STATUS_FAIL )
                    {
                        numError++;
                    }

                    if ( m_info.m_packInfo[pack].status == PAD_PACK_STATUS_WAIT )
                    {
                        numWaitingOnDownload++;
                    }
                }
            }


            if ( numError > 0 )
            {
                Log.d(TAG, "assetPackTick: Downloading Error" );
                return PAD_STATE_FAIL;
            }

            if ( numWaitingOnDownload > 0 )
            {
                return PAD_STATE_FETCHING;
            }
            else
            {
                Log.d(TAG, "assetPackTick: Done with Download Download" );

                // With every pack at SUCCESS the listener is unregistered. Because m_state is now
                // FINISHED, later ticks come back to this branch and return FINISHED again.
                synchronized( m_info )
                {
                    m_info.m_state = PAD_STATE_FINISHED;
                }
                AssetPackManagerFactory.getInstance(mActivity.getApplicationContext()).unregisterListener(m_listener);

                return PAD_STATE_FINISHED;
            }

        }

    }

    /**
     * Joins every pack path in index order, so two packs give path0,path1. If any pack has no path
     * yet, the result is an empty string. Once assetPackTick has returned FINISHED, every path is
     * set.
     */
    public String getAssetPackPaths()
    {
        String paths = new String("");
        synchronized( m_info )
        {
            Log.d(TAG, "getAssetPackPaths:: state:  " + m_info.m_state );

            for ( int i = 0; i < m_numPacks; i++ )
            {
                if ( m_info.m_packInfo[i].path == null )
                {
                    Log.d(TAG, "getAssetPackPaths:::  Error getting path:  " );
                    return new String("");
                }

                if ( i > 0 )
                {
                    paths += ",";
                }

                paths += m_info.m_packInfo[i].path;
            }

            return paths;

        }
    }

    /**
     * Percentage of bytes downloaded across all packs, truncated: 50 of 200 bytes gives 25. Packs
     * found at init keep zero counts, so only fetched packs count, and it returns 0 until some
     * bytes are reported.
     */
    public int getAssetPackProgress()
    {


        synchronized( m_info )
        {
            long total = 0;
            long downloaded = 0;
            for ( int i = 0; i < m_numPacks; i++ )
            {
                total += m_info.m_packInfo[i].totalBytes;
                downloaded += m_info.m_packInfo[i].downloadedBytes;
            }

            if ( downloaded > 0 )
            {
                double donePercent = (100.0 * downloaded) / total;
                return (int)donePercent;
            }
            return 0;
        }
    }

    /**
     * Returns the latest failure code written, or PAD_ERROR_NONE if none has been written.
     */
    public int getErrorNumber()
    {
        synchronized( m_info )
        {
            return m_info.m_error;
        }
    }

    /**
     * Created in onCreate and replaced by assetPackInit. The methods that lock on it need it
     * non-null, so onCreate must run before any of them.
     */
    private AabInfo m_info;

    /**
     * Keeps the activity, whose application context supplies the AssetPackManager and which hosts
     * the Wi-Fi dialog, and creates an empty record.
     */
    public void onCreate( Activity activity, Bundle savedInstanceState )
    {
        mActivity = activity;

        m_info = new AabInfo();

    }

}
