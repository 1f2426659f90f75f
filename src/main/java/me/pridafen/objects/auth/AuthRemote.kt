/*
 * Wraps the authentication requests of APIService and turns each asynchronous Retrofit result into
 * one call of a completion lambda that takes a Pair. The first slot holds the decoded reply, or an
 * Auth or EmptyAuth built from the server's JSON error body; the second holds an AppError. On
 * every path shown, the second slot is set only when the first is null. A status of exactly 200 is
 * the only success. Most methods parse any other status as a JSON error, while logout and the user
 * check map it straight to an AppError. The service reference is the only state, so overlapping
 * requests do not affect each other and their callbacks come back in whatever order the network
 * finishes them.
 */
package me.pridafen.objects.auth

import me.pridafen.objects.error.AppError
import me.pridafen.services.APIService
import me.pridafen.services.MyApplication
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AuthRemote {

    /**
     * Captured once in init, so MyApplication.instance must already be set up when an AuthRemote
     * is built, and a later swap of the application's apiService is not seen by an existing
     * instance.
     */
    private val apiService: APIService

    init {
        apiService = MyApplication.instance.apiService
    }

    /**
     * The stored OneSignal token is sent with the credentials. Because of the !!, a null token
     * throws NullPointerException before anything is enqueued, and completion is never called.
     */
    fun login(email: String, password: String, completion: (Pair<Auth?, AppError?>) -> Unit) {
        // enqueue returns at once, so login returns before the outcome is known, and the result
        // reaches the caller only through completion.
        apiService.login(email, password, MyApplication.instance.oneSignalToken!!)
            .enqueue(object : Callback<Auth> {
                override fun onFailure(call: Call<Auth>, t: Throwable?) {
                    completion(Pair(null, AppError.GENERAL))
                }

                override fun onResponse(call: Call<Auth>, response: Response<Auth>?) {
                    // Only status 200 counts as success, so a 401 and a 422 alike fall into the
                    // error-body branch below.
                    if (response!!.code() == 200) {
                        val auth = response.body()
                        completion(Pair(auth, null))
                    } else {

                        try {
                            // string() consumes the error body once, and the same text is then
                            // reparsed for each field. The first missing or wrongly typed field
                            // among the required three stops the rest.
                            val result = response.errorBody()!!.string()
                            val errorAuth = Auth()

                            // The error body must be a JSON object carrying error_code, message and
                            // status_code. Otherwise the failure is reported as AppError.GENERAL.
                            val error_code = JSONObject(result).getString("error_code")
                            errorAuth.error_code = error_code

                            val message = JSONObject(result).getString("message")
                            errorAuth.message = message

                            // getInt accepts a JSON number or a numeric string, so 422 and "422"
                            // both give 422. A non-numeric value throws, and the whole reply ends
                            // in AppError.GENERAL.
                            val status_code: Int = JSONObject(result).getInt("status_code")
                            errorAuth.status_code = status_code

                            // errors is optional: if it is absent or not an object, only this
                            // inner catch runs. For example,
                            // {"error_code":"x","message":"m","status_code":401} still returns an
                            // Auth, with errors set to null.
                            try {
                                val errors = JSONObject(result).getJSONObject("errors")
                                errorAuth.errors = errors
                            } catch (e: JSONException) {
                                errorAuth.errors = null
                            }

                            // A server-side error reaches the caller in the first slot with a null
                            // AppError. Callers must therefore check error_code or status_code on
                            // the Auth rather than only test the second slot.
                            completion(Pair(errorAuth, null))
                        } catch (e: JSONException) {
                            completion(Pair(null, AppError.GENERAL))
                        }
                    }
                }
            } )
    }

    /**
     * Needs the same non-null OneSignal token as login.
     */
    fun logout(completion: (Pair<Auth?, AppError?>) -> Unit) {
        apiService.logout(MyApplication.instance.oneSignalToken!!)
            .enqueue(object : Callback<Auth> {
                override fun onFailure(call: Call<Auth>, t: Throwable?) {
                    if (t != null) {
                        completion(Pair(Auth(), null))
                    }
                }

                override fun onResponse(call: Call<Auth>, response: Response<Auth>?) {
                    // Unlike login, logout does not parse a non-200 reply; it always reports it as
                    // AppError.GENERAL, whatever the body says.
                    if (response!!.code() == 200) {
                        val auth = response.body()
                        completion(Pair(auth, null))
                    } else {
                        completion(Pair(null, AppError.GENERAL))
                    }
                }
            })
    }

    /**
     * Sends no push token, so unlike login and logout it does not depend on oneSignalToken being
     * set.
     */
    fun register(
        username: String,
        email: String,
        password: String,
        completion: (Pair<Auth?, AppError?>) -> Unit
    ) {
        apiService.register(username, email, password).enqueue(object : Callback<Auth> {
            override fun onFailure(call: Call<Auth>, t: Throwable?) {
                completion(Pair(null, AppError.GENERAL))
            }

            override fun onResponse(call: Call<Auth>, response: Response<Auth>?) {
                // Error handling matches login: a parseable error body becomes an Auth carrying
                // the server's fields, and anything else becomes AppError.GENERAL.
                if (response!!.code() == 200) {
                    val auth = response.body()
                    completion(Pair(auth, null))

                } else {

                    try {
                        val result = response.errorBody()!!.string()
                        val errorAuth = Auth()

                        val error_code = JSONObject(result).getString("error_code")
                        errorAuth.error_code = error_code

                        val message = JSONObject(result).getString("message")
                        errorAuth.message = message

                        val status_code: Int = JSONObject(result).getInt("status_code")
                        errorAuth.status_code = status_code

                        try {
                            val errors = JSONObject(result).getJSONObject("errors")
                            errorAuth.errors = errors
                        } catch (e: JSONException) {
                            errorAuth.errors = null
                        }

                        completion(Pair(errorAuth, null))
                    } catch (e: JSONException) {
                        completion(Pair(null, AppError.GENERAL))
                    }
                }
            }
        })
    }

    fun activate(code: String, password: String, completion: (Pair<Auth?, AppError?>) -> Unit) {

        // The password fills both the second and third arguments of APIService.activate, so the
        // two values the service receives always match.
        apiService.activate(code, password, password).enqueue(object : Callback<Auth> {
            override fun onFailure(call: Call<Auth>, t: Throwable?) {
                completion(Pair(null, AppError.GENERAL))
            }

            override fun onResponse(call: Call<Auth>, response: Response<Auth>?) {
                // As in register, a non-200 reply is decoded into an Auth when its body has the
                // three required fields.
                if (response!!.code() == 200) {
                    val auth = response.body()
                    completion(Pair(auth, null))
                } else {

                    try {
                        val result = response.errorBody()!!.string()
                        val errorAuth = Auth()

                        val error_code = JSONObject(result).getString("error_code")
                        errorAuth.error_code = error_code

                        val message = JSONObject(result).getString("message")
                        errorAuth.message = message

                        val status_code: Int = JSONObject(result).getInt("status_code")
                        errorAuth.status_code = status_code

                        try {
                            val errors = JSONObject(result).getJSONObject("errors")
                            errorAuth.errors = errors
                        } catch (e: JSONException) {
                            errorAuth.errors = null
                        }

                        completion(Pair(errorAuth, null))
                    } catch (e: JSONException) {
                        completion(Pair(null, AppError.GENERAL))
                    }
                }
            }
        })
    }

    /**
     * Returns EmptyAuth in place of Auth, but a non-200 reply fills the same four fields from the
     * error body as the Auth-returning methods.
     */
    fun requestPasswordReset(email: String, completion: (Pair<EmptyAuth?, AppError?>) -> Unit) {
        apiService.requestPasswordReset(email).enqueue(object : Callback<EmptyAuth> {
            override fun onFailure(call: Call<EmptyAuth>, t: Throwable?) {
                try {
                    val errorAuth = EmptyAuth()

                    val error_code = JSONObject("").getString("error_code")
                    errorAuth.error_code = error_code

                    val message = JSONObject("").getString("message")
                    errorAuth.message = message

                    val status_code: Int = JSONObject("").getInt("status_code")
                    errorAuth.status_code = status_code

                    try {
                        val errors = JSONObject("").getJSONObject("errors")
                        errorAuth.errors = errors
                    } catch (e: JSONException) {
                        errorAuth.errors = null
                    }

                    completion(Pair(errorAuth, null))
                } catch (e: Exception) {
                    completion(Pair(null, AppError.GENERAL))
                }
            }

            override fun onResponse(call: Call<EmptyAuth>, response: Response<EmptyAuth>?) {
                // Only 200 is success here too, and the decoded EmptyAuth is passed through
                // unchanged.
                if (response!!.code() == 200) {
                    val auth = response.body()
                    completion(Pair(auth, null))
                } else {

                    try {
                        val result = response.errorBody()!!.string()
                        val errorAuth = EmptyAuth()

                        val error_code = JSONObject(result).getString("error_code")
                        errorAuth.error_code = error_code

                        val message = JSONObject(result).getString("message")
                        errorAuth.message = message

                        val status_code: Int = JSONObject(result).getInt("status_code")
                        errorAuth.status_code = status_code

                        try {
                            val errors = JSONObject(result).getJSONObject("errors")
                            errorAuth.errors = errors
                        } catch (e: JSONException) {
                            errorAuth.errors = null
                        }

                        // As elsewhere, a decoded server error goes in the first slot, with a null
                        // AppError.
                        completion(Pair(errorAuth, null))
                    } catch (e: JSONException) {
                        completion(Pair(null, AppError.GENERAL))
                    }
                }

            }
        }

        )
    }

    fun updatePassword(
        oldPassword: String,
        newPassword: String,
        completion: (Pair<Auth?, AppError?>) -> Unit
    ) {

        // newPassword fills both the second and third arguments of APIService.updatePassword, so
        // they always agree; oldPassword is sent as given.
        apiService.updatePassword(oldPassword, newPassword, newPassword)
            .enqueue(object : Callback<Auth> {
                override fun onFailure(call: Call<Auth>, t: Throwable?) {
                    // As with login, register and activate, a transport failure here reaches the
                    // caller as AppError.GENERAL.
                    completion(Pair(null, AppError.GENERAL))

                }

                override fun onResponse(call: Call<Auth>, response: Response<Auth>?) {
                    // Same split as login: only 200 passes the body through, and any other status
                    // goes through the JSON error-body parse.
                    if (response!!.code() == 200) {
                        val auth = response.body()
                        completion(Pair(auth, null))

                    } else {

                        try {
                            val result = response.errorBody()!!.string()
                            val errorAuth = Auth()

                            val error_code = JSONObject(result).getString("error_code")
                            errorAuth.error_code = error_code

                            val message = JSONObject(result).getString("message")
                            errorAuth.message = message

                            val status_code: Int = JSONObject(result).getInt("status_code")
                            errorAuth.status_code = status_code

                            try {
                                val errors = JSONObject(result).getJSONObject("errors")
                                errorAuth.errors = errors
                            } catch (e: JSONException) {
                                errorAuth.errors = null
                            }

                            completion(Pair(errorAuth, null))
                        } catch (e: JSONException) {
                            completion(Pair(null, AppError.GENERAL))
                        }
                    }
                }
            })
    }

    /**
     * Sends no arguments, so whether the user is recognised depends entirely on what APIService
     * attaches to the request.
     */
    fun checkUser(completion: (Pair<Auth?, AppError?>) -> Unit) {
        apiService.checkUser().enqueue(object : Callback<Auth> {
            override fun onFailure(call: Call<Auth>, t: Throwable?) {
                try {
                    val errorAuth = Auth()

                    val error_code = JSONObject("").getString("error_code")
                    errorAuth.error_code = error_code

                    val message = JSONObject("").getString("message")
                    errorAuth.message = message

                    val status_code: Int = JSONObject("").getInt("status_code")
                    errorAuth.status_code = status_code

                    try {
                        val errors = JSONObject("").getJSONObject("errors")
                        errorAuth.errors = errors
                    } catch (e: JSONException) {
                        errorAuth.errors = null
                    }

                    completion(Pair(errorAuth, null))
                } catch (e: Exception) {
                    completion(Pair(null, AppError.GENERAL))
                }
            }

            override fun onResponse(call: Call<Auth>, response: Response<Auth>?) {
                // Any non-200 status, whatever its body, is reported as AppError.NOT_LOGGED_IN.
                // This is the only place in the class that yields that value, which lets callers
                // tell a rejected session apart from GENERAL failures.
                if (response!!.code() == 200) {
                    val auth = response.body()
                    completion(Pair(auth, null))
                } else {
                    completion(Pair(null, AppError.NOT_LOGGED_IN))
                }
            }
        }

        )
    }
}
