/*
 * Compose helpers for the login screens: an image composable that loads a bitmap through Glide
 * from a URL or from an in-memory Bitmap, a screen-based size calculation, two debounced click
 * wrappers, a tinted checkbox, and a modifier that hides content while keeping its space.
 * GlideImage keeps its result in remembered state, so when a background load completes,
 * recomposition swaps the placeholder for the bitmap. Both debounce helpers use the same timestamp
 * comparison, kept in remembered state so it survives recomposition.
 */
package com.ixrenix.apaas.android.login.userlogin2

import android.graphics.Bitmap
import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.RequestOptions
import com.ixrenix.apaas.android.quarora_app_login.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.max

@Composable
fun GlideImage(
    url: String?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    placeholder: Int? = R.drawable.default_logo,
    sourceBitmap: Bitmap? = null,
    scale: ContentScale = ContentScale.Crop,
    mode: String? = null,
)  {
    // Read during composition, because composition locals cannot be read inside the effect
    // coroutines below.
    val context = LocalContext.current
    // Null means nothing has loaded yet, and the placeholder is shown. Writing a bitmap here from
    // either effect triggers recomposition.
    val bitmapState = remember { mutableStateOf<Bitmap?>(null) }
    val maxSize = calculateMaxSize()
    // Keyed on url, so a new url cancels the running load and starts another.
    LaunchedEffect(url) {
        Log.d("glideimage", "loading logo $url and maxsize = $maxSize")
        withContext(Dispatchers.IO) {
            if (url != null) {
                // Glide downsamples a larger source with CENTER_INSIDE so it fits within 1440x2560
                // and keeps its aspect ratio. For example, 2880x2560 becomes 1440x1280. submit()
                // returns a future rather than a view target.
                val target = Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .apply(
                        RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .override(1440, 2560)
                            .downsample(DownsampleStrategy.CENTER_INSIDE)
                    )
                    .submit()
                try {
                    // get() blocks until decoding finishes, which is why this runs on
                    // Dispatchers.IO. On failure the exception is logged and the state keeps its
                    // previous value.
                    bitmapState.value = target.get()
                    Log.d("glideimage", "Loaded bitmap size: ${bitmapState.value?.width} x ${bitmapState.value?.height}")
                } catch (e: Exception) {
                    Log.d("glideimage", e.message ?: "error")
                }
            }
        }
    }
    // Keyed on sourceBitmap. It loads only when url is null, so a url takes precedence over a
    // supplied bitmap.
    LaunchedEffect(sourceBitmap) {
        Log.d("glideimage", "loading logo bitmap ${(sourceBitmap != null)}")
        withContext(Dispatchers.IO) {
            if (url == null && sourceBitmap != null) {
                val target = Glide.with(context)
                    .asBitmap()
                    .load(sourceBitmap)
                    .apply(
                        RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .override(1440, 2560)
                            .downsample(DownsampleStrategy.CENTER_INSIDE)
                    )
                    .submit()
                try {
                    bitmapState.value = target.get()
                } catch (e: Exception) {
                    Log.d("glideimage", e.message ?: "error")
                }
            }
        }
    }
    // A non-null mode overrides the scale parameter.
    val c = mode?.let { bgImageContentModeScale(it) } ?: scale
    // Order of choice: the loaded bitmap, then the placeholder drawable. If both are null, nothing
    // is drawn.
    bitmapState.value?.let {
        Log.d("glideimage", "loaded custom logo")
        Image(
            bitmap = it.asImageBitmap(),
            contentDescription = contentDescription,
            modifier = modifier,
            contentScale = c
        )
    } ?: placeholder?.let { painterResource(it) }?.let { painter ->
        Image(
            painter = painter,
            contentDescription = contentDescription,
            modifier = modifier,
            contentScale = c
        )
    }
}

/**
 * "1" maps to Fit and "2" to Crop. Any other string, including an empty one, maps to FillBounds.
 */
private fun bgImageContentModeScale(mode: String): ContentScale {
    return if (mode == "1") {
        ContentScale.Fit
    } else if (mode == "2") {
        ContentScale.Crop
    } else {
        ContentScale.FillBounds
    }
}

@Composable
fun calculateMaxSize(): Int {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // Takes the larger screen side in pixels times 3/2, with integer division. A 1080x2400 px
    // screen gives 2400 * 3 / 2 = 3600.
    val maxSize = max(
        with(density) { configuration.screenWidthDp.dp.roundToPx() },
        with(density) { configuration.screenHeightDp.dp.roundToPx() }
    ) * 3 / 2
    return maxSize
}

fun Modifier.clickableWithDebounce(
    debounceTime: Long = 1000L,
    enabled: Boolean = true,
    onClick: () -> Unit
): Modifier = composed {
    // composed gives each use site its own timestamp. It starts at 0, so the first click always
    // passes.
    val lastClickTime = remember { mutableLongStateOf(0L) }
    return@composed this.then(
        Modifier.clickable(
            enabled = enabled,
            onClick = remember(debounceTime, onClick) {
                {
                    val currentTime = System.currentTimeMillis()
                    // The comparison is strict. With 1000 ms, a click exactly 1000 ms after the
                    // last accepted one is dropped. Rejected clicks do not update the timestamp,
                    // so the window counts from the last accepted click.
                    if (currentTime - lastClickTime.longValue > debounceTime) {
                        lastClickTime.longValue = currentTime
                        onClick()
                    }
                }
            }
        )
    )
}

/**
 * Same debounce as clickableWithDebounce, returned as a plain lambda for components that take an
 * onClick parameter.
 */
@Composable
fun rememberDebouncedOnClick(
    debounceTime: Long = 1000L,
    onClick: () -> Unit
): () -> Unit {
    val lastClickTime = remember { mutableLongStateOf(0L) }
    return remember(debounceTime, onClick) {
        {
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastClickTime.longValue > debounceTime) {
                lastClickTime.longValue = currentTime
                onClick()
            }
        }
    }
}

@Composable
fun CustomColorCheckbox(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    color: Color
) {
    // The CheckboxColors arguments are positional, so their order must match the material3
    // constructor's parameter order.
    Checkbox(
        checked = checked,
        onCheckedChange = onCheckedChange,
        colors = CheckboxColors(
            color,
            Color.Transparent,
            Color.Transparent,
            Color.Transparent,
            Color.Gray,
            Color.Gray,
            Color.Gray,
            color,
            color,
            Color.Gray,
            Color.Gray,
            Color.Gray,
        ),
        modifier = Modifier.size(20.dp)
    )
}

// Keeps the measured size but only places the content when visible.
@Suppress("UNUSED_EXPRESSION")
fun Modifier.visibility(visible: Boolean): Modifier = this.then(
    Modifier.layout { measurable, constraints ->
        val placeable = measurable.measure(constraints)
        // The child is still composed and measured while hidden, and both branches report its
        // size, so toggling does not shift neighbouring layout. An unplaced child is not drawn.
        if (visible) {
            layout(placeable.width, placeable.height) {
                placeable.placeRelative(0, 0)
            }
        } else {
            layout(placeable.width, placeable.height) {
                // 不放置任何内容
            }
        }
    }
)
