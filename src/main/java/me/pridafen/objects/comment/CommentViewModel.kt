/*
 * Holds the state of the comment screen and exposes it as LiveData that network callbacks fill
 * through postValue. The params map is shared and sticky: a call without params reuses the last
 * map, and manipulateParams adds extended_fields to it in place. The IDs of comments this user
 * creates are stored in SharedPreferences per article. When a page is loaded with offset 0 or no
 * offset, those comments are fetched separately. Only the ones still in DRAFT status are kept, and
 * they are put in front of the page. Reactions and new comments each go through a fresh
 * CommentRepository.
 */
package me.pridafen.objects.comment

import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import me.pridafen.services.SharedPreferences

class CommentViewModel : ViewModel() {

    /**
     * Set by get and read by loadComments, so get must run before getNextBatch.
     */
    internal var articleID: Int = 0
    private var reportedComment: Comment? = null
    /**
     * The comment whose replies were last requested; loadReplies reads it.
     */
    private var parentID: Int = 0
    private val extendedFields: String = "user_reaction,creator"
    /**
     * Used for top-level pages; it also asks for user_reaction on nested replies.
     */
    private val commentsExtendedFields: String = "user_reaction,creator,replies.user_reaction"
    /**
     * Reused whenever a call passes null params, and mutated in place by manipulateParams.
     */
    private var params: MutableMap<String, String> = mutableMapOf()

    internal val comments = MutableLiveData<List<Comment>>()
    /**
     * The first value is the parent comment ID, so an observer can tell which comment the replies
     * belong to.
     */
    val replies = MutableLiveData<Pair<Int, List<Comment>>>()
    val reactions = MutableLiveData<Comment>()

    private val _createdComment = MutableLiveData<Comment>()
    val createdComment: LiveData<Comment>
        get() = _createdComment


    @JvmName("get")
    fun get(articleID: Int, params: MutableMap<String, String>? = null): LiveData<List<Comment>> {
        this.params = params ?: this.params
        this.articleID = articleID
        return comments
    }

    fun fetchRepliesFor(commentID: Int, params: MutableMap<String, String>? = null) {
        this.params = params ?: this.params
        this.parentID = commentID

        // parentID and params are still updated when commentID is 0; only the fetch is skipped.
        if (commentID != 0) {
            loadReplies()
        }
    }

    fun getNextBatch(params: MutableMap<String, String>? = null) {
        this.params = params ?: this.params
        loadComments()
    }

    fun createReaction(commentID: Int, reaction: CommentReaction) {
        CommentRepository().createReaction(commentID, reaction, extendedFields) { (comment, error) ->
            if (error == null && comment != null) {
                reactions.postValue(comment)
            } else {
                // A failed reaction posts an empty comment, which matches none in the list.
                reactions.postValue(Comment())
            }
        }
    }

    fun destroyReaction(commentID: Int) {
        CommentRepository().destroyReaction(commentID, extendedFields) { (comment, error) ->
            if (error == null && comment != null) {
                reactions.postValue(comment)
            } else {
                // A failed reaction posts an empty comment, which matches none in the list.
                reactions.postValue(Comment())
            }
        }
    }

    fun createComment(articleID: Int, content: String, userName: String, parentID: Int? = null) {
        CommentRepository().createComment(articleID, content, userName, parentID, extendedFields) { (comment, error) ->
            if (error == null && comment != null) {
                addToDrafted(comment)
                _createdComment.postValue(comment)
            } else {
                // null tells the screen that the comment was not created.
                _createdComment.postValue(null)
            }
        }
    }

    /**
     * The empty values are posted before the observers are removed, so the next observer first
     * sees an empty list and parent 0 instead of the previous article's data.
     */
    fun removeObservers(owner: LifecycleOwner) {
        comments.postValue(listOf())
        comments.removeObservers(owner)

        replies.postValue(Pair(0, ArrayList()))
        replies.removeObservers(owner)

        _createdComment.removeObservers(owner)
        reactions.removeObservers(owner)
    }

    /**
     * Example: with no entry for article 5, new comment 12 gives {"5": [12]}; a second comment 40
     * appends to make [12, 40]. Duplicates are not checked.
     */
    private fun addToDrafted(comment: Comment) {
        val draftedComments = SharedPreferences.draftedComments
        if (draftedComments[comment.article_id.toString()] == null) {
            draftedComments[comment.article_id.toString()] = arrayListOf(comment.id)
        } else {
            draftedComments[comment.article_id.toString()]?.add(comment.id)
        }
        // The edited map is written back through the setter.
        SharedPreferences.draftedComments = draftedComments
    }


