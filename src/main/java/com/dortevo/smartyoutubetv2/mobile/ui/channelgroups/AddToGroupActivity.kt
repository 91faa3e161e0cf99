/*
 * Shows a dialog-themed sheet for adding one channel to a group. The companion start method packs
 * a channel id, title and icon from a Video into intent extras. onCreate reads them back into a
 * GroupChannel and hosts AddToGroupSheet inside SuperTubeTheme. Dismissing the sheet finishes the
 * activity without an animation.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.channelgroups

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.annotation.StyleRes
import com.dortevo.smartyoutubetv2.common.app.models.data.Video
import com.dortevo.smartyoutubetv2.mobile.R
import com.dortevo.smartyoutubetv2.mobile.channelgroups.GroupChannel
import com.dortevo.smartyoutubetv2.mobile.ui.base.MobileActivity
import com.dortevo.smartyoutubetv2.mobile.ui.theme.SuperTubeTheme

/**
 * Dialog activity that hosts [AddToGroupSheet].
 */
class AddToGroupActivity : MobileActivity() {
    @StyleRes
    override fun getThemeResId(): Int = R.style.Theme_SuperTube_Mobile_Dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no channel id there is nothing to add, so the activity closes before any content is
        // set; title and icon may still be null.
        val channelId = intent.getStringExtra(EXTRA_CHANNEL_ID)
        if (channelId == null) {
            finish()
            return
        }

        val channel = GroupChannel(
            channelId = channelId,
            title = intent.getStringExtra(EXTRA_TITLE),
            iconUrl = intent.getStringExtra(EXTRA_ICON)
        )

        setContent {
            SuperTubeTheme {
                AddToGroupSheet(channel = channel, onDismiss = { finish() })
            }
        }
    }

    override fun finish() {
        super.finish()
        // Close without a transition animation.
        overridePendingTransition(0, 0)
    }

    companion object {
        private const val EXTRA_CHANNEL_ID = "channel_id"
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_ICON = "icon"

        fun start(context: Context, item: Video) {
            // A Video without a channel id starts nothing and returns silently.
            val channelId = item.channelId ?: return
            val icon = if (item.isChannel) item.cardImageUrl else null
            // The author wins when present; a channel item with no author falls back to its own
            // title, and a non-channel video with no author sends a null title.
            val title = item.author ?: if (item.isChannel) item.title else null
            val intent = Intent(context, AddToGroupActivity::class.java)
                .putExtra(EXTRA_CHANNEL_ID, channelId)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_ICON, icon)
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-Activity context, such as the application context.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
