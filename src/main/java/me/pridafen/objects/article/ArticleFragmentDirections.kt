/*
 * Builds navigation actions that leave the article screen: each companion factory wraps its
 * arguments in a private NavDirections holder pairing a resource action id with a Bundle built on
 * demand. The last two factories delegate to NavGraphDirections instead. Callers hand the returned
 * NavDirections to navigation, which reads actionId and arguments.
 */
package me.pridafen.objects.article

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import java.io.Serializable
import me.pridafen.NavGraphDirections
import me.pridafen.R

/**
 * The private constructor leaves the companion factories as the only entry point.
 */
class ArticleFragmentDirections private constructor() {
  private data class ViewArticleGallery(
    val articleTitle: String,
    val articleSlug: String
  ) : NavDirections {
    override val actionId: Int = R.id.viewArticleGallery

    /**
     * Recomputed on every read, so each access returns a fresh Bundle.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("articleTitle", this.articleTitle)
        result.putString("articleSlug", this.articleSlug)
        return result
      }
  }

  /**
   * Unlike ViewArticleGallery, the slug here may be null and is written as such.
   */
  private data class ArticleToArticle(
    val articleSlug: String?
  ) : NavDirections {
    override val actionId: Int = R.id.articleToArticle

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("articleSlug", this.articleSlug)
        return result
      }
  }

  private data class ArticleToArticleList(
    val sourceType: ArticlesFragment.SourceType = ArticlesFragment.SourceType.CATEGORY,
    val slug: String? = null,
    val articlesViewModelMode: ArticlesViewModelMode = ArticlesViewModelMode.LANDING_PAGE
  ) : NavDirections {
    override val actionId: Int = R.id.articleToArticleList

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // The class is checked at run time: a Parcelable type goes in with putParcelable, else a
        // Serializable one with putSerializable; a type that is neither leaves the key out of the
        // Bundle.
        if (Parcelable::class.java.isAssignableFrom(ArticlesFragment.SourceType::class.java)) {
          result.putParcelable("sourceType", this.sourceType as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ArticlesFragment.SourceType::class.java)) {
          result.putSerializable("sourceType", this.sourceType as Serializable)
        }
        // putString stores the key even when slug is null.
        result.putString("slug", this.slug)
        // Same rule for the mode value, under its own key.
        if (Parcelable::class.java.isAssignableFrom(ArticlesViewModelMode::class.java)) {
          result.putParcelable("articlesViewModelMode", this.articlesViewModelMode as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ArticlesViewModelMode::class.java)) {
          result.putSerializable("articlesViewModelMode", this.articlesViewModelMode as
              Serializable)
        }
        return result
      }
  }

  private data class GoToComments(
    val articleID: Int,
    val commentsCount: Int = 0,
    val articleTitle: String,
    val articleImage: String
  ) : NavDirections {
    override val actionId: Int = R.id.goToComments

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putInt("articleID", this.articleID)
        result.putInt("commentsCount", this.commentsCount)
        result.putString("articleTitle", this.articleTitle)
        result.putString("articleImage", this.articleImage)
        return result
      }
  }

  companion object {
    fun viewArticleGallery(articleTitle: String, articleSlug: String): NavDirections =
        ViewArticleGallery(articleTitle, articleSlug)

    fun articleToArticle(articleSlug: String?): NavDirections = ArticleToArticle(articleSlug)

    /**
     * All three parameters have defaults, so a bare articleToArticleList() means CATEGORY source,
     * null slug and LANDING_PAGE mode.
     */
    fun articleToArticleList(
      sourceType: ArticlesFragment.SourceType = ArticlesFragment.SourceType.CATEGORY,
      slug: String? = null,
      articlesViewModelMode: ArticlesViewModelMode = ArticlesViewModelMode.LANDING_PAGE
    ): NavDirections = ArticleToArticleList(sourceType, slug, articlesViewModelMode)

    /**
     * commentsCount defaults to zero, so callers may omit it while the other three stay required.
     */
    fun goToComments(
      articleID: Int,
      commentsCount: Int = 0,
      articleTitle: String,
      articleImage: String
    ): NavDirections = GoToComments(articleID, commentsCount, articleTitle, articleImage)

    /**
     * The id and Bundle come from the graph-wide action in NavGraphDirections, not from a holder
     * here.
     */
    fun actionViewArticles(
      sourceType: ArticlesFragment.SourceType = ArticlesFragment.SourceType.CATEGORY,
      slug: String? = null,
      articlesViewModelMode: ArticlesViewModelMode = ArticlesViewModelMode.LANDING_PAGE
    ): NavDirections = NavGraphDirections.actionViewArticles(sourceType, slug, articlesViewModelMode)

    /**
     * Takes the same arguments as goToComments but builds them through the graph-wide action.
     */
    fun actionViewComments(
      articleID: Int,
      commentsCount: Int = 0,
      articleTitle: String,
      articleImage: String
    ): NavDirections = NavGraphDirections.actionViewComments(articleID, commentsCount, articleTitle,
        articleImage)
  }
}
