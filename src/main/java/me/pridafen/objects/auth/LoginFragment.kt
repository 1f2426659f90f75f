/*
 * Runs the email and password login screen and its exits to register, forgot password, back,
 * activation and the post-login screen. Clicks call login(), which checks the inputs locally and
 * then asks AuthViewModel to log in. The reply arrives later through the observer on
 * authViewModel.auth. That observer clears the loading state, then either stores the session or
 * shows or routes the error. The loading flag is shared by login() and the observer, and the kept
 * view and loaded flag stop setup from running twice.
 */
package me.pridafen.objects.auth

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import java.util.regex.Matcher
import java.util.regex.Pattern

import me.pridafen.R
import me.pridafen.services.AppAction
import me.pridafen.services.MyApplication
import me.pridafen.services.SharedPreferences

class LoginFragment : Fragment() {
    private lateinit var loader: ProgressBar
    private lateinit var mView: View
    private lateinit var authViewModel: AuthViewModel
    private lateinit var emailTextInputLayout: TextInputLayout
    private lateinit var passwordTextInputLayout: TextInputLayout
    private lateinit var passwordEditTextView: TextInputEditText
    private lateinit var errorMessageTextView: TextView

    /**
     * Set while a request is pending so repeated taps on the login button are ignored. It is
     * cleared by the auth observer or by failed validation.
     */
    private var loading = false
    /**
     * Because the same view is reused, onActivityCreated can run again for it. This flag stops
     * listeners and the observer from being attached a second time.
     */
    private var loaded = false
    private var email = ""
    /**
     * Kept after login() so that a UserNotActivated reply can forward the typed password to the
     * activation screen.
     */
    private var password = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view is inflated only once and returned on later calls, so the fields keep what the
        // user typed.
        if (!this::mView.isInitialized) {
            mView = inflater.inflate(R.layout.login_fragment_layout, container, false)
        }
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (loaded) return;
        loaded = true;
        authViewModel = ViewModelProviders.of(this).get(AuthViewModel::class.java)
        emailTextInputLayout  = requireView().findViewById(R.id.emailInputText)
        passwordTextInputLayout  = requireView().findViewById(R.id.etPasswordLayout)
        passwordEditTextView  = requireView().findViewById(R.id.loginPassword)
        passwordEditTextView.typeface = Typeface.DEFAULT
        passwordEditTextView.transformationMethod = PasswordTransformationMethod()
        errorMessageTextView =  requireView().findViewById(R.id.loginErrorMessage)
        loader = requireView().findViewById(R.id.progressBar)

        // OnClick listener for buttons go to:
        requireView().findViewById<Button>(R.id.loginButton).setOnClickListener {login()}
        // Each navigation handler clears focus and hides the soft keyboard before it leaves the
        // screen.
        requireView().findViewById<Button>(R.id.goToRegisterButton).setOnClickListener {
            requireView().clearFocus()
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(requireView().windowToken, 0)
            findNavController().navigate(R.id.registerFragment);
        }
        requireView().findViewById<Button>(R.id.goToForgotPasswordButton).setOnClickListener {
            requireView().clearFocus()
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(requireView().windowToken, 0)
            findNavController().navigate(R.id.forgotPasswordFragment)
        }

        requireView().findViewById<ImageButton>(R.id.loginBackButton).setOnClickListener {

            requireView().clearFocus()
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(requireView().windowToken, 0)

            // popBackStack() returns false when there is nothing to pop. In that case the screen
            // falls back to the home destination.
            if(!findNavController().popBackStack()) {
                findNavController().navigate(R.id.homeFragment)
            }
        }

