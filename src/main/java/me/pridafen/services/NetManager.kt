/*
 * Reports whether the device has a usable network, reaching ConnectivityManager through
 * MyApplication.instance, so it must only run after MyApplication.onCreate. On Android 6.0 and
 * later it checks the active network's transports; on older versions it checks the legacy active
 * network type.
 */
package me.pridafen.services

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

class NetManager {

    companion object {
        val instance = NetManager()
    }

    fun isConnectedToInternet() : Boolean {
        val connectivityManager = MyApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A null manager or no active network skips the block and falls through to the final
            // false.
            connectivityManager?.let {
                it.getNetworkCapabilities(connectivityManager.activeNetwork)
            }?.apply {
                if (hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    return true
                } else {
                    return false
                }
            }
        } else {
            return connectivityManager?.activeNetworkInfo?.type == ConnectivityManager.TYPE_WIFI
                    || connectivityManager?.activeNetworkInfo?.type == ConnectivityManager.TYPE_MOBILE
        }

        return false
    }

}
