/*
 * Gson model of a user's subscription to a category; the constructor sets the user and category
 * ids, while the digest flag, push flag and type are filled from JSON.
 */
package me.pridafen.objects.subscription

import com.google.gson.annotations.SerializedName

class Subscription(@field:SerializedName("user_id")
                   var user_id: Int, @field:SerializedName("category_id")
                   var category_id: Int) {

    @SerializedName("email_digest")
    var email_digest: Int = 0

    @SerializedName("push_notification")
    var push_notification: Int = 0

    @SerializedName("type")
    var type = ""
}
