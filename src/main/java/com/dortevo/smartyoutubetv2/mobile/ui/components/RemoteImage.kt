/*
 * Composable that turns a URL into a displayed bitmap: produceState runs a coroutine keyed on the
 * URL, waits on a Glide FutureTarget off the main thread, and publishes the bitmap as state that
 * the Box and Crossfade render.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.components

import android.graphics.Bitmap
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import com.bumptech.glide.Glide
import com.bumptech.glide.request.FutureTarget
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads an image from [url] with Glide and crossfades it in over a
 * surface-variant background.
 *
 * If loading fails, the Glide request is cleared and only the background stays.
 */
@Composable
fun RemoteImage(
    url: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
    width: Int = 640,
    height: Int = 360) {
  val appContext = LocalContext.current.applicationContext
  val requestUrl = url
  val imageState = produceState<ImageBitmap?>(initialValue = null, requestUrl) {
    // The state outlives a URL change, so it is reset here to let the old picture fade out while
    // the new one loads.
    value = null
    if (requestUrl == null || requestUrl.isEmpty()) return@produceState
    val target: FutureTarget<Bitmap> = Glide.with(appContext)
        .asBitmap()
        .load(requestUrl)
        .submit(width, height)
    try {
      // target.get() blocks until Glide finishes, so it runs on the IO dispatcher; any exception
      // becomes null instead of failing the coroutine.
      val loaded = withContext(Dispatchers.IO) {
        try {
          target.get()
        } catch (e: Exception) {
          null
        }
      }
      value = loaded?.asImageBitmap()
    } finally {
      // This finally block also runs when the coroutine is cancelled by a new URL or by leaving
      // composition, so an unfinished request is cleared too.
      if (value == null) {
        Glide.with(appContext).clear(target)
      }
    }
  }
  val image = imageState.value
  Box(
      modifier = modifier.background(MaterialTheme.colorScheme.surfaceVariant),
      contentAlignment = Alignment.TopStart) {
    // A null state draws nothing here, leaving only the background.
    Crossfade(targetState = image, label = "image") { bitmap ->
      bitmap?.let {
        Image(
            bitmap = it,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = contentScale)
      }
    }
  }
}
