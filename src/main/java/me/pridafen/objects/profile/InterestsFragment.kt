/*
 * Shows the user's category interests in a list, with each category marked by the push and email
 * flags from the user's subscriptions. Subscriptions load first. Their first emission starts the
 * categories observer, and each later one reloads categories, so the flags can be merged as soon
 * as categories arrive. Scrolling to the bottom, pull-to-refresh and changed toggles all feed back
 * into the two view models, and the loader and spinner clear once categories come in.
 */
package me.pridafen.objects.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import me.pridafen.R
import me.pridafen.helpers.HelperNavigator
import me.pridafen.objects.category.Category
import me.pridafen.objects.category.CategoryRecyclerViewAdapter
import me.pridafen.objects.category.CategoryViewModel
import me.pridafen.objects.subscription.OnSubscriptionChangedListener
import me.pridafen.objects.subscription.Subscription
import me.pridafen.objects.subscription.SubscriptionViewModel

class InterestsFragment : Fragment(), HelperNavigator, OnSubscriptionChangedListener {
    private lateinit var mLoader: View
    private lateinit var mView: View
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mToolbarTitle: TextView
    private lateinit var mPullToRefresh: SwipeRefreshLayout
    /**
     * Both view models are scoped to this fragment and are created on first access, which happens
     * in the observer setup below.
     */
    private val categoryViewModel: CategoryViewModel by lazy {
        ViewModelProviders.of(this).get(CategoryViewModel::class.java)
    }
    private val subscriptionsViewModel: SubscriptionViewModel by lazy {
        ViewModelProviders.of(this).get(SubscriptionViewModel::class.java)
    }
    /**
     * This becomes true only when the first subscriptions emission arrives, so after that
     * onCreateView returns the kept view instead of inflating again.
     */
    private var isInitialized: Boolean = false
    /**
     * Together, loading and endReached stop the scroll listener from starting another load while
     * one is pending or after a short page.
     */
    private var loading = false
    private var endReached = false
    private var offset = 0
    private val categories: MutableList<Category> = mutableListOf()
    /**
     * This list is replaced on each subscriptions emission. The categories list is cleared and
     * refilled in place instead, because the adapter holds that instance.
     */
    private var subscriptions: MutableList<Subscription> = mutableListOf()
    private var limit = 10

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (!this.isInitialized) {
            this.initializeViews(inflater, container)
            this.initializeSubscriptionsData(this.limit, this.offset)
        }

