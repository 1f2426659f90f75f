/*
 * Runs the registration screen: once the layout is inflated, onActivityCreated looks up and wires
 * the views, and register() copies the three fields into properties, clears old errors, validates
 * locally and asks authViewModel to register. The result arrives through the auth LiveData
 * observer, which clears the loading state and then either navigates to the activateAccount
 * action, carrying the password, or hands the response to displayErrorMessage to put server errors
 * on the matching input layouts. The loading flag links the two halves: it is set on submit and
 * reset either by the observer or by a failed local check.
 */
package me.pridafen.objects.auth

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.core.widget.CompoundButtonCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.util.regex.Pattern
import me.pridafen.R
import me.pridafen.services.ToastManager
import org.json.JSONException

class RegisterFragment : Fragment() {
    private lateinit var authViewModel: AuthViewModel
    private lateinit var loader: ProgressBar
    lateinit var tocCheckbox: CheckBox
    lateinit var usernameTextInputLayout: TextInputLayout
    lateinit var emailTextInputLayout: TextInputLayout
    lateinit var usernameEditText: EditText
    lateinit var emailEditText: EditText
    lateinit var passwordTextInputLayout: TextInputLayout
    lateinit var passwordEditText: TextInputEditText

    /**
     * True from a submit that passed local checks until the auth observer fires; while it is true,
     * register() ignores further button taps and IME Done actions.
     */
    var loading: Boolean = false
    /**
     * These hold the values copied at the last submit, and the validators read them rather than
     * the views, so register() must assign them before isFormValid() runs.
     */
    var username = ""
    var email = ""
    var password = ""

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.register_fragment_layout, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Get the ViewModel
        authViewModel = ViewModelProviders.of(this).get(AuthViewModel::class.java)

        usernameTextInputLayout = requireView().findViewById(R.id.registerUsernameInputText)
        usernameEditText = requireView().findViewById(R.id.registerUsername)
        usernameEditText.requestFocus()

        emailTextInputLayout = requireView().findViewById(R.id.registerEmailInputText)
        emailEditText = requireView().findViewById(R.id.registerEmail)

        passwordTextInputLayout = requireView().findViewById(R.id.etPasswordLayout)
        passwordEditText = requireView().findViewById(R.id.registerPassword)
        // The typeface is reset to the default, then the transformation masks the typed
        // characters.
        passwordEditText.typeface = Typeface.DEFAULT
        passwordEditText.transformationMethod = PasswordTransformationMethod()
        loader = requireView().findViewById(R.id.registerProgressBar)

        requireView().findViewById<Button>(R.id.registerButton).setOnClickListener {
            register()
        }

        requireView().findViewById<Button>(R.id.goToLogin).setOnClickListener {
            requireView().clearFocus()
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(requireView().windowToken, 0)

            val action = RegisterFragmentDirections.goToLogin()
            findNavController().navigate(action)
        }

        requireView().findViewById<ImageButton>(R.id.registerAppBack).setOnClickListener {
            requireView().clearFocus()

            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(requireView().windowToken, 0)

            // popBackStack with inclusive true also removes loginFragment and returns false when
            // it is not on the back stack; in that case the screen navigates to homeFragment
            // instead.
            if (!findNavController().popBackStack(R.id.loginFragment, true)){
                findNavController().navigate(R.id.homeFragment)
            }
        }

