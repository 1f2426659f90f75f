/*
 * Runs the forgot-password screen: it reads an email, checks its format locally, and asks
 * AuthViewModel to request a reset. The result comes back through the view model's auth LiveData.
 * Taps on the request button and the keyboard's Done action both go through requestPasswordChange,
 * where the loading flag keeps a second request from going out until a result arrives. A 200
 * status hides the keyboard, sets a notification flag and navigates on with
 * FORGOT_PASSWORD_REQUESTED. Any other result may show an email-not-found error.
 */
package me.pridafen.objects.auth

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import com.google.android.material.textfield.TextInputLayout
import java.util.regex.Matcher
import java.util.regex.Pattern
import me.pridafen.R
import me.pridafen.services.AppAction
import me.pridafen.services.SharedPreferences

class ForgotPasswordFragment: Fragment() {
    private lateinit var authViewModel: AuthViewModel
    lateinit var emailEditText: EditText
    lateinit var emailInputLayout: TextInputLayout
    /**
     * Set while a reset request is pending. The auth observer clears it, and so does a failed
     * validation, so repeated taps send only one request.
     */
    var loading: Boolean = false
    /**
     * Holds the text read at the last request. isEmailValid checks this field, not the live
     * EditText, so it must be assigned before validation.
     */
    var email: String = ""

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.forgot_password_fragment_layout, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        authViewModel = ViewModelProviders.of(this).get(AuthViewModel::class.java)
        emailEditText = requireView().findViewById(R.id.email)
        emailInputLayout = requireView().findViewById(R.id.emailInputText)

        /** back button **/
        requireView().findViewById<ImageButton>(R.id.backButton).setOnClickListener {
            // Drops focus and hides the soft keyboard before popping back to the previous
            // destination.
            requireView().clearFocus()
            val inputMethodService = requireContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodService.hideSoftInputFromWindow(requireView().windowToken, 0)
            findNavController().popBackStack()
        }

        /** request password change button **/
        requireView().findViewById<Button>(R.id.requestPasswordChangeButton).setOnClickListener {
            requestPasswordChange()
        }

        /** request password change when done button is clicked **/
        emailEditText.setOnEditorActionListener { v, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                requestPasswordChange()
            }
            // Returning true consumes every editor action, not only Done.
            true
        }

        /** handle password reset result; a recreated view keeps the first observer **/
        if (!authViewModel.auth.hasObservers()) authViewModel.auth.observe(this, Observer{ auth ->
            loading = false
            // Only status 200 counts as success. A null auth or any other code goes to
            // displayErrorMessage.
            if (auth != null && auth.status_code == 200) {
                requireView().clearFocus()
                val inputMethodService = requireContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodService.hideSoftInputFromWindow(requireView().windowToken, 0)
                SharedPreferences.shouldShowNotification = true
                val action = ForgotPasswordFragmentDirections.changePasswordRequested(
                        AppAction.FORGOT_PASSWORD_REQUESTED)
                findNavController().navigate(action)
            } else {
                displayErrorMessage(auth)
            }
        })
    }

    fun requestPasswordChange(){
        if(!loading) {
            loading = true
            // Removes any earlier error so only the outcome of this attempt is shown.
            clearValidation()
            email = emailEditText.text.toString()
            if(isFormValid()){
                authViewModel.requestPasswordReset(email)
            }else{
                // Invalid input sends nothing, so the flag must be released here rather than by
                // the observer.
                loading = false
            }
        }
    }

    fun clearValidation() {
        emailInputLayout.isErrorEnabled = false
    }

    fun isFormValid(): Boolean {
        if (!isEmailValid()) {
            emailInputLayout.error = getString(R.string.ff_validation_loc_password_reset_ctx_email_format_error)
            emailInputLayout.isErrorEnabled = true
            return false
        }
        return true
    }

    fun isEmailValid(): Boolean {
        val pattern = "^[\\w\\.\\+-]+@([\\w\\-]+\\.)+[A-Z]{2,}$"
        val r: Pattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE)
        val m: Matcher = r.matcher(email)
        return m.matches()
    }

    fun displayErrorMessage(auth: Auth? = null) {
        // Only error_code ItemNotFound shows a message. A null auth or any other code leaves the
        // field without an error.
        if (auth?.error_code == "ItemNotFound") {
            emailInputLayout.error = getString(R.string.alert_loc_password_reset_ctx_email_not_found)
            emailInputLayout.isErrorEnabled = true
        }
    }
}
