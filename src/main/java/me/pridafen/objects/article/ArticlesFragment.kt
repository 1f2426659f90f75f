/*
 * Shows a scrolling list of article rows for one category, tag, topic, page or search query, and
 * loads more rows as the user reaches the bottom. onCreate decides the source type and slug from
 * the navigation arguments, and onCreateView inflates the views and starts the matching initialize
 * method. Each initialize method observes its view model, appends every emitted batch to the
 * shared rows list, and advances offset, which loadNextBatch and refreshData reuse for later
 * requests. The loading and endReached flags gate the scroll listener so only one batch is
 * requested at a time. Tapping a row either opens the article or opens another list, passing
 * search state through MyApplication.
 */
package me.pridafen.objects.article

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import me.pridafen.NavGraphDirections
import me.pridafen.R
import me.pridafen.helpers.HelperNavigator
import me.pridafen.objects.article.helpers.OnListFragmentInteractionListener
import me.pridafen.objects.category.Category
import me.pridafen.objects.category.CategoryViewModel
import me.pridafen.objects.landingPageModule.LandingPageModuleRecyclerViewAdapter
import me.pridafen.objects.landingPageModule.LandingPageModuleRow
import me.pridafen.objects.page.Page
import me.pridafen.objects.page.PageViewModel
import me.pridafen.objects.tag.Tag
import me.pridafen.objects.tag.TagViewModel
import me.pridafen.objects.topic.Topic
import me.pridafen.objects.topic.TopicViewModel
import me.pridafen.services.MyApplication

class ArticlesFragment: Fragment(), OnListFragmentInteractionListener, HelperNavigator {
    private val args: ArticlesFragmentArgs by navArgs()
    private val rows = mutableListOf<LandingPageModuleRow>()
    /**
     * Scoped to this fragment, so it is a different instance from the activity-scoped
     * articleViewModel created in onCreate.
     */
    private val searchViewModel: ArticlesViewModel by lazy { ViewModelProviders.of(this).get(ArticlesViewModel::class.java)  }
    private val categoryViewModel: CategoryViewModel by lazy { ViewModelProviders.of(this).get(CategoryViewModel::class.java)  }
    private val tagViewModel: TagViewModel by lazy { ViewModelProviders.of(this).get(TagViewModel::class.java)  }
    private val topicViewModel: TopicViewModel by lazy { ViewModelProviders.of(this).get(TopicViewModel::class.java)  }
    private val pageViewModel: PageViewModel by lazy { ViewModelProviders.of(this).get(PageViewModel::class.java)  }

    private lateinit var articleViewModel: ArticlesViewModel
    private lateinit var mView: View
    private lateinit var mToolbar: ConstraintLayout
    private lateinit var mToolbarTitle: TextView
    private lateinit var mLoader: View
    private lateinit var mPullToRefresh: SwipeRefreshLayout
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mSearchButton: ImageButton

    private var category: Category? = null
    private var tag: Tag? = null
    private var topic: Topic? = null
    private var page: Page? = null

    /**
     * True from turnOnLoader until the next batch arrives in turnOffLoader; while set, the scroll
     * listener requests nothing.
     */
    private var loading = false
    /**
     * Set after each batch; once true, reaching the bottom of the list no longer requests more
     * rows.
     */
    private var endReached = false
    private lateinit var articlesCountWrapper: ConstraintLayout

    private lateinit var articlesCount: TextView

    enum class SourceType {
        CATEGORY,
        PAGE,
        TAG,
        TOPIC,
        SEARCH
    }

    private var sourceType = SourceType.CATEGORY;
    /**
     * Starts as LANDING_PAGE and is replaced by the navigation argument in onCreate; refreshData
     * restores the view models' preferredType from this value.
     */
    private var articlesViewModelMode = ArticlesViewModelMode.LANDING_PAGE;
    private var objectSlug = ""
    private var tagSlug: String? = ""
    private var categorySlug: String? = ""
    private var topicSlug: String? = ""
    /**
     * Starts at construction time and is reset in onStop; onStart compares against it to decide
     * whether to reload.
     */
    private var lastSeenTimestamp: Long = System.currentTimeMillis();
    /**
     * Page size for every request; offset grows by this amount after each batch, for example 0,
     * 20, 40.
     */
    private var limit = 20
    private var offset = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        articleViewModel = activity?.let {
            ViewModelProviders.of(it).get(ArticlesViewModel::class.java)
        } ?: throw Exception("Invalid Activity")

