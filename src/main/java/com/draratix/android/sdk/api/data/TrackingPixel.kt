package com.draratix.android.sdk.api.data

/**
 * Data class to represent a tracking pixel.
 *
 * @param name Name of the tracking pixel.
 * @param url Url to call.
 * @param offset Optional offset of when this pixel should be tracked.
 */
data class TrackingPixel @JvmOverloads constructor(
    val name: String,
    val url: String,
    val offset: Int? = null
)
