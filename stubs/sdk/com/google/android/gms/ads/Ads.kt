// Stand-in for the Google Mobile Ads SDK (not served here): only the classes and members the app
// calls. No ad server is reached: every request answers "no fill" through the listener.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.gms.ads.admanager.AdManagerAdRequest

open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(p0: LoadAdError) {}
}

class LoadAdError(val code: Int, val message: String, val domain: String)

class AdSize(val width: Int, val height: Int)

class RequestConfiguration private constructor(val testDeviceIds: List<String>) {
    class Builder {
        private var ids: List<String> = emptyList()
        fun setTestDeviceIds(ids: List<String>) = apply { this.ids = ids }
        fun build() = RequestConfiguration(ids)
    }
}

object MobileAds {
    var requestConfiguration: RequestConfiguration? = null
        private set

    fun setRequestConfiguration(configuration: RequestConfiguration) {
        requestConfiguration = configuration
    }
}

open class AdView : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    var adUnitId: String? = null
    var adListener: AdListener = AdListener()

    /** Answers after the caller's current work, as the SDK does: no fill. */
    fun loadAd(request: AdManagerAdRequest) {
        // Never loads an ad: every request fails with code 3, where the real SDK requests one from
        // its server.
        Handler(Looper.getMainLooper()).post { adListener.onAdFailedToLoad(LoadAdError(3, "No fill.", "com.google.android.gms.ads")) }
    }
}
