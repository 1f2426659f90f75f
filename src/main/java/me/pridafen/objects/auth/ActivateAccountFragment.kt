/*
 * Takes a four-character activation code and sends it, with the password passed in as a navigation
 * argument, to AuthViewModel.activate. A loading flag blocks repeat submissions until the view
 * model's auth LiveData reports back to the observer registered in onActivityCreated. On status
 * 200 the observer stores the token and user in SharedPreferences and MyApplication, then either
 * returns to the comments screen or moves on with a registration action. Every other result shows
 * the wrong-code error, and after enough wrong-length codes the activate-later button appears.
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
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.textfield.TextInputLayout
import me.pridafen.R
import me.pridafen.services.AppAction
import me.pridafen.services.MyApplication
import me.pridafen.services.SharedPreferences

class ActivateAccountFragment: Fragment() {
    /**
     * True while a request is in flight; activateAccount ignores calls until the observer or a
     * failed check clears it.
     */
    var loading = false
    private lateinit var authViewModel: AuthViewModel
    var code: String = ""
    var password: String = ""
    val args: ActivateAccountFragmentArgs by navArgs()
    /**
     * Counts only codes rejected locally for their length, not errors returned by the server.
     */
    var attemptCounter = 0
    lateinit var activationCodeInput: TextInputLayout
    lateinit var activationCodeEditText: EditText
    lateinit var activateLater: Button

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activate_account_fragment_layout, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        authViewModel = ViewModelProviders.of(this).get(AuthViewModel::class.java)

        // If no password argument was passed, password stays an empty string.
        if (args.password != null) {
            password = args.password!!
        }

        activationCodeInput = this.view!!.findViewById(R.id.activateAccountCode)
        activationCodeEditText = this.view!!.findViewById(R.id.activationCode)
        activateLater = this.view!!.findViewById(R.id.activateAccountLaterButton)

        this.view!!.findViewById<Button>(R.id.activateAccountButton).setOnClickListener {
            activateAccount()
        }

        this.view!!.findViewById<ImageButton>(R.id.activateAccountBackButton).setOnClickListener {
            // popBackStack returns false when there is nothing to pop, so the user goes home
            // instead.
            if(!findNavController().popBackStack()){
                findNavController().navigate(R.id.homeFragment)
            }
        }

        activationCodeEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                activateAccount()
            }
            // Returning true consumes every editor action, not just Done.
            true
        }

        activateLater.setOnClickListener{
            findNavController().navigate(R.id.homeFragment)
        }

        // loading is cleared first, so another attempt is possible whether the request succeeded
        // or not. A recreated view keeps the first observer.
        if (!authViewModel.auth.hasObservers()) authViewModel.auth.observe(this, androidx.lifecycle.Observer { auth ->
            loading = false
            // A null result and any status other than 200 both go to the error branch.
            if (auth != null && auth.status_code == 200) {
                this.view!!.clearFocus()
                val imm = this.context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(this.view!!.windowToken, 0)
                SharedPreferences.accessToken = auth.access_token
                // The code assumes a 200 response carries a user; a null user would throw here.
                SharedPreferences.username = auth.user!!.username
                SharedPreferences.userColor = auth.user!!.color
                MyApplication.instance.user = auth.user
                SharedPreferences.shouldShowNotification = true
                // Starts the new session with an empty list of reported comments.
                SharedPreferences.reportedComments = ArrayList()
                // Pops back to commentsFragment and keeps it on the stack, because inclusive is
                // false.
                if (MyApplication.instance.actionOrigin.equals("POST_COMMENT")) {
                    findNavController().popBackStack(R.id.commentsFragment, false)
                } else {
                    val action = ActivateAccountFragmentDirections.successfulRegistration(AppAction.REGISTER)
                    findNavController().navigate(action)
                }
            } else {
                displayErrorMessage(auth)
            }
        })
    }

    fun activateAccount() {
        // The loading check comes first, so a second tap during a request does nothing.
        if (!loading) {
            loading = true
            clearValidation()
            code = activationCodeEditText.text.toString()

            if(isFormValid()) {
                authViewModel.activate(code, password)
            } else {
                // Clears loading because no request was sent, so the user can try again at once.
                loading = false
            }
        }
    }

    fun clearValidation() {
        activationCodeInput.isErrorEnabled = false
    }

    fun displayErrorMessage(auth: Auth? = null) {
        activationCodeInput.isErrorEnabled = true
        activationCodeInput.error = getText(R.string.ff_validation_loc_account_activation_ctx_wrong_activation_code)

        // The check runs before isFormValid increments the counter. Three wrong-length codes leave
        // the counter at 3, so the button appears on the fourth, or on the next server error.
        if (attemptCounter > 2) {
            activateLater.visibility = View.VISIBLE
        }
    }

    fun isFormValid(): Boolean {
        // Only exactly four characters pass; for example "123" and "12345" are both rejected.
        if (code.length != 4){
            displayErrorMessage()
            attemptCounter++
            return false
        }
        return true
    }
}
