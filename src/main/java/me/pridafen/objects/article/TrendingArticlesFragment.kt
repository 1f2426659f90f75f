/*
 * Shows a horizontal list of recent articles that the user can sort by newest or by most read, and
 * opens a full search list on request. The articles come from an activity-scoped view model. The
 * fragment observes that view model, and each emitted list replaces the contents of one shared
 * list that the adapter displays. The newest and most-read buttons switch the ordering key,
 * restyle both buttons and trigger a reload. The show-all button and each switch also store a
 * filter-carrying Article on the application singleton.
 */
package me.pridafen.objects.article

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView

import me.pridafen.NavGraphDirections
import me.pridafen.R
import me.pridafen.helpers.DateUtils
import me.pridafen.objects.article.helpers.OnListFragmentInteractionListener
import me.pridafen.objects.category.Category
import me.pridafen.services.MyApplication

class TrendingArticlesFragment : Fragment(),
    OnListFragmentInteractionListener {
    private lateinit var newestButton: Button
    private lateinit var mostReadButton: Button
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var showAllButton: Button
    private lateinit var mView: View
    /**
     * The adapter holds this same list instance, so the observer refills it in place instead of
     * assigning a new list.
     */
    private var articles: MutableList<Article> = ArrayList()
    private var category: Category? = null
    private val viewModel: ArticlesViewModel by activityViewModels()
    /**
     * Holds either "published_at" or "hits" and is sent as the "orderby" value. It starts at
     * "published_at", which is why the newest button is highlighted first in onCreateView.
     */
    private var selectedTrendingType = "published_at"
    private var inProgress: Boolean = false
    private var mListener: OnListFragmentInteractionListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.trending_articles_fragment_layout, container, false)

        newestButton = mView.findViewById<Button>(R.id.showNewest).apply {
            setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.trending))
        }

        mostReadButton = mView.findViewById<Button>(R.id.showMostRead)
        showAllButton = mView.findViewById<Button>(R.id.showAllButton)
        mRecyclerView = mView.findViewById<RecyclerView>(R.id.recycler_view)
        // The adapter gets the fragment as its listener, so item taps come back through
        // onListFragmentInteraction.
        mRecyclerView.adapter =
            SimpleHorizontalArticlesRecyclerViewAdapter(articles, this)

        setListeners()
        // This runs after mRecyclerView is assigned because the observer registered here calls its
        // adapter.
        initializeData()

        return mView

    }

    private fun setListeners() {
        newestButton.setOnClickListener {
            select("published_at")

        }
        mostReadButton.setOnClickListener {
            select("hits")
        }

        // Builds a placeholder Article that carries only search filters: the date from DateUtils
        // for 2, the current ordering key and descending order. It stores that Article in
        // MyApplication.instance.article before navigating to ArticlesFragment in SEARCH mode.
        showAllButton.setOnClickListener {
            val article = Article()
            article.title_linkable = 1
            //setting filter for search params
            article.queryParams = hashMapOf<String, String>(
                "published_at_from" to DateUtils().getDateFromDaysAgo(2),
                "orderby" to selectedTrendingType,
                "order" to "DESC"
            )
            // Only "hits" gets the most-read title, and any other key gets the newest title.
            if(selectedTrendingType == "hits")
                article.title = "Najčitanije"
            else
                article.title = "Najnovije"
            MyApplication.instance.article = article
            val directions = NavGraphDirections.actionViewArticles(
                ArticlesFragment.SourceType.SEARCH,
                ""
            )
            findNavController().navigate(directions)
        }

    }

    /**
     * Taps on the already active ordering are ignored, as are taps while inProgress is true.
     * Otherwise the ordering is switched, the buttons are restyled, the shared Article is rebuilt
     * and the data is reloaded.
     */
    private fun select(trendingType: String) {
        if (selectedTrendingType != trendingType) {
            if (!inProgress) {
                selectedTrendingType = trendingType
                // The active button gets white text on the trending color, and the other gets
                // trending text on a transparent background.
                if (trendingType == "hits") {
                    newestButton.setTextColor(
                        ContextCompat.getColor(
                            MyApplication.instance.applicationContext,
                            R.color.trending
                        )
                    )
                    newestButton.setBackgroundColor(
                        ContextCompat.getColor(
                            MyApplication.instance.applicationContext,
                            R.color.transparent
                        )
                    )
                    mostReadButton.setTextColor(
                        ContextCompat.getColor(
                            MyApplication.instance.applicationContext,
                            R.color.white
                        )
                    )
                    mostReadButton.setBackgroundColor(
                        ContextCompat.getColor(
                            MyApplication.instance.applicationContext,
                            R.color.trending
                        )
                    )
                } else if (trendingType == "published_at") {
                    mostReadButton.setTextColor(
                        ContextCompat.getColor(
                            MyApplication.instance.applicationContext,
                            R.color.trending
                        )
                    )
                    mostReadButton.setBackgroundColor(
                        ContextCompat.getColor(
                            MyApplication.instance.applicationContext,
                            R.color.transparent
                        )
                    )
                    newestButton.setTextColor(
                        ContextCompat.getColor(
                            MyApplication.instance.applicationContext,
                            R.color.white
                        )
                    )
                    newestButton.setBackgroundColor(
                        ContextCompat.getColor(
                            MyApplication.instance.applicationContext,
                            R.color.trending
                        )
                    )
                }
                // Builds the same Article as the show-all click does, so
                // MyApplication.instance.article follows the current selection even if show-all is
                // never tapped.
                val article = Article()
                article.title_linkable = 1
                //setting filter for search params
                article.queryParams = hashMapOf<String, String>(
                    "published_at_from" to DateUtils().getDateFromDaysAgo(2),
                    "orderby" to selectedTrendingType,
                    "order" to "DESC"
                )
                if(selectedTrendingType == "hits")
                    article.title = "Najčitanije"
                else
                    article.title = "Najnovije"
                MyApplication.instance.article = article
                loadData()
            }
        }
    }

    /**
     * Sets the first query, for example orderby "published_at" with order "DESC", then observes
     * the view model's article list for the lifetime of the fragment's view.
     */
    fun initializeData() {
        val map = hashMapOf<String, String>(
            "published_at_from" to DateUtils().getDateFromDaysAgo(2),
            "orderby" to selectedTrendingType,
            "order" to "DESC"
        )

        viewModel.setParams(queryParams = map)

        viewModel.getArticles().observe(viewLifecycleOwner, { newList ->
            articles.clear()
            articles.addAll(newList)
            mRecyclerView.adapter!!.notifyDataSetChanged()
            // Scrolling to position 0 shows the new ordering from its first item rather than from
            // the old scroll offset.
            mRecyclerView.scrollToPosition(0)
        })
    }

    /**
     * The category is only stored here.
     */
    fun setCategory(category: Category) {
        this.category = category
    }

    fun setOnListFragmentInteractionListener(listener: OnListFragmentInteractionListener) {
        this.mListener = listener
    }

    /**
     * Item taps are forwarded only when a listener has been set through
     * setOnListFragmentInteractionListener, and are dropped otherwise.
     */
    override fun onListFragmentInteraction(article: Article) {
        if (null != mListener) {
            // Notify the listener that an item has been selected.
            mListener!!.onListFragmentInteraction(article)
        }
    }

    /**
     * The new list does not come back from this method. It arrives through the observer registered
     * in initializeData, so that method must have run first.
     */
    private fun loadData() {
        // Redraws the adapter with the list as it is before the new parameters are sent.
        mRecyclerView.adapter!!.notifyDataSetChanged()
        val map = hashMapOf<String, String>(
            "published_at_from" to DateUtils().getDateFromDaysAgo(2),
            "orderby" to selectedTrendingType,
            "order" to "DESC"
        )
        viewModel.setParams(queryParams = map)
        viewModel.loadArticles()
    }


}
