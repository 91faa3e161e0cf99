/*
 * Builds the app's About screen as a scrollable modal bottom sheet with an icon header, author
 * rows, project link rows, open-source rows and a closing disclaimer. Every clickable row except
 * the license row goes through openUrl, which launches a view intent and falls back to showing the
 * URL as a message. The license row only sets the local showLicense flag. That flag makes
 * AboutSheet compose an AlertDialog next to the sheet, reading the license text from a raw
 * resource. Header and LinkItem are private row helpers, and the LIBRARIES list drives the
 * open-source rows in declaration order.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.about

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Article
import androidx.compose.material.icons.outlined.BugReport
import androidx.compose.material.icons.outlined.Code
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.NewReleases
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.VideoLibrary
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.graphics.drawable.toBitmap
import com.dortevo.sharedutils.helpers.MessageHelpers
import com.dortevo.smartyoutubetv2.mobile.R

/**
 * Base URL for the source, releases and issues rows, which append a path to it, so it must not end
 * with a slash or those links get a double slash.
 */
private const val REPO = "https://git.example/supertube"
private const val SMARTTUBE_REPO = "https://github.com/yuliskov/SmartTube"

/**
 * A bottom sheet showing the app icon, name and tagline, the authors, links,
 * the source-code link and the open-source licenses the app builds on.
 */
