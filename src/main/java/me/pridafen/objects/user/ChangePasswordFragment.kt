/*
 * Screen for changing the logged-in user's password: the two inputs are checked locally, then sent
 * through AuthViewModel, and the observed auth result decides whether to leave or show an error.
 * The button or the keyboard's done action calls changePassword, which clears old errors, copies
 * the text into oldPassword and newPassword, runs isFormValid and only then calls the view model.
 * The loading flag is shared by changePassword and the auth observer, so repeated taps don't start
 * overlapping requests while one is pending. On success the user's passwordChanged flag is set
 * before popping back, and ProfileFragment reads it.
 */
package me.pridafen.objects.user

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import me.pridafen.R
import me.pridafen.objects.auth.Auth
import me.pridafen.objects.auth.AuthViewModel
import me.pridafen.services.MyApplication

class ChangePasswordFragment : Fragment() {
    private lateinit var authViewModel: AuthViewModel

    /**
     * True from the start of a request until the auth observer receives a result, or until
     * validation fails.
     */
    var loading = false

    lateinit var oldPasswordInputLayout: TextInputLayout
    lateinit var oldPasswordEditText: TextInputEditText
    /**
     * Copy of the field text taken by changePassword; isFormValid checks this copy, not the live
     * field.
     */
    var oldPassword = ""

    lateinit var newPasswordInputLayout: TextInputLayout
    lateinit var newPasswordEditText: TextInputEditText
    var newPassword = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.change_password_fragment_layout, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        authViewModel = ViewModelProviders.of(this).get(AuthViewModel::class.java)

        oldPasswordInputLayout = requireView().findViewById(R.id.oldPasswordLayout)
        oldPasswordEditText = requireView().findViewById(R.id.oldPassword)
        oldPasswordEditText.setTypeface(Typeface.DEFAULT)
        oldPasswordEditText.setTransformationMethod(PasswordTransformationMethod())

        newPasswordInputLayout = requireView().findViewById(R.id.newPasswordLayout)
        newPasswordEditText = requireView().findViewById(R.id.newPassword)
        newPasswordEditText.setTypeface(Typeface.DEFAULT)
        newPasswordEditText.setTransformationMethod(PasswordTransformationMethod())


        requireView().findViewById<ImageButton>(R.id.returnButton).setOnClickListener {
            // Focus is cleared and the soft keyboard hidden before popping, so the keyboard
            // doesn't stay open over the previous screen.
            requireView().clearFocus()
            (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(requireView().windowToken, 0)
            findNavController().popBackStack()
        }

        requireView().findViewById<Button>(R.id.changePasswordButton).setOnClickListener {
            changePassword()
        }
        // Returning true for every action id marks all editor actions as handled, not only
        // IME_ACTION_DONE.
        newPasswordEditText.setOnEditorActionListener { _, actionId, _ ->
            if (EditorInfo.IME_ACTION_DONE == actionId) {
                requireView().clearFocus()
                changePassword()
            }
            true
        }

        // The observer is tied to this fragment's lifecycle. Only a non-null auth with status_code
        // 200 counts as success; null or any other code, such as 401, goes to displayErrorMessage.
        authViewModel.auth.observe(this, Observer { auth ->
            loading = false

            if (auth != null && auth.status_code == 200) {
                requireView().clearFocus()
                (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(requireView().windowToken, 0)
                // The !! throws if no user is set in MyApplication when the success result
                // arrives.
                MyApplication.instance.user!!.passwordChanged = true
                findNavController().popBackStack()
            }
            else {
                displayErrorMessage(auth)
            }
        })
    }

    fun changePassword()
    {
        // Ignores taps and done actions while a request is still pending.
        if (loading) return

        loading = true

        clearValidation()
        oldPassword = oldPasswordEditText.text.toString()
        newPassword = newPasswordEditText.text.toString()

        if (isFormValid()) {
            authViewModel.changePassword(oldPassword, newPassword)
        }
        else {
            // Validation failed and no request was sent, so the flag is reset here; otherwise
            // every later tap would return early.
            loading = false
        }
    }

    /**
     * Both fields are checked independently, so both errors can show at once; the minimum is 6
     * characters, e.g. "abc12" fails and "abc123" passes.
     */
    fun isFormValid(): Boolean
    {
        var errors = false

        if (oldPassword.length < 6)
        {
            requireView().findViewById<TextInputLayout>(R.id.oldPasswordLayout).isErrorEnabled = true
            requireView().findViewById<TextInputLayout>(R.id.oldPasswordLayout).error = getString(R.string.ff_validation_loc_change_password_ctx_password_too_short)
            errors = true
        }

        if (newPassword.length < 6)
        {
            requireView().findViewById<TextInputLayout>(R.id.newPasswordLayout).isErrorEnabled = true
            requireView().findViewById<TextInputLayout>(R.id.newPasswordLayout).error = getString(R.string.ff_validation_loc_change_password_ctx_password_too_short)
            errors = true
        }

        return !errors
    }

    fun clearValidation()
    {
        // Only hides the error display; a new error is set again by isFormValid or
        // displayErrorMessage.
        requireView().findViewById<TextInputLayout>(R.id.oldPasswordLayout).isErrorEnabled = false
        requireView().findViewById<TextInputLayout>(R.id.newPasswordLayout).isErrorEnabled = false
    }

    /**
     * Only error_code "UserNotFound" shows a message, on the current-password field; any other
     * code or a null auth shows nothing, though loading is already reset so the user can retry.
     */
    fun displayErrorMessage(auth: Auth? = null)
    {
        when (auth?.error_code) {
            "UserNotFound" -> {
                requireView().findViewById<TextInputLayout>(R.id.oldPasswordLayout).isErrorEnabled = true
                requireView().findViewById<TextInputLayout>(R.id.oldPasswordLayout).error = getString(R.string.ff_validation_loc_change_password_ctx_wrong_current_password)
            }
        }
    }
}
