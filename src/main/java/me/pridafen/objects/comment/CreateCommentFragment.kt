package me.pridafen.objects.comment

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.bumptech.glide.Glide
import com.google.android.material.textfield.TextInputLayout
import me.pridafen.R
import me.pridafen.helpers.FunctionsHelper
import me.pridafen.services.MyApplication
import me.pridafen.services.ToastManager

/**
 *  This fragment is for the creation of comments.
 */
class CreateCommentFragment : Fragment() {

  /**
   *  This variable will store minimum length of a comment.
   */
  private val CONTENT_MIN_LENGTH = 1

  /**
   *  Regex used for the validation of username.
   */
  private val USERNAME_REGEX = Regex("^([_]+[A-Za-z]|[A-Za-z]|[0-9]+[_A-Za-z]|[čćžšđČĆŽŠĐŚśŹź])[A-Za-z0-9_čćžšđČĆŽŠĐŚśŹź]{3,30}$")

  //Fragment arguments
  private val args: CreateCommentFragmentArgs by navArgs()

  //Views
  private lateinit var mView: View
  private lateinit var closeBtn: TextView
  private lateinit var sendBtn: TextView
  private lateinit var articleTitle: TextView
  private lateinit var articleImage: ImageView
  private lateinit var contentContainer: TextInputLayout
  private lateinit var content: EditText
  private lateinit var articlePreview: LinearLayout
  private lateinit var userNameContainer: TextInputLayout
  private lateinit var userName: EditText
  private lateinit var parentCommentPreviewText: TextView           // Shows the comment we replied to

  /**
   * Whether we are in a process of submitting the form
   * or not.
   */
  private var loading: Boolean = false

  /**
   *  CommentViewModel
   */
  private val commentViewModel: CommentViewModel by lazy {
    ViewModelProviders.of(this).get(CommentViewModel::class.java)
  }

  override fun onCreateView(inflater: LayoutInflater, viewGroup: ViewGroup?, savedInstanceState: Bundle?): View {
    mView = inflater.inflate(R.layout.create_comment_fragment_layout, viewGroup, false)

    // Logo click, reset navigation stack
    mView.findViewById<ImageView>(R.id.logoImage).setOnClickListener { findNavController().popBackStack(R.id.homeFragment, false) }

    initializeCloseButton()                   // Closes the fragment when tapped
    initializeContent()                       // Input content field
    initializeSendButton()                    // Submit comment to the server
    initializeArticlePreview()                // Show article preview at the top of the screen
    initializeParentCommentPreview()          // Shows the comment we replied to
    initializeUserName()                      // Username field
    initializeAuthenticationChunk()           // If user is not authenticated, show buttons for signing in
    initializeDraftedComments()               // Setup listener and react to state changes in the commentViewModel

    return mView
  }

  /**
   *  Closes the fragment when tapped
   */
  private fun initializeCloseButton() {
    closeBtn = mView.findViewById(R.id.close_btn)
    closeBtn.setOnClickListener { closeKeyboard(); findNavController().popBackStack() }
  }

  /**
   *  Submit comment to the server
   */
  private fun initializeSendButton() {
    sendBtn = mView.findViewById(R.id.send)
    sendBtn.setOnClickListener(this::handleSendButtonClick)
  }

  /**
   *  Input content field
   */
  private fun initializeContent() {
    contentContainer = mView.findViewById(R.id.content_container)
    contentContainer.setHintTextAppearance(R.style.CommentHintText)
    content = mView.findViewById(R.id.content)

    // Start with a single whitespace; the focus listener below
    // clears it when the field gains focus.
    content.setText(" ")

    /**
     * If the user replies to somebody, the field shows @username<space>.
     * Otherwise, we render an empty input.
     */
    args.tag?.let { if (it != "") content.text = Editable.Factory.getInstance().newEditable("@${args.tag}" + " ") }


    /**
     * This listener deletes whitespace before user input, or
     * puts it back again when field loses focus.
     */
    content.setOnFocusChangeListener { _, isFocused ->
      if (isFocused) if (content.text.isBlank()) content.setText("")
      // The placeholder space keeps the field from ever being truly empty while unfocused; it is
      // trimmed away by validation, so it never counts toward the minimum length.
      if (!isFocused) if (content.text.isBlank()) content.setText(" ")
    }

    /**
     *  If user is not anonymous, we bring focus right to the content field
     */
    if (MyApplication.instance.isLoggedIn())
      // Anonymous users get focus on the username field instead, so only one field requests focus.
      focusEditText(content)
  }

