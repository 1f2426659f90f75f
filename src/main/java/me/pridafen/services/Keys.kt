/*
 * String identifiers, each equal to its constant's name, for article, error and forced-update
 * values.
 */
package me.pridafen.services

enum class Keys(val key: String){

    ARTICLE_ID("ARTICLE_ID"),
    ARTICLE_SLUG("ARTICLE_SLUG"),
    ERROR_NAME("ERROR_NAME"),
    FORCE_UPDATE_KEY("FORCE_UPDATE_KEY"),
    FORCE_UPDATE_1("FORCE_UPDATE_1"),
    FORCE_UPDATE_2("FORCE_UPDATE_2")

}
