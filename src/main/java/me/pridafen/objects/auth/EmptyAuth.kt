/*
 * Holds auth response fields; token and errors start null, status_code zero.
 */
package me.pridafen.objects.auth

import org.json.JSONObject

class EmptyAuth {
    var access_token: String? = null
    var errors: JSONObject? = null
    var status_code : Int = 0
    var message = ""
    var error_code = ""
}
