/*
 * Gathers small Kotlin extension helpers for views, colors, bitmaps, map points, the keyboard,
 * dates, in-app browsing and notifications, several of which return quietly or swallow exceptions
 * instead of failing. The only shared state is the private cached Firebase token. getToken fills
 * and reuses it and clears it when no user is signed in, while firebaseAuthLogout clears it so the
 * next request goes to Firebase. toViewPager returns the SnapHelper that getSnapPosition later
 * reads the current page from. The @JvmName wrappers give Java callers plain static forms of the
 * extension functions.
 */
package co.velbetro.lgn.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.location.Location
import android.net.Uri
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.appcompat.widget.Toolbar
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

import co.velbetro.lgn.R
import co.velbetro.lgn.http.model.request.EventsResponse

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GetTokenResult

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.Random

import kotlin.math.roundToInt

import timber.log.Timber

/**
 * Cached ID token shared by getToken and firebaseAuthLogout; null makes the next getToken call
 * fetch a fresh token.
 */
private var tokenResult: GetTokenResult? = null

/**
 * Inflates with attachToRoot false, so the layout params come from parent but the caller, such as
 * a RecyclerView adapter, adds the view itself.
 */
fun Int.getLayoutView(parent: ViewGroup): View = LayoutInflater.from(parent.context).inflate(this, parent, false)

@JvmName("inflateLayout")
fun getLayoutView(layout: Int, parent: ViewGroup) = layout.getLayoutView(parent)

/**
 * Derives both stops from one color by scaling its RGB channels to 80% for the top and 30% for the
 * bottom; e.g. (100,150,200) gives top (80,120,160) and bottom (30,45,60).
 */
fun View?.setGradientBackground(oneColor: Int) = setGradientBackground(manipulateColor(oneColor, 0.8f), manipulateColor(oneColor, 0.3f))

/**
 * A null receiver is ignored, and an exception while assigning the background is swallowed; radius
 * 0 keeps the corners square.
 */
fun View?.setGradientBackground(colorTop: Int, colorBottom: Int) {
    if (this == null) return
    val radius = 0f
    val gd = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(colorTop, colorBottom))
    gd.cornerRadius = radius
    try {
        background = gd
    } catch (e: Exception) {
    }
}

/**
 * This function manipulates a color by a factor.
 * By multiply RGB-values by the factor, the desired color is got.
 * @param color     An integer representing an RGB-color value.
 * @param factor    The factor how we want to change the color (e.g. 60% darker = 0,6)
 */
fun manipulateColor(color: Int, factor: Float): Int {
    // Alpha is kept as is; only the RGB channels are scaled and rounded.
    val a = Color.alpha(color)
    val r = (Color.red(color) * factor).roundToInt()
    val g = (Color.green(color) * factor).roundToInt()
    val b = (Color.blue(color) * factor).roundToInt()
    // A factor above 1 can push a channel past 255, so each is capped; e.g. 200 × 1.5 = 300
    // becomes 255.
    return Color.argb(a,
            r.coerceAtMost(255),
            g.coerceAtMost(255),
            b.coerceAtMost(255)
    )
}

/**
 * Gives the adapter position of the view the helper would snap to now, or NO_POSITION when there
 * is no layout manager or no snap view, as with an empty list.
 */
fun SnapHelper.getSnapPosition(recyclerView: RecyclerView): Int {
    val layoutManager = recyclerView.layoutManager ?: return RecyclerView.NO_POSITION
    val snapView = findSnapView(layoutManager) ?: return RecyclerView.NO_POSITION
    return layoutManager.getPosition(snapView)
}

fun getRandomColor(): Int {
    val rnd = Random()
    // Always opaque, with each RGB channel drawn uniformly from 0 to 255.
    return Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256))
}

fun RecyclerView.toViewPager(): SnapHelper {
    val helper = PagerSnapHelper()
    // attachToRecyclerView throws IllegalStateException if a fling listener is already set, so any
    // existing one is cleared first.
    onFlingListener = null
    helper.attachToRecyclerView(this)
    return helper
}

/**
 * Returns a BitmapDrawable's own bitmap object; any other drawable is drawn into a new ARGB_8888
 * bitmap, and any exception yields null.
 */
fun Drawable?.toBitmap(): Bitmap? {
    try {
        if (this == null) return null
        if (this is BitmapDrawable && this.bitmap != null)
            return this.bitmap
        // Drawables with no intrinsic size, such as a ColorDrawable reporting -1, get a 1×1 bitmap
        // filled with their color.
        val bitmap = if (this.intrinsicWidth <= 0 || this.intrinsicHeight <= 0) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888) // Single color bitmap will be created of 1x1 pixel
        } else {
            Bitmap.createBitmap(this.intrinsicWidth, this.intrinsicHeight, Bitmap.Config.ARGB_8888)
        }
        val canvas = Canvas(bitmap)
        // The bounds must match the canvas, or the drawable is drawn at its old size or not at
        // all.
        this.setBounds(0, 0, canvas.width, canvas.height)
        this.draw(canvas)
        return bitmap
    } catch (e: Exception) {
        return null
    }
}

