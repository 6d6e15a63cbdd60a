/*
 * Extension helpers for an Android app, covering web view setup, image loading with Glide, unit
 * conversion, RecyclerView layout, coroutine dispatcher switching, click debouncing, text sharing,
 * date formatting and JSON output. Each helper stands alone and keeps no state of its own. Any
 * shared behaviour comes from the objects they call, such as Debounced for clicks, Constant for
 * the email pattern and App.context as the default context. Most view helpers return the receiver
 * or Unit, so they can be chained or called directly from click and setup code.
 */
package com.mitanix.dx.other

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Parcelable
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.mitanix.dx.R
import com.mitanix.dx.base.App
import com.mitanix.dx.view.widget.DefaultDecoration
import com.mitanix.dx.view.widget.MyEditText
import com.google.gson.GsonBuilder
import com.just.agentweb.AgentWeb
import com.just.agentweb.DefaultWebClient

import java.lang.reflect.ParameterizedType
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Builds an AgentWeb page inside webContent at child index 1 and starts loading url right away, so
 * the returned value is already navigating. Errors in the main frame show the agentweb_error_page
 * layout.
 */
fun getAgentWeb(
    url: String,
    activity: Activity,
    webContent: ViewGroup,
    layoutParams: ViewGroup.LayoutParams,
    webView: WebView,
    webChromeClient: WebChromeClient,
    webViewClient: WebViewClient
) = AgentWeb.with(activity)
        .setAgentWebParent(webContent, 1, layoutParams)
        .useDefaultIndicator()
        .setWebView(webView)
        .setWebChromeClient(webChromeClient)
        .setWebViewClient(webViewClient)
        .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
        .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
        .createAgentWeb()
        .ready()
        .go(url)

fun String.isEmail(): Boolean {
    // The whole string must match the pattern, because matches() does not find substrings, so an
    // address with surrounding spaces fails.
    return Constant.emailMatchStr.matches(this)
}

/**
 * A failed refresh turns load-more back on, and a failed load-more offers a retry.
 */
fun BaseQuickAdapter<*, *>.pageFailed(refreshing: Boolean) {
    if (refreshing) setEnableLoadMore(true) else if (isLoading) loadMoreFail()
}

fun Context.drawable(@DrawableRes id: Int): Drawable? {
    return ContextCompat.getDrawable(this, id)
}

fun ImageView.loadFromUrl(imageUrl: String) {
    // Clears any pending or earlier request on this view first, so a recycled view cannot show the
    // image of a previous URL while the new one loads.
    Glide.with(context).clear(this)
    // Memory cache is skipped, so every load comes from the disk cache or the network. RGB_565
    // uses 2 bytes per pixel instead of 4, at the cost of alpha.
    val options = RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .skipMemoryCache(true)
        .centerCrop()
        .format(DecodeFormat.PREFER_RGB_565)
        .dontAnimate()
    Glide.with(context).asDrawable().load(imageUrl)
        .transition(DrawableTransitionOptions().crossFade())
        .apply(options)
        .into(this)
}

/**
 * Uses the system display metrics rather than a context's, so the app's own configuration
 * overrides are not applied.
 */
val Float.sp: Float
    get() = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP, this,
        Resources.getSystem().displayMetrics
    )

val Float.dp: Float
    get() = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, this,
        Resources.getSystem().displayMetrics
    )

/**
 * The result is truncated, not rounded: 3 dp at density 2.625 gives 7.875 and then 7.
 */
val Int.dp: Int
    get() = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, this.toFloat(),
        Resources.getSystem().displayMetrics
    ).toInt()

val Int.sp: Int
    get() = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP, this.toFloat(),
        Resources.getSystem().displayMetrics
    ).toInt()