    private fun loadComments() {
        // The shared map is edited in place, so extended_fields stays in it for later calls.
        params = manipulateParams(params, true)

        CommentRepository().get(articleID, params) { (comments, error) ->
            // ako nema gresaka
            if (error == null && comments != null) {
                // ako je offset veci od nule naknadno ucitavaj komentare
                if ((params["offset"]?.toInt() ?: 0) > 0) {
                    this.comments.postValue(comments)
                } else {
                    // ako je offset 0 onda uzmi worke sa komenatrima, i kaci ih u pdocetku
                    val draftedIDs: String = SharedPreferences.draftedComments[articleID.toString()]?.joinToString("|") ?: ""
                    val draftedParams: MutableMap<String, String> = mutableMapOf("id" to draftedIDs)
                    CommentRepository().get(articleID, draftedParams) { (drafted, error) ->
                        if (error == null && drafted != null) {
                            val preparedComments = ArrayList<Comment>().apply {
                                // zadrzi samo komentare koji su jos u draftu i stavi ih ispred ostalih
                                val cleanedDraftedComments: List<Comment> = cleanDraftedComment(articleID, drafted)
                                // Drafts go first, then the requested page.
                                addAll(cleanedDraftedComments)
                                addAll(comments)
                            }
                            this.comments.postValue(preparedComments)
                        }
                    }
                }
            }
        }
    }


    /**
     * Filters the fetched comments to those with status DRAFT. It rewrites the stored IDs for the
     * article to just those, and returns the same filtered list. Example: stored [12, 40], with 12
     * still DRAFT and 40 not, stores [12] and returns comment 12.
     */
    internal fun cleanDraftedComment(articleID: Int, comments: List<Comment>): List<Comment> {
        val draftedComments = SharedPreferences.draftedComments
        val stillDrafted = mutableListOf<Comment>().apply {
            comments.forEach {
                if (it.status == "DRAFT") {
                    add(it)
                }
            }
        }

        // resetuj inicijalnu listu drafta
        draftedComments[articleID.toString()] = ArrayList()
        // napuni je samo komentarima koji su jos u draftu
        stillDrafted.forEach {
            draftedComments[articleID.toString()]?.add(it.id)
        }
        SharedPreferences.draftedComments = draftedComments

        return mutableListOf<Comment>().apply {
            comments.forEach {
                if (it.status == "DRAFT") {
                    add(it)
                }
            }
        }
    }


    private fun loadReplies() {
        // This edits the shared map too. If loadComments already put commentsExtendedFields in it,
        // replies are fetched with that value, not extendedFields.
        val params = manipulateParams(params, false)
        // Kept for this request, so a later fetch for another comment doesn't take its replies.
        val parentID = this.parentID
        // Replies are posted only on success; a failure posts nothing.
        CommentRepository().getReplies(parentID, params) { (replies, error) ->
            if (error == null && replies != null) {
                this.replies.postValue(Pair(parentID, replies))
            }
        }
    }


    /**
     * A caller's own extended_fields is kept; the default is added only when the key is absent.
     * true picks the top-level set, false the single-comment set.
     */
    private fun manipulateParams(params: MutableMap<String, String>, comments: Boolean): MutableMap<String, String> {
        if (!params.containsKey("extended_fields")) {
            if (comments) {
                params["extended_fields"] = commentsExtendedFields
            } else {
                params["extended_fields"] = extendedFields
            }
        }
        return params
    }


    /**
     * Stores the comment for a later reportComment call; null makes that call do nothing.
     */
    fun prepareReportComment(comment: Comment?) {
        reportedComment = comment
    }

    /**
     * The ID is saved as reported before the request is sent, whatever the server then answers.
     * reportedComment is not cleared afterwards.
     */
    fun reportComment() {
        val id = reportedComment?.id

        if (id != null) {
            val reportedCommentIDs = SharedPreferences.reportedComments.toMutableList()
            reportedCommentIDs.add(id)
            SharedPreferences.reportedComments = reportedCommentIDs.toList()

            CommentRepository().reportComment(id) { (_, _) ->
                Log.d("aha", "aha")
            }
        }


    }
}
