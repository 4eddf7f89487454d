/*
 * Wraps the three rendering objects as composable lambdas held in top-level values and exposes
 * them through getters. Callers can pass them as slot content, such as the loading and error slots
 * of an async image and the body of a row-scoped button.
 */
package com.dorderio.multiplatform.feature.logoAi.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import coil3.compose.AsyncImagePainter
import coil3.compose.SubcomposeAsyncImageScope

/**
 * These values are created once, so each getter call returns the same lambda instance.
 */
val loadingIndicatorContent: @Composable (SubcomposeAsyncImageScope, AsyncImagePainter.State.Loading) -> Unit = { scope,state->
    LoadingIndicatorContent.renderLoadingIndicator(scope,state)
}
val iconContent: @Composable (SubcomposeAsyncImageScope, AsyncImagePainter.State.Error) -> Unit = { scope,state->
    IconContent.renderIcon(scope,state)

}
/**
 * In this receiver lambda, this is the caller's RowScope, which is passed on explicitly.
 */
val buttonContent: @Composable RowScope.() -> Unit = {
    ButtonContent.renderButtonContent(this)
}

object LogoAiComposables {

    fun getLoadingIndicatorContent(): @Composable (SubcomposeAsyncImageScope, AsyncImagePainter.State.Loading) -> Unit {
        return loadingIndicatorContent
    }

    fun getIconContent(): @Composable (SubcomposeAsyncImageScope, AsyncImagePainter.State.Error) -> Unit {
        return iconContent
    }

    fun getButtonContent(): @Composable RowScope.() -> Unit {
        return buttonContent
    }
}
