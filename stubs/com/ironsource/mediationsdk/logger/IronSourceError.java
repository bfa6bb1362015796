// Stand-in for ironSource 7.x's error report (the SDK is not served).
package com.ironsource.mediationsdk.logger;

/**
 * No error code or message here, unlike ironSource's, which carries both.
 */
public class IronSourceError {
}
