// Stand-in for the Facebook SDK's graph request (the Facebook graph is not reached here): a GET of
// the signed-in user ("me" or the token's user id) answers from the local profile, the token's user
// id; any other path or verb answers with a graph error.
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

public class GraphRequest {
	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	private final AccessToken accessToken;
	private final String graphPath;
	private final HttpMethod httpMethod;

	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.httpMethod = httpMethod;
	}

	public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
		// The callback is dropped, and so are parameters in the constructor; the SDK sends
		// parameters and runs the callback on completion.
		return new GraphRequest(accessToken, graphPath, null, null);
	}

	public GraphResponse executeAndWait() {
		String path = graphPath.replaceFirst("^/", "").replaceFirst("\\?.*", "");
		boolean get = httpMethod == null || httpMethod == HttpMethod.GET;
		if (get && accessToken != null && (path.equals("me") || path.equals(accessToken.getUserId()))) {
			return new GraphResponse("{\"id\":" + JSONObject.quote(accessToken.getUserId()) + "}", null);
		}
		return new GraphResponse(null, new FacebookRequestError("Unsupported " + (get ? "GET" : httpMethod) + " request: /" + path));
	}
}
