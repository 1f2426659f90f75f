/*
 * Shows an article's comments and their replies as one flat, paged list that can be pulled to
 * refresh, and sends reactions, replies, reports and sign-in requests to the view model or to
 * navigation. onCreateView runs initializeData before initializeViews because the adapter is built
 * over the same comments list that the observers later change in place before calling
 * notifyDataSetChanged. Each page is requested with the params map, whose offset grows by limit
 * after every batch that arrives. The loading and endReached flags decide whether a scroll or a
 * reaction may start a request. Replies sit directly after their parent in the list and are hidden
 * again by removing them.
 */
package me.pridafen.objects.comment

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import me.pridafen.R
import me.pridafen.services.MyApplication

class CommentsFragment :
    Fragment(),
    CommentsRecyclerViewAdapter.OnCommentInteractionListener {
    /**
     * Query parameters for the next page. The comments observer moves the offset forward, and both
     * refreshData and onDestroyView replace the map with getInitialParams.
     */
    private lateinit var params: MutableMap<String, String>

    private lateinit var mView: View

    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mLoadMoreLoader: View
    private lateinit var mPullToRefresh: SwipeRefreshLayout
    private lateinit var mAddCommentBtn: Button

    /**
     * The adapter holds this same list instance, so every change is made in place. The list is
     * only reassigned in initializeData, which runs before a new adapter is built.
     */
    private lateinit var comments: MutableList<Comment>

    private val args by navArgs<CommentsFragmentArgs>()
    private val commentViewModel by lazy {
        ViewModelProviders.of(this).get(CommentViewModel::class.java)
    }

    /**
     * Set by the comments observer and checked before scroll-triggered loads. loading also blocks
     * reactions while one is in flight.
     */
    private var endReached = false
    private var initialLoad = true
    private var loading = false

    /**
     * Time of the last onStop, compared against the current time in onStart.
     */
    private var lastSeenTimestamp: Long = System.currentTimeMillis()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        initializeData()
        initializeViews(inflater, container)
        initializeCommentsObserver()
        initializeRepliesObserver()
        initializeReactionsObserver()
        turnOnLoader()
        commentViewModel.getNextBatch(getInitialParams())
        return mView
    }

    override fun onStart() {
        super.onStart()
        // 15 * 60 * 1000 = 900000 ms. If the fragment was stopped for more than fifteen minutes,
        // the list is reloaded from offset 0.
        if (System.currentTimeMillis() - lastSeenTimestamp > (15 * 60 * 1000)) {
            refreshData()
        }
    }

    override fun onStop() {
        super.onStop()
        lastSeenTimestamp = System.currentTimeMillis()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the observers and resets paging, so the next view starts again from the first
        // page.
        commentViewModel.removeObservers(this)
        params = getInitialParams()
    }

    private fun initializeData() {
        initialLoad = true
        comments = mutableListOf()
        params = getInitialParams()
    }

    private fun initializeCommentsObserver() {
        val actionOrigin = MyApplication.instance.actionOrigin
        // The login and register buttons set this origin before navigating. Returning here then
        // reopens comment writing for the stored comment, and handleCommentReply clears both
        // values so this runs once.
        if (actionOrigin != null && !actionOrigin.isBlank()) {
            if (actionOrigin == "POST_COMMENT") {
                handleCommentReply(MyApplication.instance.selectedComment)
            }
        }

        commentViewModel.get(
            args.articleID,
            params
        ).observe(this) { apiResponse: List<Comment> ->
            if (apiResponse.isNotEmpty()) {
                // Only ids that occur exactly once in this response are kept. For ids [5, 7, 7],
                // only 5 is added. The check does not compare against comments already in the
                // list.
                val commentsById = apiResponse.groupBy { comment -> comment.id }
                val uniqueCommentsById = commentsById.filter { pair -> pair.value.size == 1 }
                val commentsToAdd: MutableList<Comment> = mutableListOf()
                uniqueCommentsById.entries.forEach { entry ->
                    commentsToAdd.addAll(entry.value)
                }
                comments.addAll(commentsToAdd)
            }

            apiResponse.forEach { comment ->
                if (comment.replies?.data?.isNotEmpty() == true) {
                    // Replies go right after the comment whose id matches the first reply's
                    // parent_id. If no comment matches, indexOfFirst gives -1 and the replies are
                    // inserted at position 0.
                    val index = comments.indexOfFirst { item -> item.id == comment.replies!!.data!![0].parent_id }
                    comments.addAll(index + 1, comment.replies!!.data!!)
                }
            }
            mRecyclerView.adapter!!.notifyDataSetChanged()

            // all returns true on an empty list, so an empty response also marks the end.
            endReached = apiResponse.all { comment -> comment.status == "DRAFT" }

            initialLoad = false

            // Missing keys count as 0. For example, offset "0" with limit "10" becomes "10" for
            // the next call.
            params["offset"] = "${(params["offset"]?.toInt() ?: 0) + (params["limit"]?.toInt() ?: 0)}"
            turnOffLoader()
        }
    }

    private fun initializeRepliesObserver() {
        // first is the parent comment's id and second is its replies, inserted just below the
        // parent.
        commentViewModel.replies.observe(this) { pair ->
            val index = comments.indexOfFirst { it.id == pair.first }
            comments.addAll(index + 1, pair.second)
            mRecyclerView.adapter!!.notifyDataSetChanged()
        }
    }

    private fun initializeReactionsObserver() {
        commentViewModel.reactions.observe(this) { comment ->
            val commentIndex = comments.indexOfFirst { it.id == comment.id }
            if (commentIndex != -1) {
                val oldComment = comments[commentIndex]
                comment.visible_replies = oldComment.visible_replies
                comment.avatarColor = oldComment.avatarColor
                comments.removeAt(commentIndex)
                comments.add(commentIndex, comment)
            }

            loading = false
            mRecyclerView.adapter!!.notifyDataSetChanged()
        }
    }

    private fun fetchRepliesFor(comment: Comment) {
        // Replies are requested oldest first, unlike the newest-first top-level pages.
        val replyParams: MutableMap<String, String> = mutableMapOf("orderby" to "created_at", "order" to "asc")
        return commentViewModel.fetchRepliesFor(comment.id, replyParams)
    }

    private fun loadNextBatch() {
        commentViewModel.getNextBatch(this.params)
    }

    private fun initializeViews(inflater: LayoutInflater, container: ViewGroup?) {
        mView = inflater.inflate(
            R.layout.comments_fragment_layout,
            container,
            false
        )
        mView.findViewById<ImageView>(R.id.back_button).setOnClickListener(::handleBackButtonClick)
        mLoadMoreLoader = mView.findViewById(R.id.load_more_loader)
        val headerText = mView.findViewById<TextView>(R.id.header_text)
        headerText.text = getString(R.string.label_loc_comments_ctx_comments, args.commentsCount.toString())
        mPullToRefresh = mView.findViewById(R.id.pullToRefresh)
        mPullToRefresh.setOnRefreshListener {
            refreshData()
        }
        // Starting in the refreshing state makes the turnOnLoader call in onCreateView skip the
        // bottom loader, so the pull spinner shows until the first batch arrives.
        mPullToRefresh.isRefreshing = true

        mAddCommentBtn = mView.findViewById(R.id.add_comment_button)
        mAddCommentBtn.setOnClickListener {
            handleCommentReply(null)
        }
        if (MyApplication.instance.user != null) mAddCommentBtn.text = getText(R.string.btn_1_loc_comments_ctx_add_comment_as_a_logged_in_user)

        mRecyclerView = mView.findViewById(R.id.recycler_view)
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        mRecyclerView.adapter =
            CommentsRecyclerViewAdapter(comments, this)
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                handleRecyclerViewScroll(recyclerView, newState)
            }
        })

        mView.findViewById<ConstraintLayout>(R.id.add_comment_unregistered).visibility =
            if (MyApplication.instance.user != null) View.GONE else View.VISIBLE

        mView.findViewById<TextView>(R.id.register_button).setOnClickListener {
            MyApplication.instance.actionOrigin = "POST_COMMENT"
            // Observers are dropped before leaving. onCreateView registers them again when the
            // view is rebuilt.
            commentViewModel.removeObservers(this)
            findNavController().navigate(R.id.registerFragment)
        }
        mView.findViewById<TextView>(R.id.login_button).setOnClickListener {
            MyApplication.instance.actionOrigin = "POST_COMMENT"
            commentViewModel.removeObservers(this)
            findNavController().navigate(R.id.loginFragment)
        }
        mView.findViewById<ImageView>(R.id.logoImage).setOnClickListener {
            // popBackStack with inclusive false returns to homeFragment and keeps it on the stack.
            findNavController().popBackStack(R.id.homeFragment, false)
        }
    }

    /**
     * Clears the list and restarts from offset 0. The loading flag is left as it is.
     */
    private fun refreshData() {
        comments.clear()
        mRecyclerView.adapter!!.notifyDataSetChanged()
        this.params = getInitialParams()
        commentViewModel.getNextBatch(this.params)
    }

    private fun turnOnLoader() {
        loading = true
        if (!mPullToRefresh.isRefreshing) mLoadMoreLoader.visibility = View.VISIBLE
        mRecyclerView.scrollToPosition(this.comments.size - 1)
    }

    private fun turnOffLoader() {
        loading = false
        mPullToRefresh.isRefreshing = false
        mLoadMoreLoader.visibility = View.GONE
    }

    override fun handleShowReplies(comment: Comment) {
        // When visible_replies is true, replies are fetched. Otherwise every non-DRAFT comment
        // whose parent_id equals this comment's id is removed from the list.
        return if (comment.visible_replies) this.fetchRepliesFor(comment)
        else {
            this.comments.removeAll { it -> it.parent_id == comment.id && it.status != "DRAFT" }
            mRecyclerView.adapter!!.notifyDataSetChanged()
        }
    }

    override fun handleCommentReaction(comment: Comment, reaction: CommentReaction) {
        // Signed out, reacting leads to signing in.
        if (MyApplication.instance.user == null) return findNavController().navigate(CommentsFragmentDirections.actionCommentsFragmentToAuthSelectionFragment())
        // Taps are ignored while a reaction request is pending. The reactions observer resets the
        // flag.
        if (loading) return
        loading = true
        // Repeating the reaction the user already gave removes it. Any other reaction is created.
        if ((comment.userLiked() == true && reaction.isLike) || (comment.userDisliked() == true && reaction.isDislike)) {
            return this.commentViewModel.destroyReaction(comment.id)
        }
        return this.commentViewModel.createReaction(comment.id, reaction)
    }

    override fun handleCommentReply(parent: Comment?) {
        MyApplication.instance.actionOrigin = null
        MyApplication.instance.selectedComment = null
        val argsBundle = bundleOf(
            "articleID" to args.articleID,
            "articleImage" to args.articleImage,
            "articleTitle" to args.articleTitle
        )
        MyApplication.instance.user?.let { argsBundle.putString("userName", it.username) }

        parent?.let {
            // A level-0 comment becomes the parent itself. For a deeper comment, its own parent_id
            // is sent instead, so the new reply joins that same thread.
            if (it.level == 0) argsBundle.putInt("parentID", it.id)
            else argsBundle.putInt("parentID", it.parent_id)

            // A blank author name is shown as the anonymous label in the tag.
            if (it.user_name.isBlank()) argsBundle.putString(
                "tag",
                getString(R.string.info_lbl_loc_comment_writing_ctx_anonymous_commentator)
            )
            else argsBundle.putString("tag", it.user_name)
            argsBundle.putString("parentBody", it.content)
            argsBundle.putString("parentUsername", it.user_name)
        }

        return findNavController().navigate(R.id.createCommentFragment, argsBundle)
    }

    override fun handleMoreButton(comment: Comment) {
        // The view model keeps this comment until the confirmation dialog reports it or cancels
        // with null.
        commentViewModel.prepareReportComment(comment)
        CommentReportBottomSheetDialogFragment.newInstance(comment.user_name, this)
            .show(childFragmentManager, null)
    }

    private fun handleRecyclerViewScroll(recyclerView: RecyclerView, scrollState: Int) {
        // canScrollVertically(1) is false only at the bottom. Waiting for SCROLL_STATE_IDLE
        // triggers at most one load per stop of the scroll.
        if (!recyclerView.canScrollVertically(1) &&
            scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            if (!loading && !endReached) {
                turnOnLoader()
                loadNextBatch()
                recyclerView.adapter!!.notifyDataSetChanged()
            }
            if (endReached) view?.requestLayout()
        }
    }

    private fun handleBackButtonClick(view: View) {
        findNavController().popBackStack()
    }

    /**
     * The first page is the 10 newest comments, sorted by created_at in descending order.
     */
    private fun getInitialParams(): MutableMap<String, String> {
        return mutableMapOf(
                "limit" to "10",
                "offset" to "0",
                "order" to "DESC",
                "orderby" to "created_at"
            )
    }

    private fun showConfirmDialog() {
        val alertDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(
            requireContext()
        )

        alertDialogBuilder.setTitle(R.string.alert_loc_comments_ctx_reporting_comments_title)
        alertDialogBuilder.setMessage(R.string.alert_loc_comments_ctx_reporting_comments_subtitle)

        // Confirming reports the comment held by prepareReportComment. Cancelling clears that
        // comment.
        alertDialogBuilder.setPositiveButton(R.string.alert_loc_comments_ctx_report_comment,
            DialogInterface.OnClickListener { dialog, id ->
                commentViewModel.reportComment()
                mRecyclerView.adapter?.notifyDataSetChanged()
            }).setNegativeButton(
            R.string.alert_loc_comments_ctx_cancel_reporting_comment
        ) { dialog, id ->
            commentViewModel.prepareReportComment(null)
            dialog.dismiss()
        }

        val alertDialog: AlertDialog? = alertDialogBuilder.create()
        alertDialog?.show()

        // getButton returns the buttons only after show(), so the text colours are set after the
        // dialog is displayed.
        val negativeButton: Button? = alertDialog?.getButton(AlertDialog.BUTTON_NEGATIVE)
        negativeButton?.setTextColor(
            ResourcesCompat.getColor(
                resources,
                R.color.colorAccent,
                null
            )
        )

        val positiveButton: Button? = alertDialog?.getButton(AlertDialog.BUTTON_POSITIVE)
        positiveButton?.setTextColor(
            ResourcesCompat.getColor(
                resources,
                R.color.colorAccent,
                null
            )
        )
    }


    /**
     * A report always goes through the confirmation dialog before reportComment is called.
     */
    override fun report() {
        showConfirmDialog()
    }
}
