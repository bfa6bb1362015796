// Stand-in for Firebase Performance's URL connection hook (firebase-perf is not served):
// it measures nothing and hands back the connection it is given.
package com.google.firebase.perf.network;

import java.io.IOException;

public class FirebasePerfUrlConnection {
	public static Object instrument(Object connection) throws IOException {
		return connection;
	}
}
