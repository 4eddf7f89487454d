package com.dorderio.core.util

import android.view.View
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager.widget.ViewPager
import com.dorderio.core.activity.ToolbarActivity
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A view of [fragment]'s layout, looked up on each read so a recreated view is found again. A
 * missing view reads as null when [optional], else throws.
 */
class LazyViewById<T>(private val fragment: Fragment, private val id: Int, private val optional: Boolean = false) :
    ReadOnlyProperty<Any?, T> {
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        val view = fragment.view?.findViewById<View>(id)
        if (view == null && !optional)
            throw IllegalStateException("${property.name} is not in the layout of ${fragment.javaClass.simpleName}")
        return view as T
    }
}

fun Fragment.findToolbarActivity(): ToolbarActivity? = activity as? ToolbarActivity

fun Fragment.hasView(): Boolean = view != null

/** The fragment is added and its view is there. */
val Fragment.isReady: Boolean get() = isAdded && !isRemoving && view != null

/** Runs [block] once, after the next layout pass, unless [owner] is destroyed first. */
fun View.onGlobalLayout(owner: LifecycleOwner, block: () -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            if (owner.lifecycle.currentState != Lifecycle.State.DESTROYED) block()
        }
    })
    requestLayout()
}

/** Tints the pager's over-scroll glow. */
fun ViewPager.setEdgeEffectColor(color: Int) {
    for (name in arrayOf("mLeftEdge", "mRightEdge")) {
        val field = ViewPager::class.java.getDeclaredField(name).apply { isAccessible = true }
        (field.get(this) as? android.widget.EdgeEffect)?.color = color
    }
}