  /**
   *  Show article preview at the top of the screen
   *  If user is replying to a parent comment, we
   *  hide this component.
   */
  private fun initializeArticlePreview() {
    articleTitle = mView.findViewById(R.id.article_title)
    articleTitle.text = args.articleTitle

    articleImage = mView.findViewById(R.id.article_image)
    Glide.with(this)
        .load(args.articleImage)
        .fallback(R.drawable.gfx_placeholder_card_a)
        .error(R.drawable.gfx_placeholder_card_a)
        .centerCrop()
        .into(articleImage)

    articlePreview = mView.findViewById(R.id.article_preview)

    // If parentCommentId is present, we hide the article preview
    val isVisible = args.parentID == -1
    // A parentID of -1 means a reply to the article; any other value means a reply to a comment
    // and hides the article preview.
    articlePreview.visibility = if (isVisible) View.VISIBLE else View.GONE
  }

  /**
   *  Shows the comment we replied to.
   */
  private fun initializeParentCommentPreview() {
    parentCommentPreviewText = mView.findViewById(R.id.parent_comment_preview)

    // We replied to the article and not the comment.
    if (args.parentID == -1)
      return

    // parentBody is required whenever parentID is not -1; a null here throws. The body is
    // shortened to 150 characters before being placed in the HTML.
    val shortenedBody = FunctionsHelper().ellipsis(args.parentBody!!, 150)
    // Username and body are inserted into HTML unescaped, so any markup they contain is rendered.
    val previewHtml = "<b>${args.parentUsername}</b> | <span>$shortenedBody</span>"

    parentCommentPreviewText.text = HtmlCompat.fromHtml(previewHtml, HtmlCompat.FROM_HTML_MODE_LEGACY)
  }

  /**
   *  Username field
   */
  private fun initializeUserName() {
    userNameContainer = mView.findViewById(R.id.username_container)
    userName = mView.findViewById(R.id.username)

    // Set up username by default for users that are authenticated
    val text = if (MyApplication.instance.isLoggedIn()) MyApplication.instance.user!!.username
    else " "

    userName.setText(text)

    /**
     * This listener deletes whitespace before user input, or
     * puts it back again when field loses focus.
     */
    userName.setOnFocusChangeListener { _, isFocused ->
      if (isFocused) if (userName.text.isBlank()) userName.setText("")
      // Same placeholder rule as the content field; a username left as " " fails the regex,
      // because its first character must be an underscore-led letter, a letter, digits followed by
      // a letter or underscore, or one of the listed accented letters, then 3 to 30 more
      // characters.
      if (!isFocused) if (userName.text.isBlank()) userName.setText(" ")
    }


    // If we're authenticated, there's no need for a username field
    userNameContainer.visibility = if (MyApplication.instance.isLoggedIn()) View.GONE else View.VISIBLE

    /**
     *  If user is anonymous, we bring focus right to the username field
     */
    if (!MyApplication.instance.isLoggedIn()) {
      userNameContainer.setHintTextAppearance(R.style.CommentHintText)
      // Runs after the content field setup, so for anonymous users this request is the one that
      // holds focus.
      focusEditText(userName)
    }
  }

  /**
   *  If user is not authenticated, show buttons for signing in
   */
  private fun initializeAuthenticationChunk() {
    // Do not show the authentication options if user is authorized
    mView.findViewById<ConstraintLayout>(R.id.authorize_container)
        .visibility = if (MyApplication.instance.user != null) View.GONE else View.VISIBLE

    mView.findViewById<TextView>(R.id.register_button)
        .setOnClickListener {
          // Before navigating to the registration page, remember the action origin
          MyApplication.instance.actionOrigin = "POST_COMMENT"
          // Observers are dropped before leaving so a comment result arriving while on the login
          // or register screen does not show the success dialog over it.
          commentViewModel.removeObservers(this)
          findNavController().navigate(R.id.registerFragment)
        }

    mView.findViewById<TextView>(R.id.login_button)
        .setOnClickListener {
          // Before navigating to the login page, remember the action origin
          MyApplication.instance.actionOrigin = "POST_COMMENT"
          commentViewModel.removeObservers(this)
          findNavController().navigate(R.id.loginFragment)
        }
  }


