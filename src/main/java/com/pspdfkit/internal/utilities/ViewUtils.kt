package com.pspdfkit.internal.utilities

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.TransitionDrawable
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.DimenRes
import androidx.annotation.UiThread
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.pspdfkit.R
import com.pspdfkit.utils.PdfLog
import com.pspdfkit.utils.Size

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * General View helper methods.
 */
@Suppress("MemberVisibilityCanBePrivate")
internal object ViewUtils {

    private const val LOG_TAG = "PSPDF.ViewUtils"

    private const val TOUCH_RECT_SIZE_INCREASE_DP = 10

    /**
     * Returns a duration of the default [ValueAnimator].
     */
    @JvmStatic
    @SuppressLint("Recycle")
    fun getDefaultValueAnimatorDuration(): Long {
        // An unconfigured animator reports the default duration. It is never started, so there is
        // nothing to recycle.
        return ValueAnimator().duration
    }

    /**
     * Returns root [Activity] found in the provided [Context] by iterating a [ContextWrapper] path.
     * @return `null` if not a wrapped [android.app.Activity]
     */
    @JvmStatic
    fun getActivity(context: Context): Activity? {
        var tempContext: Context? = context
        // Walks the baseContext chain and stops at the first context that is not a ContextWrapper,
        // returning null if no Activity was found.
        while (tempContext is ContextWrapper) {
            if (tempContext is Activity) {
                return tempContext
            }
            tempContext = tempContext.baseContext
        }
        return null
    }

    /**
     * Returns support fragment manager from the provided context.
     * @return `null` if no [FragmentActivity] can be found.
     */
    @JvmStatic
    fun getFragmentManager(context: Context): FragmentManager? {
        val activity = getActivity(context)
        // A plain Activity that is not a FragmentActivity also yields null.
        return if (activity is FragmentActivity) activity.supportFragmentManager else null
    }

    /**
     * Returns support fragment manager from any view found within the current [View.getContext].
     * @throws [IllegalStateException] if no [FragmentActivity] can be found.
     */
    fun requireFragmentManager(view: View): FragmentManager {
        val activity = getActivity(view.context)
        if (activity is FragmentActivity) {
            return activity.supportFragmentManager
        }
        throw IllegalStateException("Can't retrieve fragment manager from view context.")
    }

    /**
     * Returns root [Activity] found in any provided [View] by iterating a [ContextWrapper] path.
     * @throws [IllegalStateException] if no [Activity] from view context.
     */
    @JvmStatic
    fun getActivity(view: View): Activity {
        var tempContext: Context? = view.context
        while (tempContext is ContextWrapper) {
            if (tempContext is Activity) {
                return tempContext
            }
            tempContext = tempContext.baseContext
        }
        throw IllegalStateException("Can't retrieve activity from view context.")
    }

    @JvmStatic
    fun setAlertDialogBackground(dialog: Dialog, @ColorInt backgroundColor: Int, cornerRadius: Float) {
        // A dialog without a window is left unchanged.
        if (dialog.window == null) {
            return
        }

        // The inset on all four sides leaves a transparent margin around the rounded shape.
        val inset = dialog.context.resources.getDimensionPixelOffset(R.dimen.pspdf__alert_dialog_inset)
        val roundedBackground = GradientDrawable()
        roundedBackground.setColor(backgroundColor)
        roundedBackground.shape = GradientDrawable.RECTANGLE
        roundedBackground.cornerRadius = cornerRadius
        dialog.window!!.setBackgroundDrawable(InsetDrawable(roundedBackground, inset, inset, inset, inset))
    }

    @JvmStatic
    fun setRoundedCornersBackground(view: View, @ColorInt color: Int, cornerRadii: FloatArray): Unit {
        val shape = GradientDrawable()
        shape.shape = GradientDrawable.RECTANGLE

        // GradientDrawable expects eight values, an x/y radius pair for each corner, starting
        // top-left and going clockwise.
        shape.cornerRadii = cornerRadii
        shape.setColor(color)

        view.background = shape
    }

    @JvmStatic
    fun isInView(view: View, e: MotionEvent): Boolean {
        val x = e.x
        val y = e.y
        // Left and top are inclusive, right and bottom exclusive. The event must be in the
        // parent's coordinates, because view.left and view.top are.
        return x >= view.left && x < view.right && y >= view.top && y < view.bottom
    }

    /**
     * Returns true when the distance between the two points exceeds the scaled touch slop.
     */
    @JvmStatic
    fun slopThresholdHit(c: Context, p1: Point, p2: Point): Boolean {
        return slopThresholdHit(c, p1.x, p1.y, p2.x, p2.y)
    }

    @JvmStatic
    fun slopThresholdHit(c: Context, x1: Int, y1: Int, x2: Int, y2: Int): Boolean {
        // Strictly greater than the slop. For example, dx = 3 and dy = 4 give a distance of 5,
        // which is a hit only if the slop is below 5.
        return Math.sqrt(Math.pow((y2 - y1).toDouble(), 2.0) + Math.pow((x2 - x1).toDouble(), 2.0)) > ViewConfiguration.get(c).scaledTouchSlop
    }