/**
 * The receiver is the permission name, e.g. Manifest.permission.ACCESS_FINE_LOCATION.
 */
fun String.isPermissionGranted(context: Context) = ContextCompat.checkSelfPermission(context, this) == PackageManager.PERMISSION_GRANTED

/**
 * Wraps both points in Location objects with an empty provider so Location.distanceTo can give the
 * distance in meters.
 */
fun LatLng.distanceTo(latLng: LatLng): Float {
    val l1 = Location("")
    l1.latitude = latitude
    l1.longitude = longitude
    val l2 = Location("")
    l2.latitude = latLng.latitude
    l2.longitude = latLng.longitude
    return l1.distanceTo(l2)
}

fun Location.distanceTo(lat: Double, longitude: Double): Float {
    val l2 = Location("")
    l2.latitude = lat
    l2.longitude = longitude
    return distanceTo(l2)
}

fun RecyclerView.addDivider(orientation: Int = DividerItemDecoration.VERTICAL) = addItemDecoration(DividerItemDecoration(context, orientation))

/**
 * SRC_ATOP keeps the icon's shape and replaces its color; a missing resource throws, which is
 * swallowed and leaves the current icon in place.
 */
fun Toolbar.setNavIcon(intRes: Int, colorRes: Int) {
    try {
        val icon = ContextCompat.getDrawable(context, intRes)?.apply {
            colorFilter = BlendModeColorFilterCompat
                    .createBlendModeColorFilterCompat(
                            ContextCompat.getColor(context, colorRes),
                            BlendModeCompat.SRC_ATOP)
        }
        navigationIcon = icon
    } catch (e: Exception) {
    }
}

fun View.setVisibilityBool(isVisible: Boolean) {
    // false gives GONE rather than INVISIBLE, so the view also gives up its layout space.
    visibility = if (isVisible) View.VISIBLE else View.GONE
}

/**
 * Hiding fades to alpha 0 and then applies the requested visibility; any other value fades the
 * view in from 0 to 1.
 */
fun View?.setVisibilityWithAlpha(visibility: Int, duration: Int = 300, startDelay: Long = 0L) {
    if (this == null) return
    if (visibility == View.GONE || visibility == View.INVISIBLE) {
        this.animate().alpha(0f).apply {
            if (startDelay > 0) {
                this.startDelay = startDelay
            }
        }.setDuration(duration.toLong()).setStartDelay(startDelay).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                this@setVisibilityWithAlpha?.apply {
                    this.visibility = visibility
                    // Alpha is restored to 1 after hiding, so a later plain visibility change
                    // shows the view fully opaque.
                    this.alpha = 1f
                }
            }
        })
    } else {
        // Alpha is set to 0 before VISIBLE so the view does not flash at full opacity.
        this.alpha = 0f
        this.visibility = View.VISIBLE
        this.animate().alpha(1f).apply {
            if (startDelay > 0) {
                this.startDelay = startDelay
            }
        }.setDuration(duration.toLong()).setListener(null)
    }
}

/**
 * Demonstrates converting a [Drawable] to a [BitmapDescriptor],
 * for use as a marker icon.
 */
fun bitmapDescriptorFromVector(context: Context, vectorResId: Int): BitmapDescriptor? {
    // Draws the resource at its intrinsic size into a bitmap for a map marker; returns null when
    // the resource gives no drawable.
    val vectorDrawable: Drawable? = ContextCompat.getDrawable(context, vectorResId)
    return vectorDrawable?.run {
        bounds = Rect(0, 0, intrinsicWidth, intrinsicHeight)
        val bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888)
        draw(Canvas(bitmap))
        BitmapDescriptorFactory.fromBitmap(bitmap)
    }
}

/**
 * @return a string value based on the format we set
 * eg. "yyyyMMdd" = 20210131
 * eg. "yyyy-MM-dd" = 2021-01-31
 */
fun Calendar.getString(format: String = "yyyyMMdd") = SimpleDateFormat(format, Locale.ENGLISH).format(time)!!

fun FirebaseAuth.getToken(callback: (Boolean, String) -> Unit) {
    if (currentUser == null) {
        tokenResult = null
    }
    // expirationTimestamp is in seconds, so the token is refreshed when it expires within 10 s;
    // e.g. expiry 1000 at now 995 gives 1000 <= 1005, so it is refreshed. With no cache, 0 always
    // forces a fetch.
    if ((tokenResult?.expirationTimestamp ?: 0) <= System.currentTimeMillis() / 1000 + 10) {
        if (currentUser != null) {
            // Forces a server refresh; the callback then runs later with (true, token), or with
            // (false, "") on a null token or a failure.
            currentUser?.getIdToken(true)?.addOnSuccessListener {
                if (it.token != null) {
                    tokenResult = it
                    callback(true, it.token!!)
                } else callback(false, "")
            }?.addOnFailureListener {
                Timber.tag("FirebaseToken").d(it)
                callback(false, "")
            } ?: callback(false, "")
        } else {
            callback(false, "")
        }
    } else {
        // A cached token still valid for more than 10 s is handed back at once, with no network
        // call.
        callback(true, tokenResult!!.token!!)
    }
}

