// Stand-in for Tapjoy 12.x's request error (the SDK is not served).
package com.tapjoy;

public class TJError {
	public int code;
	public String message;
}
