/*
 * Shows articles as rows inflated directly into a LinearLayout and lets a tap on a row open that
 * article. Rows come either from setArticles, whose list is cached and redrawn in
 * onActivityCreated, or from setData, which observes the category articles held by the activity's
 * ArticlesViewModel. Both methods use linearLayout, so they must run after onCreateView, and
 * setData also needs viewModel, set in onActivityCreated. Every row goes through setArticle, and
 * its tap goes to onListFragmentInteraction, which navigates only from the article screen.
 */
package me.pridafen.objects.article

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController

import com.bumptech.glide.Glide

import java.util.HashMap

import me.pridafen.R
import me.pridafen.objects.article.helpers.OnListFragmentInteractionListener
import me.pridafen.objects.image.ImageSizeEnum

/**
 * A fragment showing a fixed, non-scrolling list of articles.
 */
class FixedArticlesFragment : Fragment(), OnListFragmentInteractionListener {
    /**
     * Last list given to setArticles, redrawn in onActivityCreated so the rows return when the
     * view is recreated; setData does not update it.
     */
    private var cachedArticles: List<Article> = emptyList()
    private lateinit var viewModel: ArticlesViewModel
    private lateinit var mView: View
    private lateinit var linearLayout: LinearLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fixed_articles_fragment_layout, container, false)
        linearLayout = mView.findViewById(R.id.articles_linear_layout)
        // Clears any children the inflated layout holds, so the container holds only article rows
        // added later.
        linearLayout.removeAllViews()
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to the activity, so fragments of the same activity share one ArticlesViewModel;
        // throws if the fragment has no activity.
        viewModel = activity?.let { ViewModelProviders.of(it).get(ArticlesViewModel::class.java) } ?: throw Exception("Invalid Activity")
        if (cachedArticles.isNotEmpty()) {
            setArticles(cachedArticles)
        }
    }

    /**
     * Needs both onCreateView and onActivityCreated to have run, or a lateinit property throws;
     * params are passed on unchanged and default to null.
     */
    fun setData(categoryId: Int, params: HashMap<String, String>? = null) {
        linearLayout.removeAllViews()
        // An earlier call's observer is removed, and each emission replaces the rows shown.
        val categoryArticles = viewModel.getCategoryArticles(categoryId, "image,category", params)
        categoryArticles.removeObservers(this)
        categoryArticles.observe(this, Observer {
           linearLayout.removeAllViews()
           it.forEach {
                setArticle(it)
            }
        })
    }

    /**
     * Replaces every row with one per article, in list order, and keeps the list for redrawing.
     */
    fun setArticles(articles: List<Article>) {
        cachedArticles = articles
        linearLayout.removeAllViews()
        articles.forEach {
            setArticle(it)
        }
    }

    private fun setArticle(article: Article) {
        val inflater = LayoutInflater.from(mView.context)

        // Inflated without attaching, then added at the end of setArticle, so the row gets the
        // container's layout params.
        val view = inflater.inflate(R.layout.article_list_item_type_d_layout, linearLayout, false)

        view.findViewById<TextView>(R.id.articleListTitle).text = article.title
        view.findViewById<TextView>(R.id.articleListDescription).text = article.listContent

        val featuredImage = view.findViewById<ImageView>(R.id.articleListFeaturedImage)
        // Each lookup is null-checked so the row still binds if the layout lacks that view.
        if (featuredImage != null) {
            val featuredImageUrl = article.getFeaturedImageUrl(ImageSizeEnum.TYPE_D)
            if (!featuredImageUrl.isNullOrBlank()) {
                featuredImage.visibility = View.VISIBLE
                Glide.with(view)
                        .load(featuredImageUrl)
                        .centerCrop()
                        .into(featuredImage)
            } else {
                // A blank or null URL hides the image instead of showing an empty frame.
                featuredImage.visibility = View.GONE
            }
            // Clips the image to its view's outline, so the picture follows the background's
            // shape.
            featuredImage.clipToOutline = true
        }

        val bookmarkButton = view.findViewById<ImageButton>(R.id.articleListBookmarkImageButton)
        if (bookmarkButton != null) {
            if (article.isFavorite()) {
                bookmarkButton.setImageResource(R.drawable.icn_bookmark_solid)
            } else {
                bookmarkButton.setImageResource(R.drawable.icn_bookmark_light)
            }

            // A true result from toggleFavoriteStatus redraws the icon from the new is_favorite
            // value; false leaves the icon as it was and navigates to the login destination.
            bookmarkButton.setOnClickListener { _ ->
                val status = article.toggleFavoriteStatus()
                if (status) {
                    if (article.is_favorite) {
                        bookmarkButton.setImageResource(R.drawable.icn_bookmark_solid)
                    } else {
                        bookmarkButton.setImageResource(R.drawable.icn_bookmark_light)
                    }
                } else {
                    view.findNavController().navigate(R.id.loginFragment)
                }
            }
        }

        view.setOnClickListener{
            onListFragmentInteraction(article)
        }

        linearLayout.addView(view)
    }

    /**
     * Acts only when the current destination is articleFragment: the article is first stored as
     * selected in the shared view model, then the app navigates to a new article screen by slug.
     * From any other destination a tap does nothing.
     */
    override fun onListFragmentInteraction(article: Article) {
        val navController = findNavController()
        when (navController.currentDestination?.id) {
            R.id.articleFragment -> {
                viewModel.selectArticle(article)
                val action = ArticleFragmentDirections.articleToArticle(articleSlug = article.slug)
                navController.navigate(action)
            }
            else -> {
                return
            }
        }

    }
}