fun firebaseAuthLogout() {
    // Clears the cached token so the next getToken call fetches from Firebase.
    tokenResult = null
}

/**
 * Opens the address in a Custom Tab with the app's toolbar color, a share item, the page title and
 * a close icon; a null context does nothing.
 */
fun openWebUrl(context: Context?, webUrl: String) {
    if (context == null)
        return
    context.apply {
        val builder = CustomTabsIntent.Builder()
        builder.setToolbarColor(ContextCompat.getColor(this, R.color.colorLGN))
        builder.addDefaultShareMenuItem()
        builder.setShowTitle(true)
        builder.setCloseButtonIcon(BitmapFactory.decodeResource(resources, R.drawable.ic_close))
        builder.setExitAnimations(this, android.R.anim.fade_in, android.R.anim.fade_out)
        try {
            val customTabsIntent: CustomTabsIntent = builder.build()
            customTabsIntent.launchUrl(this, Uri.parse(webUrl))
        } catch (e: Exception) {
            // Fall back to a plain view intent; with no app for the address, nothing opens.
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)))
            } catch (e: Exception) {
            }
        }
    }
}

fun Activity?.hideKeyboard() {
    if (this == null) return
    try {
        val imm = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // With no focused view, a new View is used; it is not attached to a window, so its window
        // token is null.
        imm.hideSoftInputFromWindow((currentFocus ?: View(this)).windowToken, 0)
    } catch (e: Exception) {
    }
}

@JvmName("hideKeyboardOf")
fun hideKeyboard(activity: Activity?) = activity.hideKeyboard()

fun Activity?.showKeyboard(editText: EditText?) {
    if (this == null || editText == null) return
    (getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(editText, 0)
}

fun TextInputLayout.markRequired() {
    // Each call appends another " *", so it belongs on a field only once.
    this.hint = "$hint *"
}

fun Location?.isNotNullAndValid(): Boolean {
    if (this == null)
        return false
    // Treats 0.0 on either axis as unset, so a real point on the equator or the prime meridian
    // also counts as invalid.
    return latitude != 0.0 && longitude != 0.0
}


/**
 * Uses the system display density and truncates; e.g. 10 dp at density 2.75 gives 27.5, so 27 px.
 */
fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

/**
 * Also truncates, so round trips can lose a unit; e.g. 27 px at 2.75 gives 9.8, so 9 dp.
 */
fun pxToDp(px: Int): Int = (px / Resources.getSystem().displayMetrics.density).toInt()

fun TextInputLayout.markRequiredInRed() {
    val str = SpannableStringBuilder()
    str.append(this.hint)
    val start = str.length
    str.append(" *")
    // Only the appended " *" is red; the hint text keeps its own color.
    str.setSpan(ForegroundColorSpan(Color.RED), start, str.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    this.hint = SpannedString(str)
}

/**
 * Get the status bar height.
 * @return the height of status bar,0 will be returned if failed.
 */
fun Context?.getStatusBarHeight(): Int {
    var result = 0
    try {
        // A null context leaves resourceId null, so !! throws and the catch returns 0; an id of 0
        // means no such resource and also gives 0.
        val resourceId = this?.resources?.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId!! > 0) {
            result = this!!.resources.getDimensionPixelSize(resourceId)
        }
    } catch (e: Exception) {
    }
    return result
}

/**
 * Sets the value and returns the same LiveData, so it chains at declaration, e.g.
 * MutableLiveData<Int>().default(0).
 */
fun <T> MutableLiveData<T>.default(initialValue: T) = apply { value = initialValue }

/**
 * Turns the API's UTC timestamp, such as "2021-03-10T09:30:00Z", into the app's "10 Mar 2021". A
 * text that does not parse is returned unchanged.
 */
fun String.getFormattedApp(): String = try {
    // Both formats use the device's default time zone and match 'Z' only as literal text, so the
    // date is kept as written; e.g. 2021-03-10T23:30:00Z still gives 10 Mar 2021.
    SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)
        .format(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH).parse(this)!!)
} catch (e: Exception) {
    this
}

@JvmName("formatDateForApp")
fun getFormattedApp(date: String) = date.getFormattedApp()

/**
 * The events in the order they start, the soonest first.
 */
fun List<EventsResponse.Event>.getFirstEvents() = sortedBy { it.start }

/**
 * Makes the channel that news notifications are posted on; channels exist from Android 8 on.
 */
fun createChannel(context: Context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val channel = NotificationChannel(
            context.getString(R.string.notification_channel_id),
            context.getString(R.string.app_name),
            NotificationManager.IMPORTANCE_HIGH
        )
        // Creating a channel whose id already exists does not add a second one, so this can run on
        // every start.
        context.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
    }
}
