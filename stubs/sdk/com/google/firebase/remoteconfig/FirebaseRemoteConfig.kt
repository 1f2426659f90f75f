// Stand-in for Firebase Remote Config (not served here): only the members the app calls. The
// defaults come from the app's XML for real; a fetch finds no server and keeps them, unless a
// test has set what the server would send (serverValues).
package com.google.firebase.remoteconfig

import android.app.ActivityThread
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.xmlpull.v1.XmlPullParser

class FirebaseRemoteConfig private constructor() {

    private val defaults = mutableMapOf<String, String>()
    private val active = mutableMapOf<String, String>()

    /** What a fetch would bring; null means the server can't be reached. */
    var serverValues: Map<String, String>? = null

    /** Reads the <entry><key/><value/></entry> pairs of an XML resource. */
    fun setDefaultsAsync(resourceId: Int): Task<Void?> {
        val parser = ActivityThread.currentApplication().resources.getXml(resourceId)
        var tag = ""
        var key = ""
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> tag = parser.name
                XmlPullParser.TEXT -> if (tag == "key") key = parser.text.trim() else if (tag == "value") defaults[key] = parser.text.trim()
                XmlPullParser.END_TAG -> tag = ""
            }
        }
        // Defaults are parsed before the Task returns, where the real call loads them
        // asynchronously.
        return Tasks.forResult(null)
    }

    fun fetchAndActivate(): Task<Boolean> {
        val fetched = serverValues ?: return Tasks.forException(Exception("Remote Config server can't be reached"))
        active.putAll(fetched)
        return Tasks.forResult(true)
    }

    fun getString(key: String): String = active[key] ?: defaults[key] ?: ""

    companion object {
        private var instance: FirebaseRemoteConfig? = null

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance ?: FirebaseRemoteConfig().also { instance = it }
    }
}