        // getString returns the "" default only when the key is missing, so a key stored with a
        // null value still gives null; isNullOrBlank below handles both cases.
        tagSlug = arguments?.getString("tagSlug", "")
        categorySlug = arguments?.getString("categorySlug", "")
        topicSlug = arguments?.getString("topicSlug", "")
        articlesViewModelMode = args.articlesViewModelMode

        // Explicit slugs take precedence in the order tag, category, topic. For example, with a
        // blank tagSlug and categorySlug "news", the source becomes CATEGORY with slug "news".
        // Only when all three are blank are the sourceType and slug navigation arguments used.
        if (!tagSlug.isNullOrBlank()) {
            sourceType = SourceType.TAG
            objectSlug = tagSlug!!;
        } else if (!categorySlug.isNullOrBlank()) {
            sourceType = SourceType.CATEGORY
            objectSlug = categorySlug!!;
        } else if (!topicSlug.isNullOrBlank()) {
            sourceType = SourceType.TOPIC
            objectSlug = topicSlug!!;
        } else {
            sourceType = args.sourceType
            objectSlug = args.slug ?: "";
        }
    }

    /**
     * Keeps only the last path segment and drops any query string, recursing after each cut. For
     * example, "a/b/c?x=1" becomes "b/c?x=1", then "c?x=1", then "c".
     */
    private fun cleanSlug() {
        if (objectSlug.indexOf("/") > -1) {
            objectSlug = objectSlug.substring(objectSlug.indexOf("/") + 1)
            cleanSlug()
        }
        if (objectSlug.indexOf("?") > -1) {
            objectSlug = objectSlug.substring(0, objectSlug.indexOf("?"))
            cleanSlug()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Rows persist in the fragment instance while its view is recreated, for example after
        // returning from another destination. Once rows exist, the views are not inflated again,
        // no data is reloaded and the earlier mView is returned.
        if (rows.size == 0) {
            this.initializeViews(inflater, container)
            this.cleanSlug()
            when (sourceType) {
                SourceType.CATEGORY -> initializeCategoryData(objectSlug, limit, offset)
                SourceType.TAG -> initializeTagData(objectSlug, limit, offset)
                SourceType.TOPIC -> initializeTopicData(objectSlug, limit, offset)
                SourceType.PAGE -> initializePageData(objectSlug, limit, offset)
                SourceType.SEARCH -> initializeSearchData(objectSlug, limit, offset)
            }
        }
        return mView
    }

    override fun onStart() {
        super.onStart()
        // 15 * 60 * 1000 is 900000 ms. On the first start the timestamp is only moments old, so
        // this branch runs only after the fragment has been stopped for longer than that.
        if (System.currentTimeMillis() - this.lastSeenTimestamp > 15 * 60 * 1000) { // if more than 15 minutes have passed since the fragment was last seen
            this.refreshData(); //refresh the data...
        }
    }

    private fun initializeCategoryData(slug: String, limit: Int = 10, offset: Int = 0) {
        categoryViewModel.setNavigator(this)
        // The row observer is registered inside the category observer, so each category emission
        // registers another row observer.
        categoryViewModel.getCategory(slug).observe(this, { category ->
            this.category = category;
            handleToolbarTextChange(category.name)
            if (!category.color.isNullOrBlank()) {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // for example a missing "#".
                mToolbar.setBackgroundColor(Color.parseColor(category.color))
            }
            categoryViewModel.getModuleRows(objectSlug, articlesViewModelMode, limit, offset).observe(this, {
                // Each emitted list is appended, not swapped in, so later batches extend what is
                // already shown.
                rows.addAll(it)
                mRecyclerView.adapter!!.notifyDataSetChanged()
                this.offset += limit
                // In landing-page mode the module rows are treated as complete, so paging stops
                // unless the branch below switches to the article list.
                this.endReached = it.isEmpty() || categoryViewModel.preferredType == ArticlesViewModelMode.LANDING_PAGE
                this.category?.landing_page?.run {
                    // For a landing page with show_articles == 1, the view model switches to LIST
                    // and offset returns to 0. The next scroll to the bottom then requests
                    // getNextBatch(20, 0) for the plain article list instead of continuing the
                    // landing-page offset.
                    if (show_articles == 1 && categoryViewModel.preferredType == ArticlesViewModelMode.LANDING_PAGE) {
                        this@ArticlesFragment.endReached = false
                        categoryViewModel.preferredType = ArticlesViewModelMode.LIST
                        this@ArticlesFragment.offset = 0
                    }
                }
                this.turnOffLoader()
            })
        })
    }

    private fun initializeTagData(slug: String, limit: Int = 10, offset: Int = 0) {
        tagViewModel.setNavigator(this)
        // Follows the same flow as initializeCategoryData, without the toolbar color step.
        tagViewModel.getTag(slug).observe(this, { tag ->
            this.tag = tag;
            handleToolbarTextChange(tag.name)
            tagViewModel.getModuleRows(slug, articlesViewModelMode, limit, offset).observe(this, {
                rows.addAll(it)
                mRecyclerView.adapter!!.notifyDataSetChanged()
                this.offset += limit
                this.endReached = it.isEmpty() || tagViewModel.preferredType == ArticlesViewModelMode.LANDING_PAGE
                this.tag?.landing_page?.run {
                    if (show_articles == 1 && tagViewModel.preferredType == ArticlesViewModelMode.LANDING_PAGE) {
                        this@ArticlesFragment.endReached = false
                        tagViewModel.preferredType = ArticlesViewModelMode.LIST
                        this@ArticlesFragment.offset = 0
                    }
                }
                this.turnOffLoader()
            })
        })
    }

    private fun initializeTopicData(slug: String, limit: Int = 10, offset: Int = 0) {
        topicViewModel.setNavigator(this)
        // Follows the same flow as initializeTagData, using the topic view model and the topic's
        // landing page.
        topicViewModel.getTopic(slug).observe(this, { topic ->
            this.topic = topic;
            handleToolbarTextChange(topic.name)
            topicViewModel.getModuleRows(slug, articlesViewModelMode, limit, offset).observe(this, {
                rows.addAll(it)
                mRecyclerView.adapter!!.notifyDataSetChanged()
                this.offset += limit
                this.endReached = it.isEmpty() || topicViewModel.preferredType == ArticlesViewModelMode.LANDING_PAGE
                this.topic?.landing_page?.run {
                    if (show_articles == 1 && topicViewModel.preferredType == ArticlesViewModelMode.LANDING_PAGE) {
                        this@ArticlesFragment.endReached = false
                        topicViewModel.preferredType = ArticlesViewModelMode.LIST
                        this@ArticlesFragment.offset = 0
                    }
                }
                this.turnOffLoader()
            })
        })
    }

    private fun initializePageData(slug: String, limit: Int = 10, offset: Int = 0) {
        pageViewModel.setNavigator(this)
        // Follows the same flow as initializeTagData, except that the toolbar shows the page title
        // instead of a name.
        pageViewModel.getPage(slug).observe(this, { page ->
            this.page = page;
            handleToolbarTextChange(page.title)
            pageViewModel.getModuleRows(slug, articlesViewModelMode, limit, offset).observe(this, {
                rows.addAll(it)
                mRecyclerView.adapter!!.notifyDataSetChanged()
                this.offset += limit
                this.endReached = it.isEmpty() || pageViewModel.preferredType == ArticlesViewModelMode.LANDING_PAGE
                this.page?.landing_page?.run {
                    if (show_articles == 1 && pageViewModel.preferredType == ArticlesViewModelMode.LANDING_PAGE) {
                        this@ArticlesFragment.endReached = false
                        pageViewModel.preferredType = ArticlesViewModelMode.LIST
                        this@ArticlesFragment.offset = 0
                    }
                }
                this.turnOffLoader()
            })
        })
    }

    private fun initializeSearchData(slug: String, limit: Int = 10, offset: Int = 0) {
        var articlesViewModelMode = ArticlesViewModelMode.LIST
        var titleSlug = slug

        // A non-empty query uses ELASTIC mode; an empty one falls back to LIST.
        if (slug.length > 0) {
            articlesViewModelMode = ArticlesViewModelMode.ELASTIC
        }
        // A pending article stored by onListFragmentInteraction supplies the toolbar title and the
        // query parameters. It is cleared here so that it is used for only one search.
        if (MyApplication.instance.article != null && MyApplication.instance.article!!.queryParams != null) {
            titleSlug = MyApplication.instance.article!!.title
            searchViewModel.setParams(10, 0, MyApplication.instance.article!!.queryParams!!)
            MyApplication.instance.article = null
        }
        handleToolbarTextChange(titleSlug)
        // Search results are not grouped into modules. Each article gets its own single-item row
        // with the type D layout.
        searchViewModel.searchArticles(slug, limit, offset, articlesViewModelMode).observe(this, {
            for (i in it.indices) {
                rows.add(LandingPageModuleRow(R.layout.article_list_item_type_d_layout, listOf(it[i])))
            }
            mRecyclerView.adapter!!.notifyDataSetChanged()
            this.offset += limit
            // Unlike the other sources, search stops paging only when a batch comes back empty.
            this.endReached = it.isEmpty()
            this.turnOffLoader()
            // An empty rows list at this point means no result has arrived since the last refresh,
            // so the no-results panel is shown. Otherwise a positive total appears in the header,
            // for example "(42)".
            if (rows.isEmpty()) {
                view!!.findViewById<ConstraintLayout>(R.id.noResultsWrapper).visibility = View.VISIBLE
            } else if (MyApplication.instance.totalCount > 0) {
                articlesCountWrapper.visibility = View.VISIBLE
                articlesCount.text = "(" + MyApplication.instance.totalCount + ")"
            }
        })
    }

    /**
     * Reuses the current limit and offset. The offset is advanced only by the observers above when
     * a batch arrives.
     */
    private fun loadNextBatch() {
        when (sourceType) {
            SourceType.CATEGORY -> categoryViewModel.getNextBatch(limit, offset)
            SourceType.TAG -> tagViewModel.getNextBatch(limit, offset)
            SourceType.TOPIC -> topicViewModel.getNextBatch(limit, offset)
            SourceType.PAGE -> pageViewModel.getNextBatch(limit, offset)
            SourceType.SEARCH -> searchViewModel.getNextBatch(limit, offset)
        }
    }

    private fun initializeViews(inflater: LayoutInflater, container: ViewGroup?) {
        mView = inflater.inflate(R.layout.articles_fragment_layout, container, false)
        mView.findViewById<ImageView>(R.id.backButton).setOnClickListener(this::handleBackButtonClick)
        mToolbar = mView.findViewById(R.id.toolbar)
        mToolbarTitle = mView.findViewById(R.id.toolbarTitle)
        mLoader = mView.findViewById(R.id.loader)
        articlesCountWrapper = mView.findViewById(R.id.articlesCountWrapper)
        articlesCount = mView.findViewById(R.id.articlesCount)
        mPullToRefresh = mView.findViewById(R.id.pullToRefresh)
        mPullToRefresh.setOnRefreshListener { this.refreshData() }
        // Starts with the pull-to-refresh spinner showing, so the first load needs no separate
        // loader; turnOffLoader hides the spinner.
        mPullToRefresh.isRefreshing = true
        mRecyclerView = mView.findViewById(R.id.recycler_view)
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        mRecyclerView.adapter = LandingPageModuleRecyclerViewAdapter(rows, this)
        mRecyclerView.addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // canScrollVertically(1) is false only when the list cannot scroll further down.
                // Together with the idle state and both flags, this requests one batch per stop at
                // the bottom.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE && !loading && !endReached) {
                    turnOnLoader()
                    loadNextBatch()
                    recyclerView.adapter!!.notifyDataSetChanged();
                }
            }
        })
        val logoImage = mView.findViewById<ImageView>(R.id.logoImage)
        logoImage.setOnClickListener {
            val controller: NavController = findNavController()
            // Pops back to the existing home entry and keeps it (inclusive is false), instead of
            // pushing a new home destination.
            controller.popBackStack(R.id.homeFragment, false)
        }
        mSearchButton = mView.findViewById(R.id.goToSearchImageButton)
        mSearchButton.setOnClickListener {
            val searchBundle = Bundle()
            // The current slug is passed as searchPrefix so the search screen can start from it.
            searchBundle.putString("searchPrefix", objectSlug)
            val controller: NavController = findNavController()
            controller.navigate(R.id.searchFragment, searchBundle)
        }

    }

    private fun turnOnLoader() {
        loading = true
        // Avoids showing two spinners when a pull-to-refresh is already in progress.
        if (!mPullToRefresh.isRefreshing) {
            mLoader.visibility = View.VISIBLE
        }
        mRecyclerView.scrollToPosition(rows.size - 1)
    }

    private fun turnOffLoader() {
        // Each completed load also shows the toolbar.
        mToolbar.visibility = View.VISIBLE
        loading = false
        mPullToRefresh.isRefreshing = false
        mLoader.visibility = View.GONE
    }

    private fun refreshData() {
        // Starts again from an empty list at offset 0, so the first batch replaces the old
        // content.
        offset = 0
        rows.clear()
        when (sourceType) {
            // Undoes the switch to LIST that a show_articles landing page may have made, so the
            // refresh begins again in the mode given by the navigation arguments. Search keeps its
            // current parameters.
            SourceType.CATEGORY -> { categoryViewModel.preferredType = articlesViewModelMode }
            SourceType.TAG -> { tagViewModel.preferredType = articlesViewModelMode }
            SourceType.TOPIC -> { topicViewModel.preferredType = articlesViewModelMode }
            SourceType.PAGE -> { pageViewModel.preferredType = articlesViewModelMode }
            else -> { }
        }
        mRecyclerView.adapter!!.notifyDataSetChanged()
        this.loadNextBatch()
    }

    private fun handleToolbarTextChange(newText: String?) {
        mToolbarTitle.text = newText;
    }

    private fun handleBackButtonClick(view: View) {
        // goBack is evaluated first; goToHome runs only when there was nothing to pop.
        when (true) {
            goBack() -> {
            }
            else -> {
                goToHome()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        lastSeenTimestamp = System.currentTimeMillis();
    }

    override fun goBack(): Boolean {
        val controller: NavController = findNavController()
        return controller.popBackStack()
    }

    override fun goToHome() {
        // This branch is taken only when the source is a category whose data never arrived through
        // the observer in initializeCategoryData.
        if (sourceType == SourceType.CATEGORY && category == null) {
            // unknown category: leave via a back key press and open the category page in Chrome
            activity?.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            activity?.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.news-portal.example/" + categorySlug))
            // NEW_TASK is required here because the activity is started from the application
            // context, not from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Pinning the package means the link opens in that browser app rather than through an
            // app chooser.
            intent.setPackage("com.android.chrome")
            MyApplication.instance.applicationContext.startActivity(intent)
        } else {
            val controller: NavController = findNavController()
            // Removes this fragment and everything above it from the back stack before opening
            // home, so back from home does not return here.
            controller.popBackStack(R.id.articlesFragment, true)
            controller.navigate(R.id.homeFragment)
        }

    }

    override fun onListFragmentInteraction(article: Article) {
        // A row whose title_linkable is 0 opens the article itself; any other value opens another
        // article list.
        if (article.title_linkable == 0) {
            val action = ArticlesFragmentDirections.viewListArticle(article.slug)
            val controller = findNavController()
            val currentDestination = controller.currentDestination
            // Navigates only while this fragment is the current destination, so a second tap after
            // navigation has begun does not run the action from another destination.
            if (currentDestination != null && currentDestination.id == R.id.articlesFragment) {
                controller.navigate(action)
            }
        } else {
            // Any link_data_source other than topic, tag or category, including null, leads to a
            // search list.
            var sourceType = SourceType.SEARCH
            // Clears any earlier pending article so that a topic, tag or category link never
            // carries over old search parameters.
            MyApplication.instance.article = null
            when (article.link_data_source) {
                "topic" -> sourceType = SourceType.TOPIC
                "tag" -> sourceType = SourceType.TAG
                "category" -> sourceType = SourceType.CATEGORY
                else -> {
                    // turn "key=value&key=value" link params into the query map
                    if (!article.link_params.isNullOrBlank()) {
                        // Each "key=value" pair is split at its first "=", so a value may hold
                        // "=" and a pair with no "=" gets an empty value.
                        val params = article.link_params.split("&")

                        // Starts a new map on each tap, so parameters from an earlier tap on the
                        // same article are not merged in.
                        article.queryParams = HashMap()
                        for (i in params.indices) {
                            article.queryParams!![params[i].substringBefore("=")] = params[i].substringAfter("=", "")
                        }
                    }
                    // Stored for initializeSearchData in the next fragment, which reads its title
                    // and queryParams and then clears it.
                    MyApplication.instance.article = article
                }
            }
            // link_slugs becomes the slug argument, which the next fragment's onCreate reads as
            // args.slug when no tag, category or topic slug argument is set.
            val action = NavGraphDirections.actionViewArticles(sourceType, article.link_slugs, article.articlesViewModelMode)
            findNavController().navigate(action)
        }
    }

}
