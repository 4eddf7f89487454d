package com.pspdfkit.internal.views.inspector.bottomsheet

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.MathUtils
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.internal.views.inspector.PropertyInspectorViewHelper

/** Wraps [BottomSheetContentViewInterface] view and provides default styling. */
internal class BottomSheetLayout<V> : FrameLayout where V : View, V : BottomSheetContentViewInterface {

    /** Extra bottom padding added to the minimum height of the bottom sheet. */
    private var bottomInset = 0
    private var maxBottomSheetHeight = 0
    private var minBottomSheetHeight = 0

    /** Maximum allowed view height. */
    private var parentHeight = Int.MAX_VALUE

    /** Bottom sheet content view we wrap and provide style for. */
    private lateinit var contentView: V

    /** Keeps last measured height of [contentView]. */
    private var lastContentHeight = 0

    lateinit var behavior: BottomSheetBehavior<BottomSheetLayout<V>>
        private set
    private var callback: BottomSheetVisibilityListener? = null

    /** Set while a hide started through [hide] is in progress, since [hide] calls [onHide] itself. */
    private var isHidingFromHide = false

    private val animationCoordinator = BottomSheetAnimationCoordinator(this)

    /**
     * With this constructor, setContentView must be called before the first measure, since
     * onMeasure, maxHeight and minHeight read the lateinit contentView.
     */
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, contentView: V) : super(context) {
        init()
        setContentView(contentView)
    }

    private fun init() {
        val context = context
        val style: TypedArray = PropertyInspectorViewHelper.getPropertyInspectorStyle(context)
        minBottomSheetHeight = style.getDimensionPixelSize(
            R.styleable.pspdf__PropertyInspector_pspdf__minHeight,
            ViewUtils.dpToPx(context, DEFAULT_MIN_HEIGHT_DP),
        )
        maxBottomSheetHeight = style.getDimensionPixelSize(
            R.styleable.pspdf__PropertyInspector_pspdf__maxHeight,
            ViewUtils.dpToPx(context, DEFAULT_MAX_HEIGHT_DP),
        )
        val maxWidth = style.getDimensionPixelSize(
            R.styleable.pspdf__PropertyInspector_pspdf__maxWidth,
            ViewUtils.dpToPx(context, DEFAULT_MAX_WIDTH_DP),
        )
        val backgroundColor = style.getColor(R.styleable.pspdf__PropertyInspector_pspdf__backgroundColor, Color.WHITE)
        // Recycled only after every attribute has been read; the TypedArray must not be accessed
        // afterwards.
        style.recycle()
        ViewCompat.setElevation(this, ViewUtils.dpToPx(context, BOTTOM_SHEET_ELEVATION_DP).toFloat())
        val screenWidth = resources.displayMetrics.widthPixels

        // Fallback for smaller screens.
        if (screenWidth < maxWidth) {
            setBackgroundColor(backgroundColor)
        } else {
            // Fake rounded corners on top for normal devices.
            val radius = (resources.getDimensionPixelSize(R.dimen.pspdf__inspector_corner_radius) + 2).toFloat()
            ViewUtils.setRoundedCornersBackground(
                this,
                backgroundColor,
                floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f),
            )
        }
        val layoutParams = CoordinatorLayout.LayoutParams(
            if (screenWidth < maxWidth) ViewGroup.LayoutParams.MATCH_PARENT else maxWidth,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
        behavior = BottomSheetBehavior(context, null)
        behavior.setHideable(true)
        behavior.setFitToContents(true)
        behavior.setSkipCollapsed(true)
        behavior.addBottomSheetCallback(
            object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // Covers transitions to hidden reported by the behavior that were not
                    // started through hide(), which calls onHide itself.
                    if (newState == BottomSheetBehavior.STATE_HIDDEN && !isHidingFromHide) {
                        onHide()
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            },
        )
        layoutParams.behavior = behavior
        this.layoutParams = layoutParams
        id = R.id.pspdf__bottom_sheet_layout
    }

    /**
     * Calculates preferred bottom sheet max height. The section height is either the configured max height or
     * maximum height provided by the content view, whichever is smaller. If that is larger than parent view height,
     * select parent view height.
     *
     * @return Maximum height the content view can have.
     */
    private val maxHeight: Int
        get() {
            val contentViewMaxHeight = contentView.getMaximumHeight()
            val maxHeight = Math.min(maxBottomSheetHeight, contentViewMaxHeight)
            // Example: configured max 400, content max 250 and parent 200 give 200. Before the
            // first onMeasure, parentHeight is Int.MAX_VALUE, so only the first two limits apply.
            return if (maxHeight > parentHeight) parentHeight else maxHeight
        }

    /**
     * Calculates preferred bottom sheet min height. If it is more than [maxHeight] select
     * that instead.
     *
     * @return Minimal height the content view can have.
     */
    private val minHeight: Int
        get() {
            // Example: configured min 100 plus inset 48 is 148, and a content minimum of 60 keeps
            // 148. A maxHeight of 120 then caps it to 120, so minHeight never exceeds maxHeight.
            val minSheetHeight = minBottomSheetHeight + bottomInset
            val minBottomSheetHeight = Math.max(minSheetHeight, contentView.getMinimumHeight())
            return Math.min(minBottomSheetHeight, maxHeight)
        }

    /**
     * A measured height of 0 makes the next onMeasure skip the height-change animation, so new
     * content appears at its size directly.
     */
    private fun resetMeasurementState() {
        lastContentHeight = 0
        setMeasuredDimension(0, 0)
    }

    /**
     * Moves the [BottomSheetLayout] to hidden mode either animated or instant.
     *
     * @param animate `true` if exit should be animated.
     */
    fun hide(animate: Boolean) {
        isHidingFromHide = true
        behavior.state = BottomSheetBehavior.STATE_HIDDEN
        if (animate) {
            animationCoordinator.animateHide()
        } else {
            onHide()
        }
    }

    /** Should be called when hide animation is complete. */
    internal fun onHide() {
        // Set to GONE before the listener runs, so the listener already sees the sheet gone.
        visibility = GONE
        callback?.onHide(this)
    }

    /**
     * Custom measure method for [BottomSheetLayout]. The following rules are applied:
     *
     *  * Content view is measured once with at most the parent height.
     *  * Measurement is limited to minimal height of [minHeight].
     *  * Measurement is limited to maximum height of [maxHeight]
     *  * Width of view cannot exceed width of parent view
     *  * Height of view cannot exceed height of parent view
     */
    override fun onMeasure(parentWidthMeasureSpec: Int, parentHeightMeasureSpec: Int) {
        var widthMeasureSpec = parentWidthMeasureSpec
        val suggestedWidth = MeasureSpec.getSize(widthMeasureSpec)

        // Limit our width to be at the most the parent width.
        if ((parent as View).width < suggestedWidth) {
            // The parent view can be narrower than the spec allows; the original measure mode is
            // kept.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((parent as View).width, MeasureSpec.getMode(widthMeasureSpec))
        }
        parentHeight = MeasureSpec.getSize(parentHeightMeasureSpec)
        // The content is measured against the parent height before maxHeight and minHeight query
        // it. The layout's own measuredHeight read next is still the previous pass's value, or 0
        // after resetMeasurementState, which skips the height-change handling below.
        contentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.AT_MOST))

        // Temporary store unrestricted height, if set.
        val unrestrictedHeight = measuredHeight

        // Limit our height to suggested.
        val desiredHeight = MathUtils.clamp(maxHeight, minHeight, parentHeight)
        contentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY))

        var height = desiredHeight

        // Check if content height has changed. We have some special rules to apply if so.
        if (unrestrictedHeight != 0 && unrestrictedHeight != desiredHeight && behavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            // This makes sure that any changes in list height are going to be animated, but only
            // if the height was decreased.
            if (desiredHeight < unrestrictedHeight) {
                // Shrinking while expanded keeps the old height for now; the coordinator's end
                // action applies the smaller height once the slide finishes.
                height = unrestrictedHeight
            }

            // Lets run height change animation if height was actually changed.
            if (lastContentHeight != desiredHeight) {
                // lastContentHeight stops repeated measure passes toward the same target from
                // restarting the animation. setBottomInset and resetMeasurementState clear it to 0
                // to force a fresh comparison.
                animationCoordinator.animateLayoutHeightChange(unrestrictedHeight, desiredHeight)
            }
        }

        // Store set height for next time.
        lastContentHeight = desiredHeight

        // Set dimensions.
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            MathUtils.clamp(height, suggestedMinimumHeight, parentHeight),
        )
    }

    /** Should be called when show animation is complete. */
    internal fun onShow() {
        if (callback != null) {
            callback!!.onShow(this)
        }
    }

    /**
     * Sets the current bottom inset.
     *
     * @param bottomInset Pixels from bottom to avoid.
     */
    fun setBottomInset(bottomInset: Int) {
        if (this.bottomInset == bottomInset) {
            return
        }
        this.bottomInset = bottomInset

        // Reset the measurement state as we might need to change the bottom sheet layout.
        lastContentHeight = 0
        requestLayout()
    }

    fun setCallback(listener: BottomSheetVisibilityListener?) {
        this.callback = listener
    }

    fun setContentView(contentView: V) {
        this.contentView = contentView
        removeAllViews()
        resetMeasurementState()
        addView(contentView)
    }

    /**
     * The measured height now equals the target, so the onMeasure that follows requestLayout sees
     * no change and starts no further animation.
     */
    internal fun setMeasuredHeight(height: Int) {
        setMeasuredDimension(measuredWidth, height)
        requestLayout()
    }

    /**
     * Shows the BottomSheetLayout either animated or instantly.
     *
     * @param animate `true` if entry animation should be animated.
     */
    fun show(animate: Boolean) {
        isHidingFromHide = false
        visibility = View.VISIBLE
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        if (animate) {
            // Deferred to pre-draw so the sheet, just turned VISIBLE from GONE, has been laid out
            // and animateShow reads its real height as the start offset.
            ViewUtils.runOnceOnPreDraw(
                this,
                {
                    animationCoordinator.animateShow()
                    true
                },
            )
        } else {
            // Cancel drops a running animation and its end action. translationY is reset because a
            // previous hide leaves the sheet shifted below the parent.
            animationCoordinator.cancel()
            translationY = 0f
            onShow()
        }
    }

    internal interface BottomSheetVisibilityListener {
        /**
         * Called when the [BottomSheetLayout] is shown.
         *
         * @param bottomSheetLayout Layout for this callback.
         */
        fun onShow(bottomSheetLayout: BottomSheetLayout<*>)

        /**
         * Called when the [BottomSheetLayout] is hidden.
         *
         * @param bottomSheetLayout Layout for this callback.
         */
        fun onHide(bottomSheetLayout: BottomSheetLayout<*>)
    }

    companion object {
        private const val DEFAULT_MIN_HEIGHT_DP = 100
        private const val DEFAULT_MAX_HEIGHT_DP = 400
        private const val DEFAULT_MAX_WIDTH_DP = 480
        private const val BOTTOM_SHEET_ELEVATION_DP = 16
    }
}
