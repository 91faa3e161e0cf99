/*
 * Shows a sign-in code and the address to enter it at, as an abstract Compose screen whose
 * subclasses supply the title and fill in the code and address. The three properties are Compose
 * state that the content lambda reads during composition, so assigning them at any point after
 * onCreate redraws the screen. Until code is set, a spinner stands in for it and the copy button
 * stays disabled. The displayed url is what the user reads, while fullUrl, when present, is what
 * the browser button opens.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.signin

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dortevo.sharedutils.helpers.MessageHelpers
import com.dortevo.smartyoutubetv2.mobile.R
import com.dortevo.smartyoutubetv2.mobile.ui.base.ScreenActivity
import com.dortevo.smartyoutubetv2.mobile.ui.components.FitText
import com.dortevo.smartyoutubetv2.mobile.ui.components.ScreenScaffold
import com.dortevo.smartyoutubetv2.mobile.ui.theme.SuperTubeTheme

/**
 * Base screen that shows a sign-in code and the URL to enter it at, with
 * buttons to copy the code and to open the URL in a browser.
 */
abstract class CodeActivity : ScreenActivity() {
    /**
     * Null means the code has not arrived yet. It switches the panel between the spinner and the
     * code, and gates the copy button.
     */
    protected var code: String? by mutableStateOf(null)
    protected var url: String? by mutableStateOf(null)
    /**
     * Only the browser button uses this. When it is null, the screen falls back to url, so with
     * fullUrl null and url "x" the button opens "x".
     */
    protected var fullUrl: String? by mutableStateOf(null)

    /**
     * Evaluated inside composition, so it is read again on every recomposition of the scaffold.
     */
    abstract fun getScreenTitle(): String

    /**
     * Subclasses may override this to replace the default steps text shown above the address.
     */
    open fun getDescription(): String = getString(R.string.mobile_sign_in_steps)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            SuperTubeTheme {
                ScreenScaffold(title = getScreenTitle(), onBack = { finish() }) {
                    // Reading the state-backed properties here, inside the content lambda,
                    // subscribes this composition to them. Later assignments therefore re-invoke
                    // CodeScreen with the new values.
                    CodeScreen(code, url, fullUrl ?: url)
                }
            }
        }
    }

    @Composable
    fun CodeScreen(code: String?, url: String?, openUrl: String?) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            Text(
                text = getDescription(),
                modifier = Modifier.widthIn(max = 480.dp),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyLarge,
            )

            // Without an address the row is left out entirely rather than shown empty.
            // SelectionContainer lets the user select the text by hand.
            if (url != null) {
                SelectionContainer {
                    Text(
                        text = url,
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.titleMedium,
                    )
                }
            }

            // Shows a spinner until the code is available.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .widthIn(max = 480.dp),
                shape = MaterialTheme.shapes.large,
                color = MaterialTheme.colorScheme.surfaceContainerHigh,
            ) {
                if (code == null) {
                    CircularProgressIndicator(modifier = Modifier.padding(32.dp))
                } else {
                    SelectionContainer {
                        // Drawn bold and monospaced with a 28sp ceiling on font size.
                        FitText(
                            text = code,
                            modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp),
                            style = MaterialTheme.typography.headlineMedium.copy(
                                fontWeight = FontWeight.Bold,
                                fontFamily = FontFamily.Monospace,
                                letterSpacing = 1.sp,
                            ),
                            maxFontSize = 28.sp,
                        )
                    }
                }
            }

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .widthIn(max = 480.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Enabled only once a code exists, so copyCode is not reached from this button
                // while the code is null.
                OutlinedButton(
                    onClick = { copyCode() },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = code != null,
                    content = CodeActivitySlots.copyCodeButtonContent,
                )

                // Enabled only when there is something to open. A null openUrl means neither
                // fullUrl nor url is set.
                Button(
                    onClick = { openBrowser(openUrl) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = openUrl != null,
                    content = CodeActivitySlots.openInBrowserButtonContent,
                )
            }
        }
    }

    /**
     * Reads the code property at click time, not the value captured during composition. The clip
     * label "code" is only a description, and the copied text is the code itself.
     */
    private fun copyCode() {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("code", code))
        // Confirms the copy to the user, since the system clipboard gives no visible feedback of
        // its own.
        MessageHelpers.showMessage(this, getString(R.string.mobile_code_copied))
    }

    private fun openBrowser(url: String?) {
        // Guards against a null address even though the button is already disabled in that case.
        url ?: return
        try {
            // Hands the parsed URI to whichever app handles ACTION_VIEW for it, usually a browser.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            // Report the failure instead of crashing, e.g. when no app can open the URL.
            MessageHelpers.showMessage(this, e.message)
        }
    }
}
