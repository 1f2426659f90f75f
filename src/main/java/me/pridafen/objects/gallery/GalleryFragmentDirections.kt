/*
 * Exposes the navigation actions available from the gallery screen. Both forward their arguments,
 * including defaults, to the matching NavGraphDirections actions.
 */
package me.pridafen.objects.gallery

import androidx.navigation.NavDirections

import me.pridafen.NavGraphDirections
import me.pridafen.objects.article.ArticlesFragment
import me.pridafen.objects.article.ArticlesViewModelMode

class GalleryFragmentDirections private constructor() {
    companion object {
        /**
         * With no arguments it targets category articles, with no slug, in LANDING_PAGE mode.
         */
        fun actionViewArticles(sourceType: ArticlesFragment.SourceType = ArticlesFragment.SourceType.CATEGORY, slug: String? = null, articlesViewModelMode: ArticlesViewModelMode = ArticlesViewModelMode.LANDING_PAGE): NavDirections = NavGraphDirections.actionViewArticles(sourceType, slug, articlesViewModelMode)

        /**
         * commentsCount defaults to 0; the article ID, title and image must be given.
         */
        fun actionViewComments(
            articleID: Int
        , commentsCount: Int = 0
        , articleTitle: String
        , articleImage: String
        ): NavDirections = NavGraphDirections.actionViewComments(articleID, commentsCount, articleTitle, articleImage)
    }
}
