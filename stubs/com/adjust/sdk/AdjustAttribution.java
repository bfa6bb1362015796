// Stand-in for Adjust's attribution (Adjust 4.x is not served): where the install came from.
package com.adjust.sdk;

public class AdjustAttribution {
	public String trackerToken;
	public String trackerName;
	public String network;
	public String campaign;
	public String adgroup;
	public String creative;
	public String clickLabel;
	public String adid;
}
