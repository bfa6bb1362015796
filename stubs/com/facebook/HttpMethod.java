// Stand-in for the Facebook SDK's graph request verbs (the Facebook service is not rebuilt here).
package com.facebook;

public enum HttpMethod {
	GET, POST, DELETE
}