@Composable
fun AboutSheet(onDismiss: () -> Unit) {
    // Captured once and reused by the icon and version lookups, every click lambda and the license
    // read below.
    val context = LocalContext.current
    // Plain remember rather than rememberSaveable, so the open dialog survives recomposition but
    // resets to closed if the composition is recreated. Only the license row sets it true; the
    // dialog's dismiss and close button set it false.
    var showLicense by remember { mutableStateOf(false) }

    // The sheet never removes itself. It reports dismissal through onDismiss, and the caller must
    // stop composing AboutSheet, which also removes any open license dialog.
    ModalBottomSheet(onDismissRequest = onDismiss) {
        // Scrolling keeps the long library list reachable, and navigationBarsPadding keeps the
        // disclaimer above the system navigation bar.
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .navigationBarsPadding()
                .padding(bottom = 16.dp),
        ) {
            // Hero: the SuperTube icon + name + tagline.
            Row(
                modifier = Modifier.padding(horizontal = 24.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Keyless remember: the launcher icon is rasterised to a 192×192 bitmap once per
                // entry into composition, not on every recomposition.
                val icon = remember {
                    context.packageManager.getApplicationIcon(context.packageName)
                        .toBitmap(192, 192).asImageBitmap()
                }
                // Decorative, so it has no content description; the name beside it carries the
                // meaning.
                Image(
                    bitmap = icon,
                    contentDescription = null,
                    modifier = Modifier.size(56.dp),
                )
                Spacer(Modifier.width(16.dp))
                Column {
                    // Unlike the icon, the version name is fetched from the package manager on
                    // every recomposition of this row.
                    Text(
                        "SuperTube " + context.packageManager.getPackageInfo(context.packageName, 0).versionName,
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Text(
                        stringResource(R.string.mobile_about_tagline),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }

            // Authors, each linking to their profile.
            Header(stringResource(R.string.mobile_about_authors))
            // Author rows open a profile page. The transparent container lets the rows blend into
            // the sheet background, as all rows here do.
            ListItem(
                headlineContent = { Text("Sam Carter", style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.SemiBold) },
                supportingContent = { Text("profiles.example/samcarter") },
                leadingContent = { Icon(Icons.Outlined.Person, contentDescription = null) },
                modifier = Modifier.clickable { openUrl(context, "https://profiles.example/samcarter") },
                colors = ListItemDefaults.colors(containerColor = Color.Transparent),
            )
            // The supporting line formats a string resource with a name argument, then appends the
            // profile handle after a middle dot.
            ListItem(
                headlineContent = { Text("Robin Hale", style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.SemiBold) },
                supportingContent = { Text("${stringResource(R.string.mobile_about_smarttube_base, "SmartTube")} · profiles.example/robinhale") },
                leadingContent = { Icon(Icons.Outlined.Person, contentDescription = null) },
                modifier = Modifier.clickable { openUrl(context, "https://profiles.example/robinhale") },
                colors = ListItemDefaults.colors(containerColor = Color.Transparent),
            )

            // Links, then the project's own pages.
            Header(stringResource(R.string.mobile_about_links))
            // Built with ListItem directly rather than LinkItem, so it shows no URL line under the
            // title.
            ListItem(
                headlineContent = { Text("YouTube") },
                leadingContent = { Icon(Icons.Outlined.VideoLibrary, contentDescription = null) },
                modifier = Modifier.clickable { openUrl(context, "https://www.youtube.com") },
                colors = ListItemDefaults.colors(containerColor = Color.Transparent),
            )
            // Source, releases and issues rows all derive from REPO; for example, the releases row
            // opens REPO + "/releases".
            LinkItem(
                icon = Icons.Outlined.Code,
                text = stringResource(R.string.mobile_about_source),
                url = REPO,
            )
            LinkItem(
                icon = Icons.Outlined.NewReleases,
                text = stringResource(R.string.mobile_about_releases),
                url = "$REPO/releases",
            )
            LinkItem(
                icon = Icons.Outlined.BugReport,
                text = stringResource(R.string.mobile_about_issues),
                url = "$REPO/issues",
            )

            // Open source.
            Header(stringResource(R.string.mobile_about_licenses))
            // The one row that opens no URL; flipping showLicense makes the dialog at the end of
            // AboutSheet appear.
            ListItem(
                headlineContent = { Text("SuperTube") },
                supportingContent = { Text(stringResource(R.string.mobile_about_view_license)) },
                leadingContent = { Icon(Icons.Outlined.Description, contentDescription = null) },
                modifier = Modifier.clickable { showLicense = true },
                colors = ListItemDefaults.colors(containerColor = Color.Transparent),
            )
            // One row per LIBRARIES entry. The license text is shown verbatim, even when it names
            // several licenses, and a tap opens that entry's url.
            LIBRARIES.forEach { lib ->
                ListItem(
                    headlineContent = { Text(lib.name, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.SemiBold) },
                    supportingContent = { Text(lib.license, style = MaterialTheme.typography.labelSmall) },
                    leadingContent = { Icon(Icons.AutoMirrored.Outlined.Article, contentDescription = null) },
                    modifier = Modifier.clickable { openUrl(context, lib.url) },
                    colors = ListItemDefaults.colors(containerColor = Color.Transparent),
                )
            }

            HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
            // The disclaimer comes after a divider so it reads as a footnote rather than another
            // list entry.
            Text(
                stringResource(R.string.mobile_about_disclaimer),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(horizontal = 24.dp, vertical = 4.dp),
            )
        }
    }

    // Composed outside the sheet's content lambda, so the dialog opens in its own window above the
    // sheet.
    if (showLicense) {
        // Remembered inside the if block, so the raw resource is read when the dialog opens and
        // forgotten when it closes. Reopening reads it again. use closes the reader even if
        // readText throws.
        val text = remember {
            context.resources.openRawResource(R.raw.supertube_license).bufferedReader().use { it.readText() }
        }
        AlertDialog(
            onDismissRequest = { showLicense = false },
            confirmButton = { TextButton(onClick = { showLicense = false }) { Text(stringResource(R.string.mobile_close)) } },
            title = { Text("SuperTube — MIT License") },
            text = {
                Text(
                    text.substringAfter("MIT License").trim(),
                    style = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace, fontSize = 11.sp, lineHeight = 15.sp),
                    modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()),
                )
            },
        )
    }
}

/**
 * Section heading in the primary color, indented 24dp to line up with the header row.
 */
@Composable
private fun Header(text: String) {
    Text(
        text,
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.padding(start = 24.dp, top = 16.dp, bottom = 4.dp),
    )
}

@Composable
private fun LinkItem(icon: ImageVector, text: String, url: String) {
    // Reads its own context from the composition, so callers pass only the icon, text and url.
    val context = LocalContext.current
    ListItem(
        headlineContent = { Text(text) },
        supportingContent = { Text(url.removePrefix("https://"), maxLines = 1) },
        leadingContent = { Icon(icon, contentDescription = null) },
        modifier = Modifier.clickable { openUrl(context, url) },
        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
    )
}

/** Opens the URL via ACTION_VIEW; shows the URL as a message when no app can handle it. */
private fun openUrl(context: Context, url: String) {
    // Only ActivityNotFoundException is caught; any other failure from startActivity propagates to
    // the click handler.
    try {
        // ACTION_VIEW lets the system choose a handler, usually a browser, for the parsed URI.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (e: ActivityNotFoundException) {
        // With no app able to view the URL, it is shown as a message so the user can still see the
        // address.
        MessageHelpers.showMessage(context, url)
    }
}

/**
 * One library entry for the about section: display name, license text and url.
 * The license text is free text, shown exactly as written, and may list several licenses.
 */
class Library(val name: String, val license: String, val url: String)

// The notable open-source dependencies SuperTube builds upon.
private val LIBRARIES = listOf(
    Library("SmartTube, MediaServiceCore, SharedModules (yuliskov)", "MIT", "https://github.com/yuliskov/SmartTube"),
    Library("ExoPlayer 2.10 (Amazon port)", "Apache 2.0", "https://github.com/amzn/exoplayer-amazon-port"),
    Library("AndroidX, Jetpack Compose, Material 3", "Apache 2.0", "https://developer.android.com/jetpack/androidx"),
    Library("Kotlin, kotlinx.coroutines", "Apache 2.0", "https://github.com/JetBrains/kotlin"),
    Library("OkHttp, Retrofit", "Apache 2.0", "https://square.github.io/okhttp/"),
    Library("Glide", "BSD, MIT, Apache 2.0", "https://github.com/bumptech/glide"),
    Library("RxJava, RxAndroid", "Apache 2.0", "https://github.com/ReactiveX/RxJava"),
    Library("Gson, Guava", "Apache 2.0", "https://github.com/google/guava"),
    Library("Cronet (Chromium)", "BSD-3-Clause", "https://chromium.googlesource.com/chromium/src/+/main/components/cronet/"),
    Library("Conscrypt", "Apache 2.0", "https://github.com/google/conscrypt"),
    Library("J2V8", "EPL 1.0", "https://github.com/eclipsesource/J2V8"),
    Library("dnsjava", "BSD-2-Clause", "https://github.com/dnsjava/dnsjava"),
    Library("NetCipher", "Apache 2.0", "https://github.com/guardianproject/NetCipher"),
    Library("JsonPath, nanojson", "Apache 2.0", "https://github.com/json-path/JsonPath"),
    Library("Java Regex (florianingerl)", "GPL 2.0", "https://github.com/florianingerl/com.florianingerl.util.regex"),
    Library("ProcessPhoenix, DiskLruCache", "Apache 2.0", "https://github.com/JakeWharton/ProcessPhoenix"),
)
