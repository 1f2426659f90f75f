/*
 * Wraps each authentication call in a new AuthRemote and hands its (Auth?, AppError?) pair to the
 * caller's completion. Login, register and activate pass straight through. updatePassword and
 * checkUser clear the Auth whenever an error is present, and checkUser first fails fast when there
 * is no connection. requestPasswordReset builds its own Auth from the outcome.
 */
package me.pridafen.objects.auth

import me.pridafen.objects.error.AppError
import me.pridafen.services.NetManager

class AuthRepository {

    private val remote = AuthRemote()

    fun login(email: String, password: String, completion: ((Pair<Auth?, AppError?>) -> Unit)) {
        AuthRemote().login(email, password, completion)
    }

    fun register(username: String, email: String, password: String, completion: ((Pair<Auth?, AppError?>) -> Unit)) {
        AuthRemote().register(username, email, password, completion)
    }

    fun activate(code: String, password: String, completion: ((Pair<Auth?, AppError?>) -> Unit)) {
        AuthRemote().activate(code, password, completion)
    }

    fun requestPasswordReset(email: String, completion: ((Pair<Auth?, AppError?>) -> Unit)) {
        // Success is reported as a fresh Auth with status_code 200 so callers see a non-null
        // result; a rejected request keeps its error code and status, e.g. an unknown e-mail.
        AuthRemote().requestPasswordReset(email) { result ->
            val (emptyAuth, error) = result
            if(error != null) {
                return@requestPasswordReset completion(Pair(null, error))
            }
            val auth = Auth()
            auth.status_code = 200
            // An empty error_code leaves the 200 in place; a non-empty one also brings over the
            // remote status_code, so the caller gets both.
            emptyAuth?.error_code?.takeIf { it.isNotEmpty() }?.let { auth.error_code = it; auth.status_code = emptyAuth.status_code }
            return@requestPasswordReset completion(Pair(auth, null))
        }
    }

    fun updatePassword(oldPassword: String, newPassword: String, completion: ((Pair<Auth?, AppError?>) -> Unit)) {
        AuthRemote().updatePassword(oldPassword, newPassword) { result ->
            val (auth, error) = result
            // When an error is present, any Auth that came with it is discarded.
            if( error != null) {
                return@updatePassword completion(Pair(null, error))
            }
            return@updatePassword completion(Pair(auth, null))
        }
    }

    fun checkUser(completion: ((Pair<Auth?, AppError?>) -> Unit)) {
        // When offline, the completion is called at once with AppError.INTERNET and no request is
        // made.
        if(!NetManager.instance.isConnectedToInternet()) return completion(Pair(null, AppError.INTERNET))
        AuthRemote().checkUser { result ->
            val (auth, error) = result
            if(error != null) {
                return@checkUser completion(Pair(null, error))
            }
            return@checkUser completion(Pair(auth, null))
        }
    }

}
