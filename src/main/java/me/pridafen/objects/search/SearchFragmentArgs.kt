/*
 * Converts the optional search prefix between a Bundle and a typed value under the key
 * "searchPrefix", for use as navigation arguments.
 */
package me.pridafen.objects.search

import android.os.Bundle
import androidx.navigation.NavArgs

data class SearchFragmentArgs(
    val searchPrefix: String? = null
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("searchPrefix", this.searchPrefix)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SearchFragmentArgs {
            bundle.classLoader = SearchFragmentArgs::class.java.classLoader
            val __searchPrefix : String?
            if (bundle.containsKey("searchPrefix")) {
                __searchPrefix = bundle.getString("searchPrefix")
            } else {
                __searchPrefix = null
            }
            return SearchFragmentArgs(__searchPrefix)
        }
    }
}
