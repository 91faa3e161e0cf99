package com.dortevo.smartyoutubetv2.mobile.ui.browse

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.dortevo.smartyoutubetv2.common.app.models.data.SettingsItem
import com.dortevo.smartyoutubetv2.mobile.R

// Row content for the settings list, indexed into items
private fun settingsListItem(
    items: List<SettingsItem>,
    showAbout: MutableState<Boolean>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index]
    ListItem(
        modifier = Modifier.combinedClickableCompat(
            onClick = {
                if (item.imageResId == R.drawable.settings_about) {
                    // The About item is handled locally: setting this state recomposes whatever
                    // reads showAbout, and its onClick is never called.
                    showAbout.value = true
                } else {
                    // Items without an onClick ignore clicks.
                    item.onClick?.invoke()
                }
            }
        ),
        leadingContent = {
            settingsIcon(item.imageResId)?.let { Icon(imageVector = it, contentDescription = null) }
                ?: if (item.imageResId > 0) Icon(
                    painter = painterResource(id = item.imageResId),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp)
                ) else null
        },
        headlineContent = {
            SettingsItemHeadline(item)
        }
    )
}
