/*
 * Robolectric test of the settings tab. After the tab is selected, it checks the version text,
 * that each link row starts an ACTION_VIEW intent for its URL, and that the contact row starts a
 * chooser wrapping an email intent. It also checks that a page row starts nothing once Robolectric
 * resolves only installed activities.
 */
package co.velbetro.lgn.ui.settings

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import co.velbetro.lgn.R
import co.velbetro.lgn.ui.main.MainActivity
import co.velbetro.lgn.useLocalServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {
    @Test fun rowsOpenTheirPagesAndMail() {
        useLocalServer()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_settings
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("1.2.0 (4)", activity.findViewById<TextView>(R.id.versionTextView).text.toString())
        // Clicks the view and pops the intent that the click started from Robolectric's queue of
        // started activities.
        fun click(id: Int): Intent {
            activity.findViewById<View>(id).performClick()
            return shadowOf(activity).nextStartedActivity
        }
        mapOf(
            R.id.aboutUsText to "https://newsapp.example/about/",
            R.id.termsText to "https://pages.example/app/",
            R.id.supportUsText to "https://www.paypal.me/exampleteam",
            R.id.joinOurTeamText to "https://forms.gle/EXAMPLEFORMID"
        ).forEach { (id, url) ->
            val intent = click(id)
            // The map's entries are destructured into id and URL, so each row is checked against
            // its own page.
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(url, intent.dataString)
        }
        val chooser = click(R.id.contactUsText)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The mail intent travels inside the chooser as EXTRA_INTENT, so its type and recipients
        // are read from there.
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("message/rfc822", mail.type)
        assertArrayEquals(arrayOf("admin@newsapp.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))

        // With no browser installed, a page row does nothing instead of crashing.
        shadowOf(activity.application).checkActivities(true)
        // With checkActivities(true), Robolectric makes startActivity throw
        // ActivityNotFoundException for an intent that nothing resolves, so reaching the null
        // check means the click absorbed that failure.
        activity.findViewById<View>(R.id.aboutUsText).performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