    @JvmStatic
    fun addListViewFooter(listView: ListView, footerView: View, isSelectable: Boolean) {
        if (!isSelectable) {
            // A non-selectable footer is preceded by an empty selectable one.
            val emptyView = View(listView.context)
            emptyView.layoutParams = AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0
            )
            // The zero height means this footer takes no space.
            listView.addFooterView(emptyView, null, true)
        }
        listView.addFooterView(footerView, null, isSelectable)
    }

    /**
     * Wraps the drawable and sets its tint.
     */
    @JvmStatic
    fun tintDrawable(drawable: Drawable, @ColorInt tint: Int): Drawable {
        // The wrapper may be a different object, so callers must use the returned drawable.
        val wrappedDrawable = DrawableCompat.wrap(drawable)
        DrawableCompat.setTint(wrappedDrawable, tint)
        return wrappedDrawable
    }

    /**
     * Tints the drawable of the image view and sets it as the view's background.
     */
    fun tintViewDrawable(view: ImageView, @ColorInt tint: Int) {
        val currentDrawable = view.drawable
        val tintedDrawable = tintDrawable(currentDrawable, tint)
        // Set the background drawable of the view.
        view.background = tintedDrawable
    }

    /**
     * Helps to set any Drawable's tint and tint mode.
     */
    @JvmStatic
    fun tintDrawable(drawable: Drawable, tint: Int, tintMode: PorterDuff.Mode?): Drawable {
        val wrappedDrawable = tintDrawable(drawable, tint)
        DrawableCompat.setTintMode(wrappedDrawable, tintMode)
        return wrappedDrawable
    }

    /**
     * Helps to tint the background drawable of any View.
     */
    @JvmStatic
    fun tintView(view: View, @ColorInt tint: Int) {
        val currentDrawable = view.background
        val tintedDrawable = tintDrawable(currentDrawable, tint)
        // Set the background drawable of the view.
        view.background = tintedDrawable
    }

    /**
     * Helps to set TextView drawable tint color.
     */
    @JvmStatic
    fun tintCompoundDrawablesWithIntrinsicBounds(textView: TextView, @ColorInt tint: Int) {
        // Get all drawables.
        val drawables = TextViewCompat.getCompoundDrawablesRelative(textView)
        // All drawables can be undefined we need to modify only defined.
        for (index in 0..3) {
            // Indices 0 to 3 are start, top, end and bottom. Null slots stay null.
            if (drawables[index] != null) {
                drawables[index] = tintDrawable(drawables[index]!!, tint)
            }
        }
        // Set it back.
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(textView, drawables[0], drawables[1], drawables[2], drawables[3])
    }

    /**
     * Loads a mutated drawable and tints it.
     *
     * @param drawableRes If drawableRes is 0 then `null` is returned.
     */
    @JvmStatic
    fun getDrawable(context: Context?, drawableRes: Int, tint: Int): Drawable? {
        if (drawableRes == 0) {
            return null
        }
        val drawable = AppCompatResources.getDrawable(context!!, drawableRes) ?: return null
        // Mutated so tinting does not change other drawables loaded from the same resource that
        // share its state.
        val mutatedDrawable = drawable.mutate()
        return tintDrawable(mutatedDrawable, tint)
    }

    /**
     * Loads a mutated and wrapped drawable.
     *
     * @param drawableRes If drawableRes is 0 then `null` is returned.
     */
    @JvmStatic
    fun getDrawable(context: Context?, drawableRes: Int): Drawable? {
        if (drawableRes == 0) {
            return null
        }
        val drawable = AppCompatResources.getDrawable(context!!, drawableRes) ?: return null
        val mutatedDrawable = drawable.mutate()
        // Wrapped so a tint can be applied later through DrawableCompat.
        return DrawableCompat.wrap(mutatedDrawable)
    }

    /**
     * Helps to set any Drawable's Tint List.
     */
    @JvmStatic
    fun tintDrawable(drawable: Drawable, tintList: ColorStateList?): Drawable {
        val wrappedDrawable = DrawableCompat.wrap(drawable)
        DrawableCompat.setTintList(wrappedDrawable, tintList)
        return wrappedDrawable
    }

    /**
     * Dispatches the event to the given child view, translated into the view's coordinates.
     */
    @JvmStatic
    @UiThread
    fun dispatchTouchToChildView(view: View, ev: MotionEvent): Boolean {
        return if (view.parent != null) {
            if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
                // Only on ACTION_DOWN, so ancestors cannot intercept the rest of this gesture.
                view.parent.requestDisallowInterceptTouchEvent(true)
            }
            // The child expects coordinates relative to its own top-left corner, so the event is
            // shifted by the child's position in the parent.
            val offsetX = -view.left.toFloat()
            val offsetY = -view.top.toFloat()
            ev.offsetLocation(offsetX, offsetY)
            val result = view.dispatchTouchEvent(ev)
            // Undo the shift so the caller's event keeps its original coordinates, since the same
            // MotionEvent object is handed back after dispatch.
            ev.offsetLocation(-offsetX, -offsetY)
            result
        } else {
            false
        }
    }

    @JvmStatic
    fun dpToPx(ctx: Context, dp: Int): Int {
        val displayMetrics = ctx.resources.displayMetrics
        // toInt truncates. For example, 3dp at density 1.5 is 4.5px, which becomes 4.
        return dpToPx(displayMetrics, dp.toFloat()).toInt()
    }

    @JvmStatic
    fun dpToPx(ctx: Context, dp: Float): Float {
        val displayMetrics = ctx.resources.displayMetrics
        return dpToPx(displayMetrics, dp)
    }

    fun pxToDp(px: Float, context: Context): Float =
        px / (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)

    fun pxToSp(px: Float, context: Context): Float =
        px / context.resources.displayMetrics.scaledDensity

    fun dpToPx(displayMetrics: DisplayMetrics, dp: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics)
    }

    @JvmStatic
    fun spToPx(context: Context, sp: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics).toInt()
    }

    @JvmStatic
    fun getViewShadowDrawable(orientation: GradientDrawable.Orientation?): GradientDrawable {
        return GradientDrawable(
            orientation,
            intArrayOf(Color.argb(70, 80, 80, 80), 0)
        )
    }

    fun setPadding(view: View, context: Context, @DimenRes resId: Int) {
        val padding = context.resources.getDimensionPixelOffset(resId)
        view.setPadding(padding, padding, padding, padding)
    }

    /**
     * Run a given action once on the next global layout pass of a given View.
     */
    @JvmStatic
    fun runOnceOnGlobalLayout(view: View, listener: ViewTreeObserver.OnGlobalLayoutListener) {
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed before the listener runs, so it fires once even if the listener triggers
                // another layout pass.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                listener.onGlobalLayout()
            }
        })
    }

    /**
     * Run a given action on the next pre draw of given View.
     */
    @JvmStatic
    fun runOnceOnPreDraw(view: View, listener: ViewTreeObserver.OnPreDrawListener) {
        view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // Removed before delegating, so it runs once; returning the listener's result lets
                // it cancel this draw.
                view.viewTreeObserver.removeOnPreDrawListener(this)
                return listener.onPreDraw()
            }
        })
    }

    @JvmStatic
    fun isLayoutDirectionRtl(context: Context?): Boolean {
        // A null context yields false.
        return context?.resources?.configuration?.layoutDirection == View.LAYOUT_DIRECTION_RTL
    }

    @JvmStatic
    fun setLayoutDirectionLtr(v: View) {
        // 0 equals View.LAYOUT_DIRECTION_LTR.
        v.layoutDirection = 0
    }

    @JvmStatic
    fun ensureMinimumSize(rect: RectF, minimumSize: Size) {
        // Grows symmetrically around the center and never shrinks. For example, width 20 with
        // minimum 48 gives dw = 28, so 14 is added on each side.
        val dw = minimumSize.width - rect.width()
        if (dw > 0.0f) {
            rect.left -= dw / 2.0f
            rect.right += dw / 2.0f
        }

        val dh = minimumSize.height - rect.height()
        if (dh > 0.0f) {
            rect.top -= dh / 2.0f
            rect.bottom += dh / 2.0f
        }
    }

    @JvmStatic
    fun ensureTouchableRect(ctx: Context, rect: RectF): Rect {
        // Uses the Int overload, so the pixel pad is truncated.
        val touchRectSizeIncrease = dpToPx(ctx, TOUCH_RECT_SIZE_INCREASE_DP)
        val touchRect = Rect()

        // roundOut expands to the enclosing integer rect before padding, so the result never
        // shrinks. For example, at density 2 the pad is 20px, so left 0.5 becomes -20 and right
        // 10.2 becomes 31.
        rect.roundOut(touchRect)
        touchRect.left -= touchRectSizeIncrease
        touchRect.right += touchRectSizeIncrease
        touchRect.top -= touchRectSizeIncrease
        touchRect.bottom += touchRectSizeIncrease
        return touchRect
    }

    suspend fun clearCurrentFocus(view: View): Boolean {
        // Focus changes touch the view hierarchy, so they run on the main thread.
        return withContext(Dispatchers.Main) {
            try {
                // True only when a focused view existed and was cleared. getActivity throws when
                // the view has no Activity, and that lands in the catch below as false.
                getActivity(view).currentFocus?.also(View::clearFocus) != null
            } catch (e: java.lang.Exception) {
                PdfLog.i(LOG_TAG, "Awaiting for safe closing failed and the exception was ignored.")
                false
            }
        }
    }

    @JvmStatic
    fun animateBackgroundChange(
        view: View,
        background: Drawable,
        duration: Int
    ) {
        // A null background becomes transparent so the transition always has two layers. The view
        // keeps the TransitionDrawable as its background, not the target drawable.
        val currentDrawable = view.background ?: ColorDrawable(Color.TRANSPARENT)
        val transitionDrawable = TransitionDrawable(arrayOf<Drawable>(currentDrawable, background))
        transitionDrawable.startTransition(duration)
        view.background = transitionDrawable
    }
}
