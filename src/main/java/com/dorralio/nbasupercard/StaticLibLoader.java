/*
 * Decides once, when the class is first initialized, whether the device can run the "nbasupercard"
 * native library, and loads it only if so. Support is assumed when any supported ABI is arm64-v8a,
 * x86 or x86_64. Failing that, /proc/cpuinfo is scanned for a "neon" feature or a CPU architecture
 * of 8. The outcome is left in mHasNEON, and the load result in mLibrariesLoaded, which stays
 * unset when loading is skipped.
 */
package com.dorralio.nbasupercard;

import android.os.Build;
import android.util.Log;

import java.io.File;
import java.util.Scanner;

// NEON detection, so that non-NEON devices skip loading the native library.
public class StaticLibLoader extends LifeCycleEvents {
	private static final String TAG = StaticLibLoader.class.getSimpleName();
	private static final boolean DEBUG = true;

	static {
		// 1.) Check the list of supported ABI types for this system
		//
		// 2.) If not found there, check the processor info for the NEON feature.
		//		If the processor info fails to parse then assume no NEON.
		//
		// 3.) Load native lib
		//
		
		//
		// 1.)
		if (DEBUG) Log.d(TAG, "SUPPORTED_ABIS:");
		String[] ABIs = Build.SUPPORTED_ABIS;
		for (String abi : ABIs) {
			if (DEBUG) Log.d(TAG, " '" + abi + "'");
			// The comparison trims and ignores case, and any one matching entry is enough. Later
			// entries cannot clear the flag.
			if (abi.trim().compareToIgnoreCase("arm64-v8a") == 0 || abi.trim().compareToIgnoreCase("x86") == 0 || abi.trim().compareToIgnoreCase("x86_64") == 0) {
				mHasNEON = true;
			}
		}
		
		if (!mHasNEON) {
			try {
				Scanner sc = null;
				
				// 2.)
				sc = new Scanner(new File("/proc/cpuinfo"));
				while (sc.hasNextLine()) {
					String line = sc.nextLine();
					// A line such as "Features : half neon" splits into a key and a value. Lines
					// without ": " produce a single part and are skipped.
					String[] strParts = line.split(": ");
	
					if (strParts.length > 1) {
						if (strParts[0].trim().compareToIgnoreCase("Features") == 0) {
							if (DEBUG) Log.d(TAG, "Features: " + strParts[1].trim());
							String[] features = strParts[1].split(" ");
							for (String feature : features) {
								if (DEBUG) Log.d(TAG, " '" + feature + "'");
								if (feature.trim().compareToIgnoreCase("neon") == 0) {
									mHasNEON = true;
								}
							}
						}
						else if (strParts[0].trim().compareToIgnoreCase("CPU architecture") == 0) {
							if (DEBUG) Log.d(TAG, "Architecture: " + strParts[1].trim());
							// Only the exact trimmed value "8" counts, so "8.1" or "7" do not.
							if (strParts[1].trim().compareTo("8") == 0) {
								mHasNEON = true;
							}
						}
					}
				}
				sc.close();
			} catch (Exception e) {
				// Any failure, such as an unreadable file, is logged and leaves mHasNEON false, so
				// the library is not loaded.
				Log.e(TAG, Log.getStackTraceString(e));
			}
		}

		// Only load the native library if NEON (or ARM64/x86) is available.
		if (!mHasNEON) {
			Log.e(TAG, "Device doesn't have NEON!");
		} else {

		// 3.) Load the main native library
		try 
		{
			String strMessage = "Just before System.loadLibrary(\"nbasupercard\");";
			Log.d(TAG, strMessage);
			
			strMessage = "PRE::: Library load!";
			Log.d(TAG, strMessage);
			// Only UnsatisfiedLinkError is caught here, and it marks the libraries as not loaded.
			System.loadLibrary("nbasupercard");
			strMessage = "Library loaded fine!";
			mLibrariesLoaded = true;
			Log.d(TAG, strMessage);
		}
		catch (UnsatisfiedLinkError e)
		{
			Log.e(TAG, "Error: " + e.toString());
			Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(e));
			mLibrariesLoaded = false;
		}
		}
	}

	/**
	 * Applies the same three-ABI test to the older CPU_ABI and CPU_ABI2 fields, without the
	 * /proc/cpuinfo fallback.
	 */
	@SuppressWarnings("unused")
	private static boolean deprecatedHasNEON() {
		Log.d(TAG, "Build.CPU_ABI: " + Build.CPU_ABI);
		Log.d(TAG, "Build.CPU_ABI2: " + Build.CPU_ABI2);
		return ((Build.CPU_ABI.compareToIgnoreCase("arm64-v8a") == 0) ||
				(Build.CPU_ABI2.compareToIgnoreCase("arm64-v8a") == 0) ||
				(Build.CPU_ABI.compareToIgnoreCase("x86") == 0) ||
				(Build.CPU_ABI2.compareToIgnoreCase("x86") == 0) ||
				(Build.CPU_ABI.compareToIgnoreCase("x86_64") == 0) ||
				(Build.CPU_ABI2.compareToIgnoreCase("x86_64") == 0));
	}
}
