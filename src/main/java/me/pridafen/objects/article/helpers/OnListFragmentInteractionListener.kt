/*
 * Declares one callback that hands an Article to whoever implements it.
 */
package me.pridafen.objects.article.helpers

import me.pridafen.objects.article.Article

interface OnListFragmentInteractionListener {
    fun onListFragmentInteraction(article: Article)
}