        // Returns true for every action id, so the editor event is consumed even when it is not
        // Done.
        passwordEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                register()
            }
            true
        }

        // On API 24 and up, fromHtml takes the compact mode flag; older devices use the deprecated
        // one-argument form.
        val htmlLink = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            Html.fromHtml(getString(R.string.txt_link_android_loc_registration_ctx_toc_consent_html), Html.FROM_HTML_MODE_COMPACT)
        } else{
            @Suppress("DEPRECATION")
            Html.fromHtml(getString(R.string.txt_link_android_loc_registration_ctx_toc_consent_html))
        }
        val tocButton = requireView().findViewById<Button>(R.id.registerTermsAndConditionsButton)
        tocCheckbox = requireView().findViewById(R.id.registerTermsAndConditionsCheckBox)
        tocButton.text = htmlLink
        tocButton.linksClickable = true
        // LinkMovementMethod makes the links in the consent text respond to taps, and plain taps
        // on the button toggle the checkbox.
        tocButton.movementMethod = LinkMovementMethod.getInstance()
        tocButton.setOnClickListener{
            tocCheckbox.isChecked = !tocCheckbox.isChecked
        }

        // The tint follows the checked state: the link colour when checked and manatee when
        // unchecked.
        tocCheckbox.setOnCheckedChangeListener { _, isChecked ->
            if(isChecked){
                //setTint
                CompoundButtonCompat.setButtonTintList(tocCheckbox, ContextCompat.getColorStateList(requireContext(), R.color.link))
            }
            else{
                //setTint
                CompoundButtonCompat.setButtonTintList(tocCheckbox, ContextCompat.getColorStateList(requireContext(), R.color.manatee))
            }
        }


        // The observer is bound to viewLifecycleOwner, and each emission ends the loading state. A
        // status_code of 200 hides the keyboard and moves on; any other code, or a null auth, goes
        // to displayErrorMessage.
        authViewModel.auth.observe(viewLifecycleOwner, { auth ->
            loading = false
            loader.visibility = View.GONE

            if (auth?.status_code == 200) {
                requireView().clearFocus()
                val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(requireView().windowToken, 0)

                // The password taken at submit time is passed as the navigation argument.
                val action = RegisterFragmentDirections.activateAccount(password)
                findNavController().navigate(action)
            }
            else{
                displayErrorMessage(auth)
            }
        })
    }

    fun register() {
        // A repeat submit during an outstanding request returns here, so only one register call is
        // in flight.
        if (loading) return;
        loading = true
        loader.visibility = View.VISIBLE

        username = requireView().findViewById<EditText>(R.id.registerUsername).text.toString()
        email = requireView().findViewById<EditText>(R.id.registerEmail).text.toString()
        password = requireView().findViewById<EditText>(R.id.registerPassword).text.toString()

        // Old errors are cleared before validating again, so a field that has been corrected loses
        // its message.
        clearValidation()

        if (isFormValid()) {
            authViewModel.register(username, email, password)
        }
        else{
            // No response will come for an invalid form, so loading is reset here and not by the
            // observer.
            loading = false
            loader.visibility = View.GONE
        }
    }

    fun clearValidation(){
        usernameTextInputLayout.isErrorEnabled = false
        emailTextInputLayout.isErrorEnabled = false
        passwordTextInputLayout.isErrorEnabled = false
    }

    /**
     * Every check runs even after one fails, so all invalid fields show their errors at once;
     * missing consent shows a toast, not a field error.
     */
    fun isFormValid(): Boolean{
        var valid = true
        if (!tocCheckbox.isChecked){
            ToastManager.displayLongToast(requireContext(), getString(R.string.form_validation_loc_registration_ctx_toc_consent_not_given))
            valid = false
        }

        if (!isUsernameValid()){
            usernameTextInputLayout.isErrorEnabled = true
            // The message is chosen by length first: "ab" (2) gets too short, a 31-character name
            // gets too long, and anything else that failed the pattern gets the wrong-characters
            // message.
            if (username.length < 3) { usernameTextInputLayout.error = getText(R.string.ff_validation_loc_registration_ctx_username_too_short) }
            else if (username.length > 30) { usernameTextInputLayout.error = getText(R.string.ff_validation_loc_registration_ctx_username_too_long) }
            else{ usernameTextInputLayout.error = getText(R.string.ff_validation_loc_registration_ctx_username_contains_wrong_characters) }
            valid = false
        }

        if (!isEmailValid()){
            emailTextInputLayout.isErrorEnabled = true
            emailTextInputLayout.error = getText(R.string.ff_validation_loc_registration_ctx_email_format_error)
            valid = false
        }

        if (!isPasswordValid()){
            passwordTextInputLayout.isErrorEnabled = true
            passwordTextInputLayout.error = getText(R.string.ff_validation_loc_registration_ctx_password_too_short)
            valid = false
        }
        return valid
    }

    fun isUsernameValid(): Boolean{
        // The whole string must match one leading unit followed by 3 to 30 letters, digits,
        // underscores or the listed accented letters. The leading unit is underscores then a
        // letter, a single letter, digits then a letter or underscore, or one accented letter. For
        // example, "ana_1" passes ('a' then "na_1"), while "123" fails because the digits need a
        // following letter or underscore.
        val r = "^([_]+[A-Za-z]|[A-Za-z]|[0-9]+[_A-Za-z]|[čćžšđČĆŽŠĐŚśŹź])[A-Za-z0-9_čćžšđČĆŽŠĐŚśŹź]{3,30}$"
        val pattern = Pattern.compile(r, Pattern.CASE_INSENSITIVE)
        val matcher = pattern.matcher(username)
        return matcher.matches()
    }

    fun isEmailValid(): Boolean{
        val r = "^[\\w\\.\\+-]+@([\\w\\-]+\\.)+[A-Z]{2,}\$"
        val pattern = Pattern.compile(r, Pattern.CASE_INSENSITIVE)
        val matcher = pattern.matcher(email)
        return matcher.matches()
    }

    fun isPasswordValid(): Boolean{
        // Only length is checked: "12345" fails and "123456" passes.
        return password.length >= 6
    }

    /**
     * Only the ValidationFailed and UserNotActivated error codes change the form; other codes and
     * a null auth leave it as it is.
     */
    fun displayErrorMessage(auth: Auth?){
        if (auth?.error_code == "ValidationFailed"){
            // Each field has its own try, so a JSONException from getJSONArray, thrown when a key
            // is absent or is not an array, skips only that field.
            try{
                val emailErrors = auth.errors!!.getJSONArray("email")
                // An empty array gives the range 0..-1, so the loop body never runs.
                for (i in 0 .. emailErrors.length()-1){
                    if(emailErrors.getString(i) == "The email has already been taken."){
                        emailTextInputLayout.isErrorEnabled = true
                        emailTextInputLayout.error = getText(R.string.ff_validation_loc_registration_ctx_email_taken)
                    }
                }
            }
            catch (e: JSONException) {
                // Means that errors don't contain the Emails array.
            }

            try{
                val usernameErrors = auth.errors!!.getJSONArray("username")
                for (i in 0..(usernameErrors.length()-1)){

                    if(usernameErrors.getString(i) == "The username has already been taken."){
                        usernameTextInputLayout.isErrorEnabled = true
                        usernameTextInputLayout.error = getText(R.string.ff_validation_loc_registration_ctx_username_taken)
                    }
                }
            }
            catch (e: JSONException) {
                // Means that errors don't contain the Usernames array.

            }

            try{
                val passwordErrors = auth.errors!!.getJSONArray("password")
                for (i in 0..(passwordErrors.length()-1)){
                    if(passwordErrors.getString(i) == "The password has already been taken."){
                        passwordTextInputLayout.isErrorEnabled = true
                        passwordTextInputLayout.error = getText(R.string.ff_validation_loc_registration_ctx_username_taken)
                    }
                }
            }
            catch (e: JSONException) {
                // Means that errors don't contain the Passwords array.

            }
        }
        else if(auth?.error_code == "UserNotActivated"){
            // An unactivated account is reported on the email field with the email-taken message.
            emailTextInputLayout.isErrorEnabled = true
            emailTextInputLayout.error = getText(R.string.ff_validation_loc_registration_ctx_email_taken)
        }
    }

}
