/*
 * Lists the user's saved articles with search, pull-to-refresh, swipe-to-remove and an edit mode
 * for bulk selection and removal. initializeViews inflates and wires every view once;
 * onActivityCreated then shows either the empty notice or starts loading through setUpData, whose
 * observer fills allArticles (the unfiltered search source) and articles (the list the adapter
 * holds). Saved and selected ids live on MyApplication.instance; this fragment changes those lists
 * in place and then calls notifyDataSetChanged. The loading, endReached and offset fields gate
 * scroll paging, and editMode switches row taps between selecting and opening an article.
 */
package me.pridafen.objects.profile

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import me.pridafen.R
import me.pridafen.objects.article.Article
import me.pridafen.objects.article.ArticleRepository
import me.pridafen.objects.article.ArticlesViewModel
import me.pridafen.objects.article.MyArticleRecyclerViewAdapter
import me.pridafen.objects.article.helpers.OnListFragmentInteractionListener
import me.pridafen.services.MyApplication

/**
 * Passed to the adapter as its listener at construction, so row taps arrive in
 * onListFragmentInteraction.
 */
class SavedArticlesFragment : Fragment(),
    OnListFragmentInteractionListener {

    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mView: View
    private lateinit var mPullToRefresh: SwipeRefreshLayout
    private lateinit var editButton: Button
    private lateinit var selectAllButton: Button
    private lateinit var removeButton: Button
    private lateinit var savedArticleIds: List<Int>
    private lateinit var searchText: EditText
    /**
     * Every loaded article, unaffected by the search text; onTextChanged rebuilds articles from
     * it.
     */
    private var allArticles: MutableList<Article> = mutableListOf()
    /**
     * The same list object is handed to the adapter, so it is only ever cleared and refilled,
     * never reassigned; a new list would leave the adapter showing the old one.
     */
    private var articles: MutableList<Article> = mutableListOf()
    private lateinit var mLoader: View
    private lateinit var noResultsTitle: ConstraintLayout
    private lateinit var homeButton: Button
    private lateinit var searchWrapper: ConstraintLayout

    /**
     * True from turnOnLoader until turnOffLoader; it stops the scroll listener from starting a
     * second load meanwhile.
     */
    private var loading: Boolean  = false
    /**
     * Set when a batch returns fewer than limit items. For example, with limit 1000 a batch of 240
     * sets it true and stops further scroll loads.
     */
    private var endReached: Boolean = false
    private var editMode: Boolean = false
    /**
     * Advanced by limit after each batch and reset to 0 by refreshData.
     */
    private var offset: Int = 0;

    /**
     * Created on first use and scoped to this fragment, so the same view model serves setUpData,
     * loadNextBatch and selectArticle.
     */
    private val articleViewModel: ArticlesViewModel by lazy {
        ViewModelProviders.of(this).get(ArticlesViewModel::class.java)
    }

    private var limit: Int = 1000

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        initializeViews(inflater, container)
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        savedArticleIds = MyApplication.instance.savedArticleIds
        // With nothing saved, no request is made: leftover rows are cleared, the edit button is
        // hidden and the loader stopped.
        if(savedArticleIds.isEmpty()) {
            if(articles.size > 0) {
                articles.clear()
                mRecyclerView.adapter!!.notifyDataSetChanged();
            }
            editButton.visibility = View.GONE
            noResultsTitle.visibility = View.VISIBLE;
            homeButton.setOnClickListener {
                findNavController().navigate(R.id.homeFragment)
            }
            turnOffLoader()
        }
        else {
            noResultsTitle.visibility = View.GONE
            editButton.visibility = View.VISIBLE

            setUpData()
        }
    }

    override fun onResume() {
        if(articles.size > 0) {
            // Walks from the end so removeAt(i) never shifts an index still to be visited. This
            // drops rows for articles unsaved elsewhere, for example from the article screen,
            // while this fragment was paused; the search filter's source list drops them too.
            allArticles.removeAll { MyApplication.instance.savedArticleIds.indexOf(it.id) == -1 }
            for(i in articles.size - 1 downTo 0) {
                if(MyApplication.instance.savedArticleIds.indexOf(articles[i].id) == -1) {
                    articles.removeAt(i)
                }
            }
            mRecyclerView.adapter!!.notifyDataSetChanged()
        }
        super.onResume()
    }


    /**
     * If rows are already held, only the loader is hidden, so a repeated call does not fetch or
     * duplicate data.
     */
    fun setUpData() {
        if(articles.size > 0) {
            turnOffLoader()
            return
        }

        // Each emission appends to both lists, then articles is de-duplicated using Article
        // equality; allArticles is not de-duplicated.
        articleViewModel.getSavedArticles(limit, offset).observe(this, Observer { data ->
            allArticles.addAll(data)
            articles.addAll(data)
            val distinctArticles = articles.distinct()
            articles.clear()
            articles.addAll(distinctArticles)
            mRecyclerView.adapter!!.notifyDataSetChanged()
            offset += limit
            // Fewer items than requested marks the end; exactly limit items leaves paging open.
            endReached = data.count () < limit
            turnOffLoader()
            // Edit and empty-state visibility follow the list contents after each emission.
            if(articles.isEmpty()) {
                editButton.visibility = View.GONE
                noResultsTitle.visibility = View.VISIBLE;
                editButton.visibility = View.GONE
            }
            else {
                noResultsTitle.visibility = View.GONE
                editButton.visibility = View.VISIBLE
            }
        })
    }

    private fun initializeViews(inflater: LayoutInflater, container: ViewGroup?) {
        mView = inflater.inflate(R.layout.saved_articles_fragment_layout, container, false)

        noResultsTitle = mView.findViewById(R.id.noSavedArticlesNotification)
        homeButton = mView.findViewById(R.id.backToHome)
        searchWrapper = mView.findViewById(R.id.search_wrapper)
        searchText = mView.findViewById(R.id.searchEditText)
        mLoader = mView.findViewById(R.id.loader)
        editButton = mView.findViewById(R.id.bulkEditButton)
        editButton.setOnClickListener {
            toggleEditing()
        }


        mView.findViewById<ImageButton>(R.id.homeFragmentButton).setOnClickListener {
            findNavController().navigate(R.id.homeFragment)
        }
        mView.findViewById<ImageButton>(R.id.savedArticlesFragment).setImageResource(R.drawable.icn_bookmark_solid)

        mView.findViewById<ImageButton>(R.id.interestsFragmentButton).setOnClickListener {
            findNavController().navigate(R.id.interestsFragment)
        }
        mView.findViewById<ImageButton>(R.id.profileFragment).setOnClickListener {
            findNavController().navigate(R.id.profileFragment)
        }

        mPullToRefresh = mView.findViewById(R.id.pullToRefresh)

        mPullToRefresh.setOnRefreshListener {
            refreshData()
        }

        // The refresh spinner shows from the start; turnOffLoader stops it once the first data
        // arrives.
        mPullToRefresh.isRefreshing = true

        mRecyclerView = mView.findViewById(R.id.recycler_view)
        // Set the adapter
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        mRecyclerView.adapter = MyArticleRecyclerViewAdapter(articles, this)

        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Loads only when the list cannot scroll further down, scrolling has settled, no
                // load is running and the end has not been reached.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE && !loading && !endReached) {
                    turnOnLoader()
                    loadNextBatch()
                    recyclerView.adapter!!.notifyDataSetChanged()
                }
            }
        })

        //Swipe to delete
        val deleteIcon = ContextCompat.getDrawable(requireContext(), R.drawable.icn_close_white)


        // Swipe left only; 0 for drag directions means rows cannot be reordered.
        val swipeToDeleteCallback: ItemTouchHelper.SimpleCallback = object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
                // Returning before the super call also skips the default translation, so in edit
                // mode the row does not follow the finger.
                if(editMode) return;

                val itemView = viewHolder.itemView
                val itemHeight = itemView.bottom - itemView.top
                val background = ColorDrawable()
                background.color = mView.context.resources.getColor(R.color.merlot)
                // On a left swipe dX is negative, so the red background spans from the right edge
                // leftwards. For example, right 1080 and dX -300 give bounds 780 to 1080.
                background.setBounds(itemView.right + dX.toInt(), itemView.top, itemView.right, itemView.bottom)
                background.draw(c)

                // Calculate position of delete icon (fixed 100px square, vertically centered)
                val iconSize = 100
                // With itemHeight 200 the margin is (200 - 100) / 2 = 50, so the icon's top is
                // itemView.top + 50.
                val deleteIconTop = itemView.top + (itemHeight - iconSize) / 2

                // The right margin equals the vertical margin: with right 1080 and height 200 the
                // icon spans 930 to 1030.
                val deleteIconLeft = itemView.right - (itemHeight - iconSize) / 2 - iconSize
                val deleteIconRight = itemView.right - (itemHeight - iconSize) / 2
                val deleteIconBottom = deleteIconTop + iconSize

                // Draw the delete icon
                deleteIcon!!.setBounds(deleteIconLeft, deleteIconTop, deleteIconRight, deleteIconBottom)
                deleteIcon.draw(c)



                // Called after drawing the background and icon so the default behaviour still
                // moves the row with the swipe.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // The adapter is taken from the current view, and the row to remove comes from the
                // holder's adapter position.
                val adapter = requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter as MyArticleRecyclerViewAdapter
                adapter.removeAt(viewHolder.adapterPosition)
            }

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                return false
            }
        }

        val swipeToDelete = ItemTouchHelper(swipeToDeleteCallback)
        swipeToDelete.attachToRecyclerView(mRecyclerView)

        val itemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        val dividerDrawable = ResourcesCompat.getDrawable(resources, R.drawable.article_divider, null)
        itemDecoration.setDrawable(dividerDrawable!!)
        mRecyclerView.addItemDecoration(itemDecoration)

        homeButton.setOnClickListener {
            findNavController().navigate(R.id.homeFragment)
        }

        selectAllButton = mView.findViewById(R.id.selectAll)
        selectAllButton.setOnClickListener {
            // The current label picks the branch, so the label strings here and in toggleEditing
            // must match exactly.
            if(selectAllButton.text.equals("Ozna\u010di sve")) {
                // Only currently listed rows are selected, so an active search limits select-all
                // to matching articles.
                val selectedIds = articles.map { article -> article.id  }
                MyApplication.instance.selectedArticleIds.addAll(selectedIds)
                mRecyclerView.adapter!!.notifyDataSetChanged()
                selectAllButton.text = "Poni\u0161tite sve"
            }
            else {
                // Removes every selected id greater than zero.
                MyApplication.instance.selectedArticleIds.removeAll { it > 0 }
                mRecyclerView.adapter!!.notifyDataSetChanged()
                selectAllButton.text = "Ozna\u010di sve";
            }

        }

        removeButton = mView.findViewById(R.id.removeFromBookmarksButton)
        removeButton.setOnClickListener {
            val articleRepository = ArticleRepository()

            // Local saved ids are pruned only when the request succeeds; either way edit mode
            // exits and the list reloads from the server, unless the screen was left meanwhile.
            articleRepository.bulkRemoveSavedArticles { (_, err) ->
                if (err == null) MyApplication.instance.savedArticleIds.removeAll { MyApplication.instance.selectedArticleIds.indexOf(it) > -1 }
                // Once the fragment's view is gone, the UI steps are skipped; the saved ids are
                // still pruned on success.
                if (view == null) return@bulkRemoveSavedArticles
                toggleEditing()
                refreshData()
            }
        }
        searchText.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Runs on each edit: a blank query keeps every article, otherwise titles are matched
            // case-insensitively, so "ab" matches "Abc".
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                articles.clear()
                articles.addAll(allArticles.filter {
                    it.title.contains(s.toString(), true) || s.isNullOrBlank()
                })

                mRecyclerView.adapter!!.notifyDataSetChanged()
            }
        })
        mView.findViewById<ImageView>(R.id.logoImage).setOnClickListener() {
            // Pops back to the home destination, keeping home itself on the stack.
            findNavController().popBackStack(R.id.homeFragment, false)
        }

    }


    /**
     * Needs a live view, because view!! is used for the header and remove button.
     */
    fun toggleEditing() {
        closeKeyboard()
        editMode = !editMode
        if(editMode) {
            editButton.text = "Otka\u017ei"
            view!!.findViewById<ImageButton>(R.id.backImageButton).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.title).visibility = View.GONE
            selectAllButton.visibility = View.VISIBLE;
            view!!.findViewById<AppCompatButton>(R.id.removeFromBookmarksButton).visibility = View.VISIBLE;
        }
        else {
            // Leaving edit mode clears all positive selected ids and resets the select-all label,
            // so the next edit session starts empty.
            MyApplication.instance.selectedArticleIds.removeAll { it > 0 }
            editButton.text = "Uredi"
            selectAllButton.text = "Ozna\u010di sve";
            view!!.findViewById<ImageButton>(R.id.backImageButton).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.title).visibility = View.VISIBLE
            selectAllButton.visibility = View.GONE;
            view!!.findViewById<AppCompatButton>(R.id.removeFromBookmarksButton).visibility = View.GONE;

        }
        (mRecyclerView.adapter as MyArticleRecyclerViewAdapter).toggleEditing(editMode)
        mRecyclerView.adapter!!.notifyDataSetChanged();
    }

    private fun handleBackButtonClick(view: View) {
        findNavController().popBackStack()
    }

    /**
     * Passes the current limit and offset; offset is advanced only in the setUpData observer.
     */
    private fun loadNextBatch() {
        articleViewModel.getNextBatch(limit, offset)
    }


    private fun turnOnLoader() {
        loading = true
        // The bottom loader is shown only when the pull-to-refresh spinner is not already showing.
        if(!mPullToRefresh.isRefreshing) mLoader.visibility = View.VISIBLE
        mRecyclerView.scrollToPosition(articles.size - 1)

    }

    /**
     * The search bar is shown only when rows exist, so an empty result also hides the search
     * field.
     */
    private fun turnOffLoader() {
        if(articles.count() > 0 ){
            searchWrapper.visibility = View.VISIBLE
        }
        else {
            searchWrapper.visibility = View.GONE
        }
        loading = false;
        mPullToRefresh.isRefreshing = false;
        mLoader.visibility = View.GONE
    }

    fun refreshData() {
        closeKeyboard()
        // Clearing the text first fires onTextChanged, which refills articles from allArticles;
        // both lists are cleared right after, so nothing stale remains.
        searchText.setText("")
        offset = 0;
        articles.clear()
        allArticles.clear()
        mRecyclerView.adapter!!.notifyDataSetChanged()
        loadNextBatch()
    }

    /**
     * In edit mode a tap adds or removes the article's id from the shared selection; otherwise the
     * article is stored on the view model and its slug passed to the detail screen.
     */
    override fun onListFragmentInteraction(article: Article) {
        if(editMode) {
            if(MyApplication.instance.selectedArticleIds.indexOf(article.id) > -1) {
                MyApplication.instance.selectedArticleIds.remove(article.id)
            }
            else {
                MyApplication.instance.selectedArticleIds.add(article.id)
            }
            mRecyclerView.adapter!!.notifyDataSetChanged();
        }
        else {
            articleViewModel.selectArticle(article);
            val action = SavedArticlesFragmentDirections.goToSavedArticle(article.slug)
            findNavController().navigate(action)
        }

    }

    /**
     * Any exception is ignored, for example when view!! or requireContext fails because the
     * fragment has no view or context.
     */
    protected fun closeKeyboard() {
        try{
            mView.clearFocus()
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view!!.windowToken, 0)
        } catch (exception: Exception) {
        }
    }
}
