// Stand-in for the OneSignal push SDK (its service and the device's push registration can't be
// had here): only the members the app calls. Once it has a context and an app id it registers
// the device under a random user id, kept in the app's preferences so later starts get the same
// one. The host side hands a tapped notification to the app's handler through notificationOpened.
package com.onesignal

import android.content.Context
import java.util.UUID

object OneSignal {

    enum class LOG_LEVEL { NONE, VERBOSE }

    class OSDeviceState(val userId: String?)
    class OSNotification(val launchURL: String)
    class OSNotificationOpenedResult(val notification: OSNotification)

    fun interface OSNotificationOpenedHandler {
        fun notificationOpened(result: OSNotificationOpenedResult)
    }

    private var context: Context? = null
    private var appId: String? = null
    private var userId: String? = null
    private var openedHandler: OSNotificationOpenedHandler? = null

    @JvmStatic
    fun setLogLevel(logLevel: LOG_LEVEL, visualLevel: LOG_LEVEL) {}

    @JvmStatic
    fun initWithContext(context: Context) {
        this.context = context.applicationContext
        register()
    }

    @JvmStatic
    fun setAppId(appId: String) {
        this.appId = appId
        register()
    }

    @JvmStatic
    fun getDeviceState(): OSDeviceState? = OSDeviceState(userId)

    @JvmStatic
    fun setNotificationOpenedHandler(handler: OSNotificationOpenedHandler) {
        openedHandler = handler
    }

    /** What the service does when the user taps a push: the app's handler gets it. */
    fun notificationOpened(launchURL: String) {
        openedHandler?.notificationOpened(OSNotificationOpenedResult(OSNotification(launchURL)))
    }

    private fun register() {
        if (appId == null) return
        val preferences = (context ?: return).getSharedPreferences("onesignal", Context.MODE_PRIVATE)
        userId = preferences.getString("userId", null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString("userId", it).apply() }
    }
}
