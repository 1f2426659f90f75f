/*
 * Runs each authentication action through a fresh AuthRepository and publishes the resulting Auth
 * to one shared LiveData for observers.
 */
package me.pridafen.objects.auth

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class AuthViewModel : ViewModel() {

    fun login(email: String, password: String) {
        AuthRepository().login(email, password) { result ->
            val (auth, error) = result
            // A failed request shows up as auth becoming null, which the screen reports as such.
            this.auth.value = auth
        }
    }

    fun register(username: String, email: String, password: String) {
        AuthRepository().register(username, email, password) { result ->
            val (auth, error) = result
            this.auth.value = auth
        }
    }

    fun activate(code: String, password: String) {
        AuthRepository().activate(code, password) { result ->
            val (auth, error) = result
            this.auth.value = auth
        }
    }

    fun requestPasswordReset(email: String) {
        // A reset request that succeeds yields an Auth with status_code 200 from the repository
        // rather than null.
        AuthRepository().requestPasswordReset(email) { result ->
            val (auth, error) = result
            this.auth.value = auth
        }
    }

    /**
     * Only the Auth half of the result reaches the LiveData, so an observer cannot tell which
     * AppError occurred.
     */
    fun changePassword(oldPassword: String, newPassword: String) {
        AuthRepository().updatePassword(oldPassword, newPassword) { result ->
            val (auth, error) = result
            this.auth.value = auth
        }
    }

    /**
     * Every action writes here, so an observer sees the latest result whichever action produced
     * it; setting value requires the completions to run on the main thread.
     */
    val auth = MutableLiveData<Auth>()
}
