/*
 * Carries the optional password argument for ActivateAccountFragment and converts it to and from a
 * Bundle under the "password" key.
 */
package me.pridafen.objects.auth

import android.os.Bundle
import androidx.navigation.NavArgs

data class ActivateAccountFragmentArgs(
    val password: String? = null
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("password", this.password)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ActivateAccountFragmentArgs {
            // Sets the bundle's class loader before any value is read from it.
            bundle.classLoader = ActivateAccountFragmentArgs::class.java.classLoader
            val __password : String?
            if (bundle.containsKey("password")) {
                __password = bundle.getString("password")
            } else {
                __password = null
            }
            return ActivateAccountFragmentArgs(__password)
        }
    }
}
