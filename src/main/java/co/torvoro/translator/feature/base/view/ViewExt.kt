package co.torvoro.translator.feature.base.view

import android.app.AlertDialog
import android.content.Context
import android.graphics.Rect
import android.os.SystemClock
import android.view.MotionEvent
import android.view.TouchDelegate
import android.view.View
import android.view.WindowManager
import android.widget.TextView

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.visibleIfTrue(b: Boolean) {
    visibility = if (b) View.VISIBLE else View.GONE
}

fun TextView.textOrGone(txt: String?) {
    if (txt.isNullOrEmpty()) {
        visibility = View.GONE
        return
    } else {
        visibility = View.VISIBLE
        text = txt
    }
}

fun View.clickWithDebounce(debounceTime: Long = 1000L, action: () -> Unit) {
    this.setOnClickListener(object : View.OnClickListener {
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            // The window starts after action returns. With 1000 ms, a click 600 ms after the last
            // accepted one is dropped.
            if (SystemClock.elapsedRealtime() - lastClickTime < debounceTime) return
            else action()

            lastClickTime = SystemClock.elapsedRealtime()
        }
    })
}

fun View.touchWithDebounce(debounceTime: Long = 1000L, action: () -> Unit) {
    this.setOnTouchListener(object : View.OnTouchListener {
        private var lastClickTime: Long = 0

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            // Returning false keeps the view's normal touch handling. Any event type, such as
            // down, move or up, can fire action once per window.
            if (SystemClock.elapsedRealtime() - lastClickTime < debounceTime) return false
            else action()
            lastClickTime = SystemClock.elapsedRealtime()
            return false
        }
    })
}

fun View.changeTouchableAreaOfView(extraSpace: Int) {
    // This cast throws if the view's parent is not a View.
    val parent: View = this.parent as View
    // Posting waits for layout, so getHitRect reads real bounds. A parent holds one touchDelegate,
    // so a later call for a sibling replaces this one.
    parent.post {
        val rect = Rect()
        this.getHitRect(rect)
        rect.top -= extraSpace
        rect.bottom += extraSpace
        rect.left -= extraSpace
        rect.right += extraSpace

        parent.touchDelegate = TouchDelegate(rect, this)
    }
}

fun Context.showDialog(
    title: String,
    msg: String,
    positiveBtnText: String,
    negativeBtnText: String? = null,
    positiveBtnClickListener: (() -> Unit)? = null,
    negativeBtnClickListener: (() -> Unit)? = null,
    isOverlay: Boolean = false
) {
    // Not cancelable: back press and outside taps do not dismiss; only the buttons do.
    val builder = AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(msg)
        .setCancelable(false)
        .setPositiveButton(positiveBtnText) { _, _ ->
            positiveBtnClickListener?.invoke()
        }
    negativeBtnText?.let {
        builder.setNegativeButton(negativeBtnText) { _, _ ->
            negativeBtnClickListener?.invoke()
        }
    }
    builder
        .create()
        .apply {
            // An overlay window needs the draw-over-other-apps permission.
            if (isOverlay) window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
        }
        .show()
}
