/*
 * Holds the home screen's single required navigationAction argument and converts it to and from a
 * Bundle under the key "navigationAction". toBundle and fromBundle test AppAction's class at
 * runtime to choose Parcelable or Serializable storage, so both directions use the same key and
 * the same type rule.
 */
package me.pridafen.objects.home

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable
import me.pridafen.services.AppAction

data class HomeFragmentArgs(
    val navigationAction: AppAction
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is tested first, so a type that implements both interfaces is stored as
        // Parcelable.
        if (Parcelable::class.java.isAssignableFrom(AppAction::class.java)) {
            result.putParcelable("navigationAction", this.navigationAction as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(AppAction::class.java)) {
            result.putSerializable("navigationAction", this.navigationAction as Serializable)
        } else {
            throw UnsupportedOperationException(AppAction::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): HomeFragmentArgs {
            // The class loader is set before reading so that the Bundle can rebuild AppAction's
            // class when it unparcels its contents.
            bundle.setClassLoader(HomeFragmentArgs::class.java.classLoader)
            val __navigationAction : AppAction?
            if (bundle.containsKey("navigationAction")) {
                if (Parcelable::class.java.isAssignableFrom(AppAction::class.java) ||
                        Serializable::class.java.isAssignableFrom(AppAction::class.java)) {
                    __navigationAction = bundle.get("navigationAction") as AppAction?
                    if (__navigationAction == null) {
                        throw IllegalArgumentException("Argument \"navigationAction\" " +
                                "is marked as non-null but was passed a null value.")
                    }
                } else {
                    throw UnsupportedOperationException(AppAction::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"navigationAction\" is " +
                    "missing and does not have an android:defaultValue")
            }
            return HomeFragmentArgs(__navigationAction
            )
        }
    }
}