        return this.mView
    }

    private fun initializeViews(inflater: LayoutInflater, container: ViewGroup?) {
        this.mView = inflater.inflate(R.layout.interests_fragment_layout, container, false)
        this.mView.findViewById<ImageView>(R.id.back_button).setOnClickListener(this::handleBackButtonClick)
        this.mToolbarTitle = this.mView.findViewById(R.id.toolbarTitle)
        this.mLoader = this.mView.findViewById(R.id.loader)
        this.mView.findViewById<ImageButton>(R.id.interestsFragmentButton)
            .setImageResource(R.drawable.icn_interests_solid)
        this.mView.findViewById<ImageButton>(R.id.savedArticlesFragment).setOnClickListener {
            this.findNavController().navigate(R.id.savedArticlesFragment)
        }
        this.mView.findViewById<ImageButton>(R.id.profileFragment).setOnClickListener {
            this.findNavController().navigate(R.id.profileFragment)
        }

        this.mPullToRefresh = this.mView.findViewById(R.id.pullToRefresh)
        this.mPullToRefresh.setOnRefreshListener {
            this.refreshData()
        }
        // The spinner shows from the start and is cleared by turnOffLoader after the first
        // categories emission.
        this.mPullToRefresh.isRefreshing = true
        this.mRecyclerView = this.mView.findViewById(R.id.recycler_view)
        this.mRecyclerView.layoutManager = LinearLayoutManager(this.context)
        this.mRecyclerView.adapter = CategoryRecyclerViewAdapter(this.categories, this.subscriptions, this)
        this.mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // This fires only once scrolling stops while the list cannot move further down,
                // for example after a fling reaches the last row.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE && !loading && !endReached) {
                    turnOnLoader()
                    // The categories endpoint takes no page, so this asks for the list again.
                    recyclerView.adapter!!.notifyDataSetChanged()
                    categoryViewModel.loadCategories()
                }
            }
        })
        this.mView.findViewById<ImageView>(R.id.logoImage).setOnClickListener {
            this.findNavController().popBackStack(R.id.homeFragment, false)
        }
    }

    private fun initializeSubscriptionsData(limit: Int = 10, offset: Int = 0) {
        this.subscriptionsViewModel.setNavigator(this)
        // The observer is bound to the fragment's lifecycle, so it receives data only while the
        // fragment is at least started.
        this.subscriptionsViewModel.getSubscriptions().observe(this, Observer { subscriptions ->
            this.subscriptions = subscriptions.toMutableList()
            (this.mRecyclerView.adapter as CategoryRecyclerViewAdapter).updateSubscriptions(subscriptions)
            this.mRecyclerView.adapter!!.notifyDataSetChanged()
            // The first emission creates the categories observer; later ones, such as after
            // pull-to-refresh, only ask for categories again.
            if (this.isInitialized) {
                this.categoryViewModel.loadCategories()
            } else {
                this.initializeCategoryData(limit, offset)
            }
        })
    }

    private fun initializeCategoryData(limit: Int = 10, offset: Int = 0) {
        this.isInitialized = true
        this.categoryViewModel.setNavigator(this)
        this.categoryViewModel.getCategories().observe(this, Observer { categories ->
            this.categories.clear()
            this.categories.addAll(categories)
            // Copies each subscription's flags onto the category with the matching id; a
            // subscription with no matching category is ignored.
            for (subscription in this.subscriptions) {
                val category: Category? = this.categories.firstOrNull { it.id == subscription.category_id }
                if (category != null) {
                    category.push_notification = subscription.push_notification
                    category.email_digest = subscription.email_digest
                }
            }
            this.mRecyclerView.adapter!!.notifyDataSetChanged()
            this.offset += limit
            // With limit 10, a response of 7 categories sets endReached to true, and so does an
            // empty response.
            this.endReached = categories.isEmpty() || categories.size < this.limit
            this.turnOffLoader()
        })
    }

    /**
     * Falls back to the home screen when there is nothing on the back stack to pop.
     */
    private fun handleBackButtonClick(view: View) {
        if (!this.goBack()) {
            this.goToHome()
        }
    }

    override fun goBack(): Boolean {
        return this.findNavController().popBackStack()
    }

    override fun goToHome() {
        val navController: NavController = this.findNavController()
        // Pops the articles destination and everything above it before opening home.
        navController.popBackStack(R.id.articlesFragment, true)
        navController.navigate(R.id.homeFragment)
    }

    /**
     * Receives a category whose flags already hold the new values and sends them to the
     * subscriptions view model.
     */
    override fun onSubscriptionChanged(category: Category) {
        this.subscriptionsViewModel.subscribe(category, category.push_notification, category.email_digest)
    }

    private fun turnOnLoader() {
        this.loading = true
        // The small loader appears only when the pull-to-refresh spinner is not already showing,
        // so the two indicators do not overlap.
        if (!this.mPullToRefresh.isRefreshing) this.mLoader.visibility = View.VISIBLE
        this.mRecyclerView.scrollToPosition(this.categories.size - 1)
    }

    private fun turnOffLoader() {
        this.loading = false
        this.mPullToRefresh.isRefreshing = false
        this.mLoader.visibility = View.GONE
    }

    /**
     * Clearing both lists before reloading empties the screen. The subscriptions emission that
     * follows reloads categories because isInitialized is already true.
     */
    private fun refreshData() {
        this.offset = 0
        this.subscriptions.clear()
        this.categories.clear()
        this.mRecyclerView.adapter!!.notifyDataSetChanged()
        this.subscriptionsViewModel.loadSubscriptions()
    }
}
