// Stand-in for Adjust's event (Adjust 4.x is not served).
package com.adjust.sdk;

public class AdjustEvent {
	final String eventToken;
	Double revenue;
	String currency;

	public AdjustEvent(String eventToken) {
		this.eventToken = eventToken;
	}

	public void setRevenue(double revenue, String currency) {
		this.revenue = revenue;
		this.currency = currency;
	}

	@Override
	public String toString() {
		return eventToken + (revenue == null ? "" : " " + revenue + " " + currency);
	}
}
