/*
 * Collects string constants in one object as compile-time consts, so every caller that refers to
 * them shares the same spelling.
 */
package me.pridafen.services

object StringManager {

    const val BUILD = "build"
    const val JS_URL = "js_url"
    const val CSS_URL = "css_url"
    const val ELASTIC_URL = "elastic_url"
    const val MAINTENANCE_MODE = "maintenance_mode"
    const val FORCE_UPDATE = "force_update"
    const val APP_TOKEN = "YOUR_APP_TOKEN"
    const val SEARCH_QUERY = "SEARCH_QUERY"

}
