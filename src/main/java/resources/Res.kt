/*
 * Exposes the app's Android string and drawable ids as the Compose resource types that shared UI
 * code reads, through extension properties hung on two empty marker objects.
 */
package resources

import com.fluer.app.R
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.StringResource

/** The multiplatform components' resources, backed by the app's Android resources. */
object Res {
    object string
    object drawable
}

/**
 * Each getter wraps the matching Android id afresh on every read; the marker objects themselves
 * hold no state.
 */
val Res.string.add_button_text: StringResource get() = StringResource(R.string.add_button_text)
val Res.string.choose_style: StringResource get() = StringResource(R.string.choose_style)
val Res.string.no_style: StringResource get() = StringResource(R.string.no_style)
val Res.string.optional: StringResource get() = StringResource(R.string.optional)

val Res.drawable.ic_image_fallback: DrawableResource get() = DrawableResource(R.drawable.ic_image_fallback)
val Res.drawable.no_style_icon: DrawableResource get() = DrawableResource(R.drawable.no_style_icon)