        // Every emission ends the pending request, whether it succeeded or not. Only a non-null
        // result with status_code 200 counts as success.
        authViewModel.auth.observe(this, {
            loading = false
            loader.visibility = View.GONE
            if(it != null && it.status_code == 200) {
                requireView().clearFocus()
                val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(requireView().windowToken, 0)
                // Stores the session from the reply. Drafted and reported comments are replaced
                // with empty collections on each successful login.
                SharedPreferences.accessToken = it.access_token;
                SharedPreferences.username = it.user!!.username;
                SharedPreferences.userColor = it.user!!.color;
                SharedPreferences.shouldShowNotification = true;
                SharedPreferences.draftedComments = mutableMapOf();
                MyApplication.instance.setLoggedUser(it.user)
                SharedPreferences.reportedComments = mutableListOf()

                // With no recorded actionOrigin, the screen moves forward to the successful-login
                // destination. Otherwise it pops back to the screen that led here.
                if(MyApplication.instance.actionOrigin.isNullOrBlank()) {
                    val action = LoginFragmentDirections.successfulLogin(AppAction.LOGIN)
                    findNavController().navigate(action);
                } else {
                    findNavController().popBackStack();
                }
            }
            else {
                // Both a null result and a non-200 result reach this line.
                displayErrorMessage(it);
            }
        })
    }

    private fun resetErrors() {
        errorMessageTextView.visibility = View.GONE

        // Clears any field errors left from an earlier attempt before the inputs are checked
        // again.
        passwordTextInputLayout.isErrorEnabled = false
        emailTextInputLayout.isErrorEnabled = false
    }

    private fun login() {
        if(loading)return;
        loading = true;

        resetErrors()
        loader.visibility = View.VISIBLE

        email = requireView().findViewById<EditText>(R.id.email).text.toString()
        password = requireView().findViewById<TextInputEditText>(R.id.loginPassword).text.toString()

        // No request is sent when validation fails, so the loading state and spinner are undone
        // here.
        if(!areInputsValid(email, password)) {
            loading = false;
            loader.visibility = View.GONE
            return
        }

        // The outcome is not returned here; it arrives through the auth observer.
        authViewModel.login(email, password)
    }

    /**
     * Checks the email first and stops at the first failure, so at most one field shows an error.
     * A 5-character password fails the check, and a 6-character one passes.
     */
    fun areInputsValid(email: String, password: String): Boolean {
        if (!isEmailValid(email)) {
            emailTextInputLayout.isErrorEnabled = true;
            emailTextInputLayout.error = getText(R.string.ff_validation_loc_comment_writing_ctx_email_format_error)
            return false;
        }

        if (password.length < 6) {
            passwordTextInputLayout.isErrorEnabled = true
            passwordTextInputLayout.error = getText(R.string.ff_validation_loc_registration_ctx_password_too_short)
            return false;
        }
        return true;
    }

    private fun displayErrorMessage(auth: Auth?) {
        errorMessageTextView.visibility = View.VISIBLE

        // A null result is a failed request, not a refusal of the credentials.
        if(auth == null) {
            errorMessageTextView.text = getText(R.string.t2_loc_general_ctx_general_error)
            return
        }

        // For UserNotActivated the error view is made visible but its text is left unchanged, and
        // the user is sent to activation with the password. Any unrecognized code is shown as
        // wrong credentials.
        when(auth.error_code) {
            "UserBanned" -> errorMessageTextView.text = getText(R.string.form_validation_loc_login_ctx_profile_blocked)
            "UserNotActivated" -> {
                val action = LoginFragmentDirections.activateAccount(password)
                findNavController().navigate(action)
            }
            else -> errorMessageTextView.text = getText(R.string.form_validation_loc_login_ctx_wrong_credentials)
        }
    }

    fun isEmailValid(email: String): Boolean {
        val pattern: Pattern
        val matcher: Matcher
        // Needs a local part of word characters, dots, plus signs or hyphens, then @. After that
        // it needs one or more dot-terminated labels and a final part of at least two letters,
        // matched without regard to case. An address with no dot after the @ fails.
        val EMAIL_PATTERN = "^[\\w\\.\\+-]+@([\\w\\-]+\\.)+[A-Z]{2,}$"
        pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE)
        matcher = pattern.matcher(email)
        return matcher.matches()
    }
}
