/*
 * Builds the navigation actions that leave the articles screen, each pairing a destination id with
 * a Bundle of arguments. Callers reach them only through the companion factories. Two factories
 * return private NavDirections types that fill a fresh Bundle each time arguments is read. The
 * other two forward to the graph-wide NavGraphDirections with the same defaults.
 */
package me.pridafen.objects.article

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import java.io.Serializable
import me.pridafen.NavGraphDirections
import me.pridafen.R
import me.pridafen.services.AppAction

class ArticlesFragmentDirections private constructor() {
    private data class ViewListArticle(
        val articleSlug: String?
    ) : NavDirections {
        /**
         * A new Bundle is built on every read, and a null slug is stored as a null string under
         * the articleSlug key.
         */
        override val arguments: Bundle get() {
            val result = Bundle()
            result.putString("articleSlug", this.articleSlug)
            return result
        }

        override val actionId: Int = R.id.viewListArticle
    }

    private data class ArticlesFragmentHome(
        val navigationAction: AppAction
    ) : NavDirections {
        override val arguments: Bundle get() {
            val result = Bundle()
            // The AppAction class is checked at runtime, with Parcelable tried before
            // Serializable; if it is neither, reading arguments throws instead of returning a
            // Bundle.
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

        override val actionId: Int = R.id.articlesFragmentHome
    }

    companion object {
        fun viewListArticle(articleSlug: String?): NavDirections = ViewListArticle(articleSlug)

        fun articlesFragmentHome(navigationAction: AppAction): NavDirections =
                ArticlesFragmentHome(navigationAction)

        /**
         * With no arguments, this opens the category source in landing-page mode with no slug.
         */
        fun actionViewArticles(sourceType: ArticlesFragment.SourceType =
                ArticlesFragment.SourceType.CATEGORY, slug: String? = null, articlesViewModelMode: ArticlesViewModelMode =
                ArticlesViewModelMode.LANDING_PAGE): NavDirections =
                NavGraphDirections.actionViewArticles(sourceType, slug, articlesViewModelMode)

        fun actionViewComments(articleID: Int, commentsCount: Int = 0, articleTitle: String,
                articleImage: String): NavDirections =
                NavGraphDirections.actionViewComments(articleID, commentsCount, articleTitle, articleImage)
    }
}