  /**
   *  Setup listener and react to state changes in the commentViewModel
   */
  private fun initializeDraftedComments() {
    // Bound to the fragment, not the view, so each onCreateView call adds another observer on the
    // same fragment lifecycle.
    commentViewModel.createdComment.observe(this, Observer {
      if (it == null) {
        loading = false
        sendBtn.alpha = 1f
        ToastManager.displayLongToast(requireContext(), getString(R.string.t2_loc_general_ctx_general_error))
        return@Observer
      }
      val builder = AlertDialog.Builder(context!!)
      builder.setTitle(R.string.t1_loc_comment_writing_ctx_successful_creation_dialog_box_title)
      builder.setMessage(R.string.p1_loc_comment_writing_ctx_successful_creation_dialog_box_description)

      //Positive button click listener
      builder.setPositiveButton(R.string.btn_1_loc_comment_writing_ctx_successful_creation_dialog_box_confirmation_button) { _, _ ->
        closeKeyboard()
        // Returns to the previous screen only after the user confirms the dialog.
        findNavController().popBackStack()
      }

      //Creating the dialog
      val dialog = builder.create()
      dialog.setOnDismissListener {
        loading = false
        sendBtn.alpha = 1f
      }

      // Overriding the button colors
      dialog.setOnShowListener {
        // Buttons exist only once the dialog is shown, so the color must be set in the show
        // listener.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.link))
      }

      // Show the dialog
      dialog.show()
    })
  }

  /**
   *  Submit comment to the server
   */
  private fun handleSendButtonClick(view: View) {
    // A second tap while a request is in flight is ignored; loading is reset when the request
    // fails or its dialog closes.
    if (loading)
      return

    // Validate the parameters sent by user first
    val result = validateUserInput(view)

    if (!result)
      return

    // Dim the button while submitting
    sendBtn.alpha = 0.5f

    // Set only after validation passes, so a rejected form can be corrected and resent.
    loading = true

    commentViewModel.createComment(
        args.articleID,
        content.text.toString(),
        userName.text.toString(),
        if (args.parentID != -1) args.parentID else null
    )
  }

  /**
   *  Validate user input
   */
  private fun validateUserInput(view: View): Boolean {

    // FIELD: CONTENT
    //
    // User did not insert enough characters. Note that if
    // user is responding to another comment, the length of
    // the tag must be subtracted from characters limit,
    // e.g. "@username ".
    args.tag?.let {
      if (it != "") {
        // Count characters in tag + `@` `<space>`
        val tagPrefix = "@${args.tag}" + " "
        // Tag length includes the "@" and trailing space, so "@ana " gives 5; with that reply
        // prefix left untouched, trimming shortens the field to 4 characters and 4 - 5 is below
        // the minimum, so the reply is rejected until real text is added.
        if (content.text.toString().trim().length - tagPrefix.length < CONTENT_MIN_LENGTH) {
          ToastManager.displayLongToast(requireContext(), getString(R.string.ff_validation_loc_comment_writing_ctx_comment_format_error))
          return false
        }
      }
    }
    // Without a tag, or with an empty one, the content itself is length-checked.
    if (args.tag.isNullOrEmpty()) {
      if (content.text.toString().trim().length < CONTENT_MIN_LENGTH) {
        ToastManager.displayLongToast(requireContext(), getString(R.string.ff_validation_loc_comment_writing_ctx_comment_format_error))

        return false
      }
    }


    // FIELD: USERNAME
    //
    // If we're not authenticated, validate username
    if (!MyApplication.instance.isLoggedIn()) {
      // Only anonymous users are checked; logged-in users send the stored username, whose field is
      // hidden.
      if (!USERNAME_REGEX.matches(userName.text!!)) {
        ToastManager.displayLongToast(requireContext(), getString(R.string.ff_validation_loc_registration_ctx_username_contains_wrong_characters))
        return false
      }
    }

    return true
  }

  // Focus right to the end of the field
  private fun focusEditText(editText: EditText) {
    // Posted so it runs after the view is attached and laid out; before that, focus and the soft
    // keyboard requests have no effect.
    editText.post {
      // Cursor goes to the end, after an "@tag " prefix or a prefilled username.
      editText.setSelection(editText.text.length)
      editText.requestFocusFromTouch()
      val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
      imm!!.showSoftInput(editText, 0)
    }
  }

  // Hide the keyboard and clear focus
  private fun closeKeyboard() {
    // CLOSING KEYBOARD
    val manager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
    manager!!.hideSoftInputFromWindow(mView.windowToken, 0)
    // Clearing focus triggers the focus listeners, which restore the " " placeholder in blank
    // fields.
    view?.clearFocus()
  }
}
