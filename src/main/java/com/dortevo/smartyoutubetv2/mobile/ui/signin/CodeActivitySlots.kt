package com.dortevo.smartyoutubetv2.mobile.ui.signin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.OpenInBrowser
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dortevo.smartyoutubetv2.mobile.R

/**
 * Button contents are kept as single shared lambda instances, so every composition reuses the same
 * objects. Icons get a null content description because the text beside each one labels the
 * button.
 */
object CodeActivitySlots {
  // Content of the "copy code" outlined button
  internal val copyCodeButtonContent: @Composable RowScope.() -> Unit = {
      Icon(Icons.Outlined.ContentCopy, null)
      Text(
        text=stringResource(R.string.mobile_copy_code),
        modifier=Modifier.padding(start=8.dp),
      )
  }

  // Content of the "open browser" button
  internal val openInBrowserButtonContent: @Composable RowScope.() -> Unit = {
      Icon(Icons.Outlined.OpenInBrowser, null)
      Text(
        text=stringResource(R.string.mobile_open_in_browser),
        modifier=Modifier.padding(start=8.dp),
      )
  }
}
