/*
 * Keeps the app's persisted user state in one private Android preferences file, with each entry
 * exposed as a property. Each getter reads the file directly and each setter writes straight back
 * to it. Lists and maps are stored as Gson JSON strings. Every setter saves with apply(), so the
 * write reaches disk asynchronously while later reads already see the new value.
 */
package me.pridafen.services

import android.content.Context
import com.google.gson.Gson

object SharedPreferences {

    val PREF_FILENAME = "me.pridafen.pref"
    val context: MyApplication
    val prefs: android.content.SharedPreferences

    private var DID_SEE_ONBOARDING = "DID_SEE_ONBOARDING"
    private var IS_REGISTERED = "IS_REGISTERED"
    private var SHOULD_SHOW_NOTIFICATION = "SHOULD_SHOW_NOTIFICATION"
    private var DRAFTED_COMMENTS = "DRAFTED_COMMENTS"
    private var USERNAME = "USERNAME"
    private var USER_COLOR = "USER_COLOR"
    private var ACCESS_TOKEN = "ACCESS_TOKEN"
    private var UUID = "UUID"
    private var ELASTIC_BODY = "ELASTIC_BODY"
    private var REPORTED_ARTICLES = "REPORTED_ARTICLES"

    var didSeeOnboarding: Boolean
        get() = prefs.getBoolean(DID_SEE_ONBOARDING, false)
        set(value) = prefs.edit().putBoolean(DID_SEE_ONBOARDING, value).apply()

    /**
     * Stored as a JSON array under the REPORTED_ARTICLES key, and the getter returns an empty list
     * when nothing is stored. Each read builds a new list, so a change is kept only by assigning
     * the property.
     */
    var reportedComments: List<Int>
        get() {
            val json = prefs.getString(REPORTED_ARTICLES, null)
            return if (json != null) Gson().fromJson(json, Array<Int>::class.java).toList() else mutableListOf()
        }
        set(value) = prefs.edit().putString(REPORTED_ARTICLES, Gson().toJson(value)).apply()

    var elasticBody: String?
        get() = prefs.getString(ELASTIC_BODY, null)
        set(value) = prefs.edit().putString(ELASTIC_BODY, value).apply()

    var isRegistered: Boolean
        get() = prefs.getBoolean(IS_REGISTERED, false)
        set(value) = prefs.edit().putBoolean(IS_REGISTERED, value).apply()

    var uuid: String?
        get() = prefs.getString(UUID, null)
        set(value) = prefs.edit().putString(UUID, value).apply()

    var shouldShowNotification: Boolean
        get() = prefs.getBoolean(SHOULD_SHOW_NOTIFICATION, false)
        set(value) = prefs.edit().putBoolean(SHOULD_SHOW_NOTIFICATION, value).apply()

    /**
     * Unlike uuid and elasticBody, these three getters fall back to an empty string instead of
     * null when the key is absent.
     */
    var accessToken: String?
        get() = prefs.getString(ACCESS_TOKEN, "")
        set(value) = prefs.edit().putString(ACCESS_TOKEN, value).apply()

    var username: String?
        get() = prefs.getString(USERNAME, "")
        set(value) = prefs.edit().putString(USERNAME, value).apply()

    var userColor: String?
        get() = prefs.getString(USER_COLOR, "")
        set(value) = prefs.edit().putString(USER_COLOR, value).apply()

    var draftedComments: MutableMap<String, ArrayList<Int>>
        get() {
            return if (prefs.getString(DRAFTED_COMMENTS, null) != null) {
                // Parsing into a raw HashMap leaves each value as a list of Number, which the loop
                // below turns into Ints.
                val map = Gson().fromJson(prefs.getString(DRAFTED_COMMENTS, null), HashMap::class.java) as MutableMap<String, Any>
                // Gson reads the stored numbers as doubles, so convert each list back to Ints
                for (entry: Map.Entry<String, Any> in map.entries) {
                    val list = ArrayList<Int>()
                    for (num: Number in entry.value as Iterable<Number>) {
                        list.add(num.toInt())
                    }
                    // Worked example: a stored value of {"a":[3,5]} parses to a→[3.0, 5.0] and
                    // ends as a→[3, 5], replacing the value under the same key.
                    map[entry.key] = list
                }
                map as MutableMap<String, ArrayList<Int>>
            } else {
                mutableMapOf()
            }
        }
        set(value) = prefs.edit().putString(DRAFTED_COMMENTS, Gson().toJson(value)).apply()


    /**
     * Runs on first access to the object and takes MyApplication.instance at that moment to open
     * the file in private mode, and every property above depends on it.
     */
    init {
        context = MyApplication.instance
        prefs = context.getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE)
    }
}
