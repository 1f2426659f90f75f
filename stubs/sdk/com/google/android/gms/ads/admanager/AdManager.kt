// Stand-in for the Google Mobile Ads SDK's Ad Manager classes (not served here): only the members
// the app calls.
package com.google.android.gms.ads.admanager

import android.content.Context
import android.util.AttributeSet
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

class AdManagerAdRequest private constructor(val customTargeting: Map<String, List<String>>) {
    class Builder {
        private val targeting = mutableMapOf<String, List<String>>()
        fun addCustomTargeting(key: String, value: String) = apply { targeting[key] = listOf(value) }
        fun addCustomTargeting(key: String, values: List<String>) = apply { targeting[key] = values }
        fun build() = AdManagerAdRequest(targeting)
    }
}

class AdManagerAdView : AdView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    var adSizes: List<AdSize> = emptyList()
        private set

    /**
     * The sizes are only stored in this stub; in the SDK they set which ad sizes a request asks
     * for.
     */
    fun setAdSizes(vararg sizes: AdSize) {
        adSizes = sizes.toList()
    }
}
