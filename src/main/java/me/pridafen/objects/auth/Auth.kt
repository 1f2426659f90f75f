/*
 * Holds an auth response that Gson maps by the JSON keys, with the user read from "data". Keys
 * missing from the response leave the field at its default: null, "" or 0.
 */
package me.pridafen.objects.auth

import com.google.gson.annotations.SerializedName
import me.pridafen.objects.user.User
import org.json.JSONObject

class Auth{
    @SerializedName("access_token")
    var access_token: String? = null

    @SerializedName("data")
    var user: User? = null

    @SerializedName("message")
    var message: String = ""

    @SerializedName("errors")
    var errors: JSONObject? = null

    @SerializedName("status_code")
    var status_code: Int = 0

    @SerializedName("error_code")
    var error_code: String = ""


}
