package com.dortevo.smartyoutubetv2.mobile.ui.components

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import kotlin.ranges.coerceAtMost

// Ограничить локально максимальный fontScale для любого набора composable слотов.
// Реализация через CompositionLocal.
@Composable
fun LimitFontScale(maxScale: Float, content: @Composable () -> Unit) {
    val current = LocalDensity.current
    // Only lowers the scale; density is kept, so dp sizes stay unchanged. Example: fontScale 1.3
    // with maxScale 1.15 gives 1.15.
    val limited = current.fontScale.coerceAtMost(maxScale)
    CompositionLocalProvider(
        LocalDensity provides Density(density = current.density, fontScale = limited),
        content = content,
    )
}

// Текст, который сам выбирает максимально возможный fontSize ≤ maxFontSize, при котором
// он помещается в одну строку ≤ доступной ширине контейнера (но не меньше minFontSize).
// Только уменьшает — не растягивает. Шаг 1sp.
@Composable
fun FitText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = LocalTextStyle.current,
    maxFontSize: TextUnit = 32.sp,
    minFontSize: TextUnit = 14.sp,
) {
    val measurer = rememberTextMeasurer()
    BoxWithConstraints(modifier) {
        val available = constraints.maxWidth
        var size = maxFontSize.value
        // Stops at minFontSize even if the text is still too wide; the rest is clipped. If
        // maxFontSize ≤ minFontSize, nothing is measured and maxFontSize is used. With the
        // defaults, at most 18 sizes (32 down to 15) are measured.
        while (size > minFontSize.value) {
            val candidate = style.copy(fontSize = size.sp)
            // Measured with the same single-line settings as the Text below, so the width matches
            // what is drawn. lineHeight does not change this width.
            val w = measurer.measure(text, candidate, softWrap = false, maxLines = 1).size.width
            if (w <= available) break
            size -= 1f
        }
        // lineHeight пропорционально (размер * 1.2).
        val finalStyle = style.copy(
            fontSize = size.sp,
            lineHeight = (size * 1.2f).sp,
        )
        Text(
            text = text,
            maxLines = 1,
            softWrap = false,
            overflow = TextOverflow.Clip,
            style = finalStyle,
        )
    }
}
