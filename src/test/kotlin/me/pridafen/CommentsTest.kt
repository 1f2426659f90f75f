/*
 * Drives the comment screens end to end under Robolectric against StubServers. Each test opens a
 * comment list through openComments, acts on rows it finds by their visible text, and checks both
 * what the screen shows and what the stub API recorded (reactions, reports, posted comments,
 * request counts). openComments clears the reported and drafted comment lists kept in
 * SharedPreferences, so every scenario starts from the same stored state whatever ran before. The
 * last test calls CommentViewModel and ColorService directly to pin down draft cleanup, reply
 * delivery and the order in which an avatar colour is chosen.
 */
package me.pridafen

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import me.pridafen.activities.main.MainActivity
import me.pridafen.objects.comment.Comment
import me.pridafen.objects.comment.CommentViewModel
import me.pridafen.objects.comment.CreateCommentFragmentArgs
import me.pridafen.objects.user.User
import me.pridafen.services.ColorService
import me.pridafen.services.MyApplication
import me.pridafen.services.SharedPreferences
import me.pridafen.stubs.StubServers
import me.pridafen.stubs.int
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * row() searches only the children the RecyclerView currently has attached, so a tall window lets
 * more comment rows be attached at once without scrolling.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class CommentsTest : StandInsTest() {


    /**
     * A non-empty token is mapped to user id 1 in the stub API before launch; the reaction and
     * reply checks below rely on that id. An empty token skips this and leaves the app signed out.
     * The wait ends only once the adapter reports at least one item, so callers can look rows up
     * straight away.
     */
    private fun openComments(articleId: Int, count: Int, token: String = "") {
        SharedPreferences.reportedComments = emptyList()
        SharedPreferences.draftedComments = mutableMapOf()
        if (token.isNotEmpty()) StubServers.api.tokens[token] = 1
        launch(token)
        activity.navController.navigate(NavGraphDirections.actionViewComments(articleId, count, "Naslov", "slika.jpg"))
        waitFor("the comments") { (list().adapter?.itemCount ?: 0) > 0 }
    }

    /**
     * Looked up again on every call rather than kept, so it follows whichever activity is current
     * after openComments launches again.
     */
    private fun list() = activity.findViewById<RecyclerView>(R.id.recycler_view)
    /**
     * Returns the first attached row whose texts include the given text; first throws
     * NoSuchElementException when no attached row matches, for example when the row is scrolled
     * out of view.
     */
    private fun row(text: String) = (0 until list().childCount).map { list().getChildAt(it) }.first { textsOf(it).contains(text) }

    @Test
    fun commentsListPageAndShowOrHideReplies() {
        // Article 7 with a count of 12: the header shows the count passed in the navigation
        // arguments, the first page holds 10 comments, and one swipe up loads the remaining 2 to
        // reach 12.
        openComments(7, 12)
        assertEquals("Komentari (12)", activity.findViewById<TextView>(R.id.header_text).text)
        waitFor("a page") { list().adapter!!.itemCount == 10 }
        assertEquals("Gost 12", textsOf(list().getChildAt(0))[1])
        swipeUp(list())
        waitFor("the next page") { list().adapter!!.itemCount == 12 }

        openComments(6, 2)
        waitFor("the reply") { textsOf(list()).contains("Slažem se.") }
        // The second text of each row is its author's name, which fixes the order in which article
        // 6's three comments are listed.
        assertEquals(listOf("Ana", "citalac", "Gost"), (0 until list().childCount).map { textsOf(list().getChildAt(it))[1] })
        // the indent separator marks replies only
        assertEquals(View.GONE, row("Odličan tekst!").findViewById<View>(R.id.separator).visibility)
        assertEquals(View.VISIBLE, row("Slažem se.").findViewById<View>(R.id.separator).visibility)
        // The replies container toggles: the first click hides the reply and the parent's label
        // then shows the hidden count, "Prikaži odgovore (1)"; the second click shows the reply
        // again.
        row("Odličan tekst!").findViewById<View>(R.id.replies_button_container).performClick()
        waitFor("hidden") { !textsOf(list()).contains("Slažem se.") }
        assertTrue(textsOf(row("Odličan tekst!")).contains("Prikaži odgovore (1)"))
        row("Odličan tekst!").findViewById<View>(R.id.replies_button_container).performClick()
        waitFor("shown again") { textsOf(list()).contains("Slažem se.") }
    }

    @Test
    fun reactionsFollowTheApiAndNeedSigningIn() {
        openComments(6, 2)
        // While signed out, tapping like sends the user to the auth selection screen instead of
        // reacting.
        row("Zanimljivo.").findViewById<View>(R.id.like_button).performClick()
        waitFor { true }
        assertEquals(R.id.authSelectionFragment, destination())

        // Signed in as user 1, reactions on comment 3 are kept per user: like stores {1: like} and
        // the row shows a count of 1, a second like removes the entry and the count, and dislike
        // then stores {1: dislike}.
        openComments(6, 2, "token-reader")
        row("Zanimljivo.").findViewById<View>(R.id.like_button).performClick()
        waitFor("the like") { textsOf(row("Zanimljivo.")).contains("1") }
        assertEquals(mapOf(1 to "like"), StubServers.api.reactions[3])
        row("Zanimljivo.").findViewById<View>(R.id.like_button).performClick()
        waitFor("the like taken back") { StubServers.api.reactions[3].isNullOrEmpty() && !textsOf(row("Zanimljivo.")).contains("1") }
        row("Zanimljivo.").findViewById<View>(R.id.dislike_button).performClick()
        waitFor("the dislike") { StubServers.api.reactions[3] == mapOf(1 to "dislike") }
    }

    @Test
    fun reportingAsksFirstThenHidesTheComment() {
        openComments(6, 2)
        // Tapping the more button on comment 3 opens a bottom sheet naming its author; its report
        // button asks for confirmation first, and the negative button leaves the stored reported
        // list empty.
        row("Zanimljivo.").findViewById<View>(R.id.comment_more).performClick()
        waitFor("the sheet") { ShadowDialog.getLatestDialog() is BottomSheetDialog }
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertEquals("Ana", sheet.findViewById<TextView>(R.id.reportUsername)!!.text)
        sheet.findViewById<View>(R.id.reportButton)!!.performClick()
        waitFor("the confirmation") { ShadowDialog.getLatestDialog() is android.app.AlertDialog }
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitFor { true }
        assertTrue(SharedPreferences.reportedComments.isEmpty())

        // The second round waits on isShowing, because the latest dialog may still be the
        // dismissed one from the first round.
        row("Zanimljivo.").findViewById<View>(R.id.comment_more).performClick()
        waitFor("the sheet") { (ShadowDialog.getLatestDialog() as? BottomSheetDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as Dialog).findViewById<View>(R.id.reportButton)!!.performClick()
        waitFor("the confirmation") { (ShadowDialog.getLatestDialog() as? android.app.AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming sends the report for comment 3, stores [3] in SharedPreferences, and replaces
        // the row's content with "Komentar je prijavljen.".
        waitFor("the report") { 3 in StubServers.api.reportedComments }
        assertEquals(listOf(3), SharedPreferences.reportedComments)
        waitFor("its reported row") { textsOf(list()).contains("Komentar je prijavljen.") && !textsOf(list()).contains("Zanimljivo.") }
    }

    @Test
    fun writingAsGuestOrReplyingSignedIn() {
        openComments(7, 12)
        activity.findViewById<View>(R.id.add_comment_button).performClick()
        waitFor { true }
        assertEquals(R.id.createCommentFragment, destination())
        // A lambda, so each call recounts the POSTs to article 7's comment path at that moment.
        val sent = { StubServers.requests.count { it.method == "POST" && it.path == "/articles/7/comments" } }
        activity.findViewById<EditText>(R.id.username).setText("ab")
        activity.findViewById<EditText>(R.id.content).setText("Moj komentar")
        // Validation happens before any request: the name "ab" is refused with the
        // wrong-characters toast and blank content with the format toast, and sent() stays 0.
        activity.findViewById<View>(R.id.send).performClick()
        assertEquals(activity.getString(R.string.ff_validation_loc_registration_ctx_username_contains_wrong_characters), ShadowToast.getTextOfLatestToast())
        activity.findViewById<EditText>(R.id.username).setText("Gordana")
        activity.findViewById<EditText>(R.id.content).setText(" ")
        activity.findViewById<View>(R.id.send).performClick()
        assertEquals(activity.getString(R.string.ff_validation_loc_comment_writing_ctx_comment_format_error), ShadowToast.getTextOfLatestToast())
        assertEquals(0, sent())

        activity.findViewById<EditText>(R.id.content).setText("Moj komentar")
        // a refused submission says so and can be sent again
        StubServers.api.failStatus = 500
        activity.findViewById<View>(R.id.send).performClick()
        waitFor("the error") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.t2_loc_general_ctx_general_error) }
        // Resetting failStatus to 0 lets the same form be sent again unchanged.
        StubServers.api.failStatus = 0
        activity.findViewById<View>(R.id.send).performClick()
        waitFor("the thanks") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        // The new comment's id is stored under the article id as the string key "7" in
        // draftedComments, which is what marks it as a draft in the list.
        val created = StubServers.api.comments.last()
        assertEquals("Gordana", created.get("user_name").asString)
        assertEquals(listOf(created.int("id")), SharedPreferences.draftedComments["7"])
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Closing the thanks dialog returns to the comment list, where the new comment shows with
        // its drafted notice visible.
        waitFor("the list with the draft") { destination() == R.id.commentsFragment && textsOf(list()).contains("Moj komentar") }
        assertEquals(View.VISIBLE, row("Moj komentar").findViewById<View>(R.id.drafted_notice).visibility)

        openComments(6, 2, "token-writer")
        // Reply pre-fills the content with "@" and the parent author's name plus a space, previews
        // the parent as "author | content", and hides the name field while signed in. The posted
        // reply carries the signed-in user's name and parent_id 3.
        row("Zanimljivo.").findViewById<View>(R.id.reply_button).performClick()
        waitFor { true }
        assertEquals("@Ana ", activity.findViewById<EditText>(R.id.content).text.toString())
        assertEquals("Ana | Zanimljivo.", activity.findViewById<TextView>(R.id.parent_comment_preview).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.username_container).visibility)
        activity.findViewById<EditText>(R.id.content).setText("@Ana i meni")
        activity.findViewById<View>(R.id.send).performClick()
        waitFor("the reply") { StubServers.api.comments.last().get("content").asString == "@Ana i meni" }
        assertEquals("citalac", StubServers.api.comments.last().get("user_name").asString)
        assertEquals(3, StubServers.api.comments.last().int("parent_id"))

        // a reply screen with an empty tag still checks the content
        val posts = StubServers.requests.count { it.method == "POST" }
        // Comparing against posts shows that the blank content is refused before any POST is sent.
        activity.navController.navigate(R.id.createCommentFragment, CreateCommentFragmentArgs(tag = "", articleID = 6, articleImage = "", articleTitle = "Naslov").toBundle())
        waitFor { true }
        activity.findViewById<EditText>(R.id.content).setText(" ")
        ShadowToast.reset()
        activity.findViewById<View>(R.id.send).performClick()
        assertEquals(activity.getString(R.string.ff_validation_loc_comment_writing_ctx_comment_format_error), ShadowToast.getTextOfLatestToast())
        assertEquals(posts, StubServers.requests.count { it.method == "POST" })
    }

    @Test
    fun draftsStayUntilPublishedAndAvatarColoursFollowTheirOrder() {
        // Key "5" holds drafted ids 1 and 2. cleanDraftedComment is given comment 1 with status
        // "published" and comment 2 with status "DRAFT": it returns only comment 2 and removes id
        // 1 from the stored list, leaving [2].
        SharedPreferences.draftedComments = mutableMapOf("5" to arrayListOf(1, 2))
        val draft = Comment().apply { id = 2; status = "DRAFT" }
        val published = Comment().apply { id = 1; status = "published" }
        assertEquals(listOf(draft), CommentViewModel().cleanDraftedComment(5, listOf(published, draft)))
        assertEquals(listOf(2), SharedPreferences.draftedComments["5"])

        // replies asked for two comments at once each arrive under their own comment
        launch()
        val model = CommentViewModel()
        val replies = mutableListOf<Pair<Int, List<Comment>>>()
        // replies emits pairs of a parent id and its replies; observeForever needs no lifecycle
        // owner, so every emission is collected.
        model.replies.observeForever { replies.add(it) }
        val looper = shadowOf(Looper.getMainLooper())
        looper.idle()
        model.fetchRepliesFor(1)
        Thread.sleep(500) // the first answer is in and waits on the main thread
        model.fetchRepliesFor(3)
        looper.idle() // it is handled before the second answer comes
        waitFor("both answers") { replies.size == 2 }
        // Sorted by id because the two answers may arrive in either order: comment 1 has one
        // reply, id 2, and comment 3 has none.
        assertEquals(listOf(1 to listOf(2), 3 to emptyList<Int>()), replies.map { (id, list) -> id to list.map { it.id } }.sortedBy { it.first })

        // Colour order as checked: an explicit avatarColor (7) wins over the creator's colour;
        // otherwise the creator's colour is parsed; a creator_id equal to the signed-in user's id,
        // or a null comment, gets that user's colour; creator 5 gets one of the colors list; a
        // bare Comment still gets a non-zero colour.
        val colors = ColorService()
        assertEquals(7, colors.getCommentAvatarColor(Comment().apply { avatarColor = 7; creator = User().apply { color = "#000000" } }))
        assertEquals(Color.parseColor("#123456"), colors.getCommentAvatarColor(Comment().apply { creator = User().apply { color = "#123456" } }))
        MyApplication.instance.user = User().apply { id = 4; color = "#654321" }
        assertEquals(Color.parseColor("#654321"), colors.getCommentAvatarColor(Comment().apply { creator_id = 4 }))
        assertEquals(Color.parseColor("#654321"), colors.getCommentAvatarColor(null))
        assertTrue(colors.colors.map { Color.parseColor(it) }.contains(colors.getCommentAvatarColor(Comment().apply { creator_id = 5 })))
        assertFalse(colors.getCommentAvatarColor(Comment()) == 0)
    }
}
