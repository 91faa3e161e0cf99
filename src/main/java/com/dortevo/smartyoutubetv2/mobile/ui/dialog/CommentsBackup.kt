/*
 * Wraps a list of comment items and an optional group as a CommentsReceiver.Backup value.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.dialog

import com.dortevo.mediaserviceinterfaces.data.CommentGroup
import com.dortevo.mediaserviceinterfaces.data.CommentItem
import com.dortevo.smartyoutubetv2.common.app.models.playback.ui.CommentsReceiver

internal class CommentsBackup(
    val items: List<CommentItem>,
    val group: CommentGroup?
) : CommentsReceiver.Backup
