/*
 * Builds the navigation actions that lead away from the comment-creation screen. A private data
 * class pairs a fixed action id with an argument Bundle for the comments screen, and because the
 * outer constructor is private, the companion's factory methods are the only entry points. Two of
 * those factories delegate to NavGraphDirections instead of the local class.
 */
package me.pridafen.objects.comment

import android.os.Bundle
import androidx.navigation.NavDirections
import me.pridafen.NavGraphDirections
import me.pridafen.R
import me.pridafen.objects.article.ArticlesFragment
import me.pridafen.objects.article.ArticlesViewModelMode

class CreateCommentFragmentDirections private constructor() {
    private data class ActionCreateCommentFragmentToCommentsFragment(
        val articleID: Int,
        val commentsCount: Int = 0,
        val articleTitle: String,
        val articleImage: String
    ) : NavDirections {
        /**
         * A new Bundle is built on every read, and its keys must match the names the destination
         * reads its arguments under.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putInt("articleID", this.articleID)
                result.putInt("commentsCount", this.commentsCount)
                result.putString("articleTitle", this.articleTitle)
                result.putString("articleImage", this.articleImage)
                return result
            }

        override val actionId: Int
            get() = R.id.action_createCommentFragment_to_commentsFragment

    }

    companion object {
        /**
         * commentsCount defaults to 0, so callers may omit it.
         */
        fun actionCreateCommentFragmentToCommentsFragment(
            articleID: Int,
            commentsCount: Int = 0,
            articleTitle: String,
            articleImage: String
        ): NavDirections =
            ActionCreateCommentFragmentToCommentsFragment(articleID, commentsCount, articleTitle, articleImage)

        fun actionViewArticles(
            sourceType: ArticlesFragment.SourceType = ArticlesFragment.SourceType.CATEGORY,
            slug: String? = null,
            articlesViewModelMode: ArticlesViewModelMode = ArticlesViewModelMode.LANDING_PAGE
        ): NavDirections = NavGraphDirections.actionViewArticles(sourceType, slug, articlesViewModelMode)

        /**
         * Takes the same parameters as actionCreateCommentFragmentToCommentsFragment, but the
         * returned object comes from NavGraphDirections rather than the local data class.
         */
        fun actionViewComments(
            articleID: Int,
            commentsCount: Int = 0,
            articleTitle: String,
            articleImage: String
        ): NavDirections =
            NavGraphDirections.actionViewComments(articleID, commentsCount, articleTitle, articleImage)
    }
}