fun RecyclerView.divider(
    @DrawableRes drawable: Int,
    orientation: Int = RecyclerView.VERTICAL,
    itemOffsets: ((Rect, View, RecyclerView, RecyclerView.State) -> Boolean)? = null
): RecyclerView {
    // Each call adds another decoration, so calling it twice on the same list draws two dividers.
    addItemDecoration(DefaultDecoration(context).apply {
        setDrawable(drawable)
        // Only when a callback is given is it handed to the decoration, which then uses it for
        // per-item offsets.
        itemOffsets?.apply {
            onItemOffsets(this)
        }
    })
    // Returns the list so linear, grid or staggered can be chained after it.
    return this
}

fun RecyclerView.linear(orientation: Int = RecyclerView.VERTICAL, reverseLayout: Boolean = false) =
    apply { layoutManager = LinearLayoutManager(context, orientation, reverseLayout) }

fun RecyclerView.grid(spanCount: Int, orientation: Int = RecyclerView.VERTICAL, reverseLayout: Boolean = false) =
    apply { layoutManager = GridLayoutManager(context, spanCount, orientation, reverseLayout) }

fun RecyclerView.staggered(spanCount: Int, orientation: Int = RecyclerView.VERTICAL) =
    apply { layoutManager = StaggeredGridLayoutManager(spanCount, orientation) }

/** Coroutines methods **/

suspend inline fun <T, R> T.onIO(crossinline block: T.() -> R): R = withContext(Dispatchers.IO) {
    // Runs block with the receiver on the IO dispatcher and returns its result in the caller's
    // context. It is crossinline because block is invoked inside the withContext lambda, where a
    // non-local return is not allowed.
    block(this@onIO)
}

suspend inline fun <T, R> T.onDefault(crossinline block: T.() -> R): R = withContext(Dispatchers.Default) {
    block(this@onDefault)
}

suspend inline fun <T, R> T.onMain(crossinline block: T.() -> R): R = withContext(Dispatchers.Main) {
    block(this@onMain)
}

/**
 * These forms pass the withContext scope to block, so any children it launches must finish before
 * the result is returned.
 */
suspend inline fun <T> onIO(crossinline block: CoroutineScope.() -> T): T = withContext(Dispatchers.IO) {
    block()
}

suspend inline fun <T> onDefault(crossinline block: CoroutineScope.() -> T): T = withContext(Dispatchers.Default) {
    block()
}

suspend inline fun <T> onMain(crossinline block: CoroutineScope.() -> T): T = withContext(Dispatchers.Main) {
    block()
}

/** Coroutines methods end **/

fun Context.colorCompat(color: Int) = ContextCompat.getColor(this, color)

infix fun <T : View> T.click(click: (T) -> Unit) {
    @Suppress("UNCHECKED_CAST")
    setOnClickListener { if (Debounced.canPerform(it)) click(it as T) }
}

@JvmName("clickOn")
fun <T : View> click(view: T, click: (T) -> Unit) = view.click(click)

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun EditText.setTextChangeListener(body: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(p0: Editable?) {
        }

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        // Reports the full new text on every change, including changes made by code.
        override fun onTextChanged(p: CharSequence?, p1: Int, p2: Int, p3: Int) {
            body(p.toString())
        }
    })
}

/**
 * The intent names the exact activity, so the chooser entry opens that app's share screen
 * directly.
 */
private fun addShareIntent(
    shareIntent: ArrayList<Intent>?,
    info: ActivityInfo,
    content: String
) {
    val share = Intent(Intent.ACTION_SEND)
        .apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, content)
            `package` = info.packageName
            setClassName(info.packageName, info.name)
        }
    shareIntent?.add(share)
}

