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

// Row content for the settings list, indexed into items
private fun settingsListItem(
    items: List<SettingsItem>,
    showAbout: MutableState<Boolean>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index]
    ListItem(
        modifier = Modifier.combinedClickableCompat(
            onClick = {
                if (item.id == SettingsItem.ITEM_ABOUT) {
                    // The About item is handled locally: setting this state recomposes whatever
                    // reads showAbout, and the item is never passed to the presenter.
                    showAbout.value = true
                } else {
                    // Items without an intent ignore clicks, so only entries carrying an intent
                    // reach the presenter.
                    if (item.intent != null) {
                        // The presenter is looked up from the item's own context on each click.
                        SettingsPresenter.instance(item.context).onItemClicked(item)
                    }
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
