/*
 * Gson envelope whose data key holds the subscription list, null when absent.
 */
package me.pridafen.objects.subscription

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Subscriptions {

    @SerializedName("data")
    @Expose
    var data: List<Subscription>? = null
}