fun Context.onShareClicked(content: String, subject: String = "") {

    val shareIntent = Intent(Intent.ACTION_SEND)
    shareIntent.type = "text/plain"

    val manager = packageManager
    // Only activities that accept a text/plain ACTION_SEND with the default category are
    // considered. If there are none, nothing is shown.
    val list = manager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY)
    if (list.isEmpty())
        return

    val intents = ArrayList<Intent>()
    for (r in list) {
        val info = r.activityInfo
        info.packageName?.apply {
            // Keeps only a fixed set of package names. Every other share target is dropped, so the
            // chooser may end up empty.
            when (this) {
                "com.facebook.katana",
                "com.twitter.android",
                "com.android.mms",
                "jp.naver.line.android",
                "com.skype.raider",
                "com.whatsapp",
                "com.google.android.apps.plus",
                "com.google.android.gm"->addShareIntent(
                    intents,
                    info,
                    content
                )
            }
        }
    }

    if (intents.isEmpty())
        return
    // The chooser needs one main intent, so the first match becomes that intent and the rest are
    // added as EXTRA_INITIAL_INTENTS. With one match, the extra array is empty.
    val first = intents.removeAt(0)
    val chooser = Intent.createChooser(first, getString(R.string.select))

    if (chooser != null) {

        chooser.putExtra(
            Intent.EXTRA_INITIAL_INTENTS,
            intents.toTypedArray<Parcelable>()
        )
        // A missing target is ignored, so the user sees nothing rather than a crash.
        try {
            startActivity(chooser)
        } catch (ex: ActivityNotFoundException) {
        }
    }
}
fun String.toDateMills(format: String = "yyyy-MM-dd HH:mm:ss"): Long {//return mills unit
    // Parses with the device locale. Text that does not fit format throws ParseException to the
    // caller.
    return SimpleDateFormat(format, Locale.getDefault()).parse(this).time
}

fun Long.toDateString(format: String = "HH:mm:ss dd/MM/yyyy") =
    SimpleDateFormat(format, Locale.getDefault()).format(Date(this))

@JvmName("toDateMillsOf")
fun toDateMills(date: String, format: String = "yyyy-MM-dd HH:mm:ss") = date.toDateMills(format)

@JvmName("toDateStringOf")
fun toDateString(mills: Long, format: String = "HH:mm:ss dd/MM/yyyy") = mills.toDateString(format)

fun AppCompatImageView.setBgColor(@ColorRes color: Int) {
    // mutate() gives this view its own drawable state, so the tint does not spread to other views
    // that share the same resource. An image must already be set.
    this.drawable.mutate().apply {
        DrawableCompat.wrap(this).apply {
            DrawableCompat.setTint(this, ContextCompat.getColor(this@setBgColor.context, color))
            this@setBgColor.setImageDrawable(this)
        }
    }
}

@Suppress("UNCHECKED_CAST")
fun <VM> getVmClazz(obj: Any): VM {
    // Reads the first type argument of obj's direct superclass. For a class declared as Screen :
    // Base<MyVm>, this returns the Type for MyVm. It fails with a cast error if that superclass is
    // not generic.
    return ((obj.javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]) as VM
}

fun TextView.setColorOfSubstring(substring: String, color: Int) {
    try {
        val spannableString = SpannableString(text)
        // Only the first occurrence is coloured. If the substring is missing, indexOf gives -1,
        // setSpan throws, and the catch leaves the text unchanged.
        val i = text.indexOf(substring)
        spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, color)), i, i + substring.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        text = spannableString
    } catch (exception: Exception) {
        Log.d("ViewExtensions", "exception in setColorOfSubstring, text=$text, substring=$substring", exception)
    }
}
val Context.versionName: String
    get() = packageManager.getPackageInfo(packageName, 0).versionName ?: ""
@JvmName("versionNameOf")
fun getVersionName(context: Context = App.context) = context.versionName
fun Int.twoDigitTime(): String {
    // Pads single digits: 7 gives "07", while 12 stays "12".
    return if (this < 10) "0$this" else this.toString()
}
fun <T : Any> T.toJsonString() = GsonBuilder().disableHtmlEscaping().create().toJson(this)
val Context.displayWidth: Int
    get() = resources.displayMetrics.widthPixels
val Context.displayHeight: Int
    get() = resources.displayMetrics.heightPixels

/**
 * Adapts a Kotlin lambda to MyEditText's listener interface. It hands over the text string exactly
 * as the widget reports it.
 */
fun MyEditText.setOnTextChangedListener(body: (String) -> Unit){
    setOnTextChangedListener( object: MyEditText.OnTextChangedListener {
            override fun onTextChanged(text: String) {
                body(text)
            }
        }
    )
}
