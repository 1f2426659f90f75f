/*
 * Shows a bottom sheet naming a user and offering a report button. newInstance stores the username
 * in the arguments and sets the listener, and onCreate reads the username back. The dialog is
 * forced to the expanded state when shown, and a tap on the button calls the listener's report()
 * before dismissing the sheet.
 */
package me.pridafen.objects.comment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import kotlin.jvm.JvmStatic

import me.pridafen.R

/**
 * Listener is passed in memory, not through arguments; when the system recreates the fragment it
 * is taken from the parent fragment that shows the sheet.
 */
class CommentReportBottomSheetDialogFragment: BottomSheetDialogFragment() {

    private var username: String? = null
    /**
     * An instance field, yet newInstance reaches it through the apply receiver, so writing and
     * reading the argument use the same key.
     */
    private val KEY = "username"
    private lateinit var listener: CommentsRecyclerViewAdapter.OnCommentInteractionListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null) {
            username = arguments?.getString(KEY)
        }
        // When the sheet is recreated, its parent fragment must implement the listener; otherwise
        // listener stays uninitialized and the report tap throws
        // UninitializedPropertyAccessException.
        if (!this::listener.isInitialized) (parentFragment as? CommentsRecyclerViewAdapter.OnCommentInteractionListener)?.let { listener = it }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.setOnShowListener { dialogInterface ->
            dialog.findViewById<View>(R.id.design_bottom_sheet)?.let {
                // Opens the sheet fully rather than at its peek height.
                BottomSheetBehavior.from(it).setState(BottomSheetBehavior.STATE_EXPANDED)
            }
        }

        return dialog
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.comments_report_layout, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // onActivityCreated runs after onCreateView, so requireView() returns the inflated report
        // layout here.
        requireView().findViewById<TextView>(R.id.reportButton).setOnClickListener {
            listener.report()
            // report() is called before dismiss(), while the fragment is still attached.
            dismiss()
        }
        // A missing argument leaves username null, which shows an empty label.
        requireView().findViewById<TextView>(R.id.reportUsername).text = username
    }

    companion object {
        @JvmStatic
        fun newInstance(username: String, listener: CommentsRecyclerViewAdapter.OnCommentInteractionListener): CommentReportBottomSheetDialogFragment =
                CommentReportBottomSheetDialogFragment().apply {
                    arguments = Bundle().apply {
                        putString(KEY, username)
                    }
                    // Held only in memory and lost on recreation, which is why onCreate falls back
                    // to the parent fragment.
                    this.listener = listener
                }
    }
}
