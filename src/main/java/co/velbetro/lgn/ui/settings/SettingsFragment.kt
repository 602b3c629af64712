/*
 * Shows the settings screen: it inflates the layout, pads the scroll view below the status bar,
 * fills in the version label and sends taps on five text items to one click handler. onClick opens
 * a web page through openWebUrl for four of the items. For the contact item it starts an email
 * chooser instead.
 */
package co.velbetro.lgn.ui.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ShareCompat
import co.velbetro.lgn.R
import co.velbetro.lgn.base.BaseFragment
import co.velbetro.lgn.utils.getStatusBarHeight
import co.velbetro.lgn.utils.openWebUrl

class SettingsFragment : BaseFragment(), View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.settings_fragment, container, false)
        // The top padding equals the status bar height, so the first item is not drawn under the
        // status bar.
        view.findViewById<ScrollView>(R.id.scrollView).setPadding(0, context.getStatusBarHeight(), 0, 0)
        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The version is a fixed literal rather than being read from the package info.
        requireView().findViewById<AppCompatTextView>(R.id.versionTextView).text = "1.2.0 (4)"
        // The fragment itself is the listener for every item, so onClick tells the items apart by
        // view id.
        requireView().findViewById<AppCompatTextView>(R.id.aboutUsText).setOnClickListener(this@SettingsFragment)
        requireView().findViewById<AppCompatTextView>(R.id.termsText).setOnClickListener(this@SettingsFragment)
        requireView().findViewById<AppCompatTextView>(R.id.contactUsText).setOnClickListener(this@SettingsFragment)
        requireView().findViewById<AppCompatTextView>(R.id.joinOurTeamText).setOnClickListener(this@SettingsFragment)
        requireView().findViewById<AppCompatTextView>(R.id.supportUsText).setOnClickListener(this@SettingsFragment)
    }

    override fun onClick(v: View?) {
        // A null view or an id not listed here falls through without any action.
        when(v?.id) {
            R.id.contactUsText -> sendEmail()
            R.id.aboutUsText -> openWebUrl(requireActivity(), "https://newsapp.example/about/")
            R.id.termsText -> openWebUrl(requireActivity(), "https://pages.example/app/")
            R.id.supportUsText -> openWebUrl(requireActivity(), "https://www.paypal.me/exampleteam")
            R.id.joinOurTeamText -> openWebUrl(requireActivity(), "https://forms.gle/EXAMPLEFORMID")
        }
    }

    private fun sendEmail() {
        // The message/rfc822 type limits the chooser to apps that handle email messages. The
        // subject and the recipient are filled in beforehand.
        val builder = ShareCompat.IntentBuilder
            .from(requireActivity())
            .setType("message/rfc822")
            .setSubject("LGN - Android")
            .setEmailTo(arrayOf("admin@newsapp.example"))
            .setChooserTitle("Send mail...")
        // Wraps the send intent in a system chooser with the given title, so the user picks the
        // mail app.
        builder.startChooser()
    }
}
