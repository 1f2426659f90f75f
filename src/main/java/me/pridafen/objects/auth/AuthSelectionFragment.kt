/*
 * Shows a screen offering login, registration or skipping, and wires each button to the navigation
 * controller once the view exists.
 */
package me.pridafen.objects.auth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import me.pridafen.R

class AuthSelectionFragment : Fragment() {

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.auth_selection_fragment_layout, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The lookups need the view inflated in onCreateView, which runs before this method; the
        // later button pops this screen instead of moving forward.
        view!!.findViewById<Button>(R.id.auth_later).setOnClickListener {
            findNavController().popBackStack()
        }
        // Login and register navigate by destination id, so both screens must exist in the nav
        // graph.
        view!!.findViewById<Button>(R.id.auth_login_button).setOnClickListener {
            findNavController().navigate(R.id.loginFragment)
        }
        view!!.findViewById<Button>(R.id.auth_register_button).setOnClickListener {
            findNavController().navigate(R.id.registerFragment)
        }
    }

}
