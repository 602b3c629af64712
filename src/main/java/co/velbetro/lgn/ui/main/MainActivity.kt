/*
 * Hosts the app's four bottom-navigation tabs in one container, keeps a splash screen up until the
 * home data request ends, and loads a batch of native ads for the view model. onCreate runs in a
 * fixed order: the view model is created and started before the ad loader and the home observer,
 * which both use it. Tab changes go from the navigation view into replaceFragment, which compares
 * the tab's position with the stored one to pick a slide direction or to pass a re-click to the
 * current fragment. The stored position survives recreation through the saved state bundle.
 */
package co.velbetro.lgn.ui.main

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import co.velbetro.lgn.FragmentReClickInterface
import co.velbetro.lgn.R
import co.velbetro.lgn.ui.forum.ForumFragment
import co.velbetro.lgn.ui.home.HomeFragment
import co.velbetro.lgn.ui.search.SearchFragment
import co.velbetro.lgn.ui.settings.SettingsFragment
import co.velbetro.lgn.utils.Status

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.material.bottomnavigation.BottomNavigationView

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity(), BottomNavigationView.OnNavigationItemSelectedListener {
    companion object {
        const val NUMBER_OF_ADS = 5
    }


    // Position of the shown tab (home 0, search 1, forum 2, settings 3); replaceFragment compares
    // against it and then overwrites it.
    private var startingPosition = 0
    private lateinit var viewModel: MainViewModel
    var timeLastCall = -1L

    private val mNativeAds = ArrayList<UnifiedNativeAd>()
    private lateinit var adLoader: AdLoader
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // After recreation the restored tab's position is kept, so the next tab change is not
        // taken for a re-click.
        startingPosition = savedInstanceState?.getInt("startingPosition") ?: 0

        // Only on first creation; after recreation the fragment manager restores the container's
        // fragment itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.main_container, HomeFragment())
                .commitNow()
        }

        viewModel = ViewModelProvider(this).get(MainViewModel::class.java).also {
            it.start()
        }


        MobileAds.initialize(this, getString(R.string.admob_app_id))
        createAdLoader()
        loadNativeAds()


        viewModel.homeLiveData.observe(this, Observer {
            // Any finished result, success or error, ends the splash, so a failed home request
            // does not leave the user stuck behind it.
            if (it.status != Status.LOADING) {

                // The visibility check makes the fade run only while the splash is still shown;
                // later home updates skip it.
                if (splash.visibility != View.GONE) {
                    val alphaAnim = ObjectAnimator.ofFloat(splash, "alpha", 1f, 0f)
                    alphaAnim.duration = 300L
                    alphaAnim.start()
                    alphaAnim.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            splash.visibility = View.GONE
                        }
                    })
                    progress.visibility = View.GONE

                }
            }
        })

        nav_view.setOnNavigationItemSelectedListener(this)

    }


    private fun createAdLoader() {
        adLoader = AdLoader.Builder(this, getString(R.string.ad_id_video))
            .forUnifiedNativeAd { ad ->
                mNativeAds.add(ad)
                // Ads arrive one at a time; the list goes to the view model only when the loader
                // has no requests left. With 5 requested and 3 delivered, the list of 3 is handed
                // over after the last response.
                if (!adLoader.isLoading) {
                    viewModel.insertAdsInMenuItems(mNativeAds)
                }
            }
            .withAdListener(
                object : AdListener() {
                    override fun onAdFailedToLoad(errorCode: Int) {
                        Log.e(
                            "MainActivity", "The previous native ad failed to load. Attempting to"
                                    + " load another."
                        )
                        // A failure still counts toward the end of the batch, so the ads collected
                        // so far are passed on here too.
                        if (!adLoader.isLoading) {
                            viewModel.insertAdsInMenuItems(mNativeAds)
                        }
                    }
                })
            .withNativeAdOptions(
                NativeAdOptions.Builder()
                    .setRequestCustomMuteThisAd(true)
                    .build())
            .build()
    }

    private fun loadNativeAds() {
        adLoader.loadAds(AdRequest.Builder().build(), NUMBER_OF_ADS)
    }

    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.navigation_home -> {
                replaceFragment(HomeFragment(), HomeFragment::javaClass.name, 0)
            }
            R.id.navigation_forum -> {
                replaceFragment(ForumFragment(), ForumFragment::javaClass.name, 2)
            }
            R.id.navigation_search -> {
                replaceFragment(SearchFragment(), SearchFragment::javaClass.name, 1)
            }

            R.id.navigation_settings ->
                replaceFragment(SettingsFragment(), SettingsFragment::javaClass.name, 3)
            else -> return false
        }
        return true
    }

    private fun replaceFragment(fragment: Fragment, tag: String, newPosition: Int) {
        when {
            // Moving to a lower position slides in from the left, e.g. from search (1) to home
            // (0); a higher one slides in from the right.
            startingPosition > newPosition -> {
                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
                    .replace(R.id.main_container, fragment, tag)
                    .commitAllowingStateLoss()
            }
            startingPosition < newPosition -> {
                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                    .replace(R.id.main_container, fragment, tag)
                    .commitAllowingStateLoss()
            }
            else -> //Fragment is already selected
                (supportFragmentManager.findFragmentById(R.id.main_container) as? FragmentReClickInterface)?.onReClick()
        }
        // Updated in every case, so the next comparison is against the tab now shown.
        startingPosition = newPosition
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("startingPosition", startingPosition)
    }

    override fun onBackPressed() {
        if (nav_view.selectedItemId != R.id.navigation_home) {
            // Setting the selected item fires the selection listener, which runs replaceFragment
            // and slides back to home; back leaves the activity only from home.
            nav_view.selectedItemId = R.id.navigation_home
        } else super.onBackPressed()
    }
}
