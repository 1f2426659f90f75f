/*
 * Shows a list of comments in a RecyclerView. The layout resource id doubles as the view type: a
 * comment whose id is in the reported set gets a placeholder row with no data bound, and every
 * other comment gets a full row. The full row is filled by populateWith, which sets its texts,
 * runs the reply, reaction, avatar and container helpers, and then applies the draft or regular
 * styling. Taps are passed to the optional listener. The holder also writes visible_replies,
 * firstTime and avatarColor back onto the Comment objects, so these values last across rebinds
 * while the list instance is kept.
 */
package me.pridafen.objects.comment

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import me.pridafen.R
import me.pridafen.helpers.DateUtils
import me.pridafen.helpers.FunctionsHelper
import me.pridafen.services.ColorService
import me.pridafen.services.MyApplication
import me.pridafen.services.SharedPreferences

class CommentsRecyclerViewAdapter(
    private val comments: List<Comment>,
    private val mListener: OnCommentInteractionListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Callbacks the row views use to hand user actions back to the screen. Each call site uses a
     * safe call, so a null listener turns taps into no-ops.
     */
    interface OnCommentInteractionListener {
        fun handleCommentReply(parent: Comment? = null)

        fun handleCommentReaction(comment: Comment, reaction: CommentReaction)

        fun handleShowReplies(comment: Comment)

        fun handleMoreButton(comment: Comment)

        fun report()
    }


    /**
     * Returns a layout id, not a small integer, so onCreateViewHolder can inflate the type
     * directly. The reported set is read on every call, so a comment reported later switches to
     * the placeholder layout the next time its row is rebound.
     */
    override fun getItemViewType(position: Int): Int {
        val currentComment = comments[position]
        return if (SharedPreferences.reportedComments.contains(currentComment.id)) {
            R.layout.comments_reported_recycler_view_item_layout
        } else {

            R.layout.comments_recycler_view_item_layout

        }

    }

    /**
     * The when must list every layout id that getItemViewType can return; any other id throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {


        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(viewType, parent, false)

        return when(viewType){
            R.layout.comments_recycler_view_item_layout -> {
                ViewHolder(view, mListener)

            }

            R.layout.comments_reported_recycler_view_item_layout -> {
                ReportViewHolder(view)
            }
            else -> throw IllegalArgumentException("Invalid type: $viewType")
        }


    }

    /**
     * Reported rows fall through with nothing bound, because ReportViewHolder has no fields to
     * fill.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val currentComment = comments[position]


        if (holder is ViewHolder) {
            holder.populateWith(currentComment)
        }

    }

    override fun getItemCount(): Int {
        return comments.size
    }

    /**
     * Views are looked up once per holder. Holders are recycled between comments, so every
     * visibility, alpha, text and listener that one bind changes must be set again on the next
     * bind.
     */
    inner class ViewHolder(val mView: View, private val listener: OnCommentInteractionListener? = null) : RecyclerView.ViewHolder(mView) {

        private var container: ConstraintLayout = mView.findViewById(R.id.container)
        private val draftedNotice : FrameLayout = mView.findViewById(R.id.drafted_notice)
        private val draftedSeparator : ImageView = mView.findViewById(R.id.drafted_separator)
        private val visibleRepliesSeparator : ImageView = mView.findViewById(R.id.visible_replies_separator)
        private val actions : ConstraintLayout = mView.findViewById(R.id.actions_container)
        private var userName: TextView = mView.findViewById(R.id.user_name)
        private var content: TextView = mView.findViewById(R.id.content)
        private var timestamp: TextView = mView.findViewById(R.id.timestamp)
        private var likes: TextView = mView.findViewById(R.id.like_text)
        private var dislikes: TextView = mView.findViewById(R.id.dislike_text)
        private var repliesBtn: TextView = mView.findViewById(R.id.replies_button)
        private val repliesBtnContainer: LinearLayout = mView.findViewById(R.id.replies_button_container)
        private var likeBtn: ImageView = mView.findViewById(R.id.like_button)
        private var dislikeBtn: ImageView = mView.findViewById(R.id.dislike_button)
        private var replyBtn: TextView = mView.findViewById(R.id.reply_button)
        private var userAvatar: ImageView = mView.findViewById(R.id.user_avatar)
        private val userInitials : TextView = mView.findViewById(R.id.user_initials)
        private val separator : ImageView = mView.findViewById(R.id.separator)
        private var moreButton: ImageButton = mView.findViewById(R.id.comment_more)



        /**
         * A comment with an empty user_name shows the localized anonymous label instead of a blank
         * name.
         */
        fun populateWith(comment: Comment) {

            userName.text = if(comment.user_name.isEmpty()){
                mView.resources.getString(R.string.info_lbl_loc_comment_writing_ctx_anonymous_commentator)
            }
            else {
                comment.user_name
            }


            content.text = comment.content
            likes.text = comment.likes.toString()
            dislikes.text = comment.dislikes.toString()
            timestamp.text = DateUtils().toCommentTimeString(comment.created_at)

            // The reply tap passes this comment as the parent argument. The default null is left
            // for callers that omit a parent.
            replyBtn.setOnClickListener { listener?.handleCommentReply(comment) }

            separator.visibility =
                if(comment.level > 0) View.VISIBLE
                else View.GONE

            visibleRepliesSeparator.visibility =
                if(comment.visible_replies) View.VISIBLE
                else View.GONE




            initializeShowRepliesButton(comment)
            initializeLikeDislikeButtons(comment)
            initializeAvatar(comment)
            initializeContainer(comment)

            // The status is compared as an exact string. Anything other than "DRAFT" gets the
            // regular styling, which resets what a previous draft bind changed on a recycled
            // holder.
            if(comment.status == "DRAFT"){
                populateDraftedComment()
            }
            else{
                populateRegularComment(comment)

            }


        }

        /**
         * Hides the actions, the more button and the indent separator, and dims the text to half
         * opacity. This overrides the separator value set earlier in populateWith.
         */
        private fun populateDraftedComment() {

            actions.visibility = View.GONE
            draftedNotice.visibility = View.VISIBLE
            draftedSeparator.visibility = View.VISIBLE
            separator.visibility = View.GONE
            moreButton.visibility = View.GONE

            content.alpha = 0.5f
            userName.alpha = 0.5f

        }

        /**
         * Undoes every change populateDraftedComment makes, so a recycled holder that showed a
         * draft comes back to full opacity with its actions visible.
         */
        private fun populateRegularComment(comment: Comment) {
            actions.visibility = View.VISIBLE
            draftedNotice.visibility = View.GONE
            draftedSeparator.visibility = View.GONE
            // Regular comments show the indent separator for replies only, as set at the top of
            // populateWith; the branch runs last, so its value is what remains.
            separator.visibility = if(comment.level > 0) View.VISIBLE else View.GONE
            moreButton.visibility = View.VISIBLE

            content.alpha = 1f
            userName.alpha = 1f


        }

        private fun initializeLikeDislikeButtons(comment: Comment) {

            // With no signed-in user, reactions are sent with user id 0.
            val user = MyApplication.instance.user

            val userId = user?.id ?: 0


            // The two reactions differ only in their last two arguments: 1, 0 for a like and 0, 1
            // for a dislike. The listeners are replaced on every bind, so a recycled row never
            // reports a reaction for its previous comment.
            likeBtn.setOnClickListener {
                listener?.handleCommentReaction(comment, CommentReaction(comment.id, userId, 1, 0))
            }

            dislikeBtn.setOnClickListener {
                listener?.handleCommentReaction(comment, CommentReaction(comment.id, userId, 0, 1))
            }

            moreButton.setOnClickListener {
                listener?.handleMoreButton(comment)
            }





            // Solid icons mark the current user's own reaction, and light icons are used
            // otherwise.
            if(comment.userLiked()){
                likeBtn.setImageResource(R.drawable.icn_likes_up_solid)
            }
            else likeBtn.setImageResource(R.drawable.icn_likes_up_light)

            if(comment.userDisliked()){
                dislikeBtn.setImageResource(R.drawable.icn_likes_down_solid)
            }
            else {
                dislikeBtn.setImageResource(R.drawable.icn_likes_down_light)
            }

        }

        private fun initializeShowRepliesButton(comment: Comment) {
            // Replies of a comment are expanded the first time it is shown
            if(comment.replies_count > 0) {

                if(comment.firstTime) {
                    comment.visible_replies = true
                    comment.firstTime = false

                }

            }
            else{
                comment.visible_replies = false
            }



            // A tap flips visible_replies, updates the label at once, and then notifies the
            // listener with the already-toggled comment.
            repliesBtnContainer.setOnClickListener {


                comment.visible_replies = !comment.visible_replies
                if (comment.visible_replies) {
                    repliesBtn.text = mView.resources.getString(R.string.btn_3_loc_comments_ctx_hide_replies)
                } else repliesBtn.text = mView.resources.getString(R.string.comments_show_replies, comment.replies_count)


                listener?.handleShowReplies(comment)
            }



            // Example: replies_count 3 on first display sets visible_replies to true and clears
            // firstTime, so the label reads "hide". Later binds keep whatever the user last
            // toggled.
            repliesBtn.text =
                if(comment.visible_replies) mView.resources.getString(R.string.btn_3_loc_comments_ctx_hide_replies)
                else mView.resources.getString(R.string.comments_show_replies, comment.replies_count)

            // Comments without replies hide the whole toggle area.
            repliesBtnContainer.visibility =
                if (comment.replies_count > 0) View.VISIBLE
                else View.GONE



        }

        private fun initializeAvatar(comment: Comment) {

            // The color is computed again on every bind and stored on the comment.
            comment.avatarColor = ColorService().getCommentAvatarColor(comment)



            userAvatar.backgroundTintList = ColorStateList.valueOf(comment.avatarColor)
            // Shows the first character of the name, capitalized. An empty name falls back to "N".
            userInitials.text =
                if (comment.user_name.isNotEmpty()) {
                    comment.user_name[0].toString().capitalize()
                } else "N"

        }

        private fun initializeContainer(comment: Comment){




            // The cast requires container to be the item's root view, whose parent is the
            // RecyclerView.
            val params = container.layoutParams as RecyclerView.LayoutParams



            // Replies that are not drafts are indented by 44dp of left padding and have no top
            // margin. Top-level comments and drafts get a 16dp top margin and no indent.
            if(comment.level > 0 && comment.status != "DRAFT") {
                params.setMargins(0, 0, 0, 0)
                container.setPadding(FunctionsHelper().dpToPx(44), 0,0,0)

            }
            else if (comment.visible_replies) {
                params.setMargins(0, FunctionsHelper().dpToPx(16), 0, 0)
                container.setPadding(0,0,0,0)
            }
            else {
                params.setMargins(0, FunctionsHelper().dpToPx(16), 0, 0)
                container.setPadding(0,0,0,0)
            }

            // Rows whose replies are expanded get a grey background, and all other rows are white.
            if(comment.visible_replies)
                container.setBackgroundColor(Color.parseColor("#efefef"))
            else
                container.setBackgroundColor(Color.parseColor("#ffffff"))

            // Assigning the params back applies the new margins. Changing the params object alone
            // does not ask for a new layout.
            container.layoutParams = params

        }





    }

    /**
     * Placeholder row for reported comments; it keeps only the inflated view and has nothing to
     * bind.
     */
    inner class ReportViewHolder(val mView: View): RecyclerView.ViewHolder(mView){

    }


}
