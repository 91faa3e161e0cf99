package com.dortevo.smartyoutubetv2.mobile.channelgroups

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.dortevo.mediaserviceinterfaces.data.ItemGroup
import com.dortevo.smartyoutubetv2.common.app.models.data.Video
import com.dortevo.smartyoutubetv2.common.app.presenters.BrowsePresenter
import com.dortevo.smartyoutubetv2.common.app.presenters.dialogs.menu.providers.channelgroup.ChannelGroupServiceWrapper
import com.dortevo.smartyoutubetv2.mobile.R
import java.io.BufferedInputStream
import java.io.IOException

/**
 * Imperative facade over the legacy [ChannelGroupServiceWrapper] singleton: mutations are calls
 * against the service and state is a copy refreshed by [reload].
 */
class ChannelGroupsStore private constructor(context: Context) {
    /**
     * Only the application context is kept, so the singleton never holds an Activity.
     */
    private val context = context.applicationContext

    private val service: ChannelGroupServiceWrapper by lazy {
        ChannelGroupServiceWrapper.instance(this.context)
    }

    private val groupsState: MutableState<List<ChannelGroupData>> = mutableStateOf(emptyList())

    /** Snapshot of the groups, refreshed by [reload]. Compose re-reads it whenever the state flips. */
    val groups: List<ChannelGroupData>
        get() = groupsState.value

    /** Re-syncs the snapshot with the service. */
    fun reload() {
        setGroups(service.channelGroups.map(::toData))
    }

    /**
     * A null id matches the first group whose id is also null.
     */
    fun group(id: String?): ChannelGroupData? =
        groups.firstOrNull { it.id == id }

    /** Ids of the groups that contain the given channel. */
    fun groupsWith(channelId: String?): Set<String> {
        // A null channel belongs to no group.
        if (channelId == null) return emptySet()
        return groups.filter { group -> group.channels.any { it.channelId == channelId } }
            .mapNotNull { it.id }
            .toSet()
    }

    /**
     * Whether another group already uses [title] (case-insensitive). [exceptId] excludes the
     * group being renamed from its own comparison.
     */
    fun isNameTaken(title: String, exceptId: String? = null): Boolean =
        groups.any { it.id != exceptId && it.title.trim().equals(title.trim(), ignoreCase = true) }

    /** Creates a group named [title], optionally seeded with [channels], and returns its id. */
    fun create(title: String, channels: List<GroupChannel> = emptyList(), iconUrl: String? = null): String {
        val items = channels.map {
            service.createChannel(it.title, it.iconUrl, it.channelId)
        }
        // The title is trimmed here, as in rename, so stored titles match the trimmed comparison
        // in isNameTaken.
        val group = service.createChannelGroup(title.trim(), iconUrl, items)
        service.addChannelGroup(group)
        reload()
        return group.id
    }

    fun rename(id: String, title: String) {
        val group = service.findChannelGroupById(id) ?: return
        service.renameChannelGroup(group, title.trim())
        reload()
    }

    fun delete(id: String) {
        val group = service.findChannelGroupById(id) ?: return
        service.removeChannelGroup(group)
        // A group pinned on the Home screen dies with it.
        BrowsePresenter.instance(context).unpinItem(Video.from(group))
        reload()
    }

    fun addChannel(groupId: String, channel: GroupChannel) {
        addChannels(groupId, listOf(channel))
    }

    /** Adds the new channels in one pass and reloads once. */
    fun addChannels(groupId: String, channels: List<GroupChannel>) {
        val group = service.findChannelGroupById(groupId) ?: return
        // Skips channels already in the group, then keeps the first of any repeated channelId
        // within the input.
        val items = channels
            .filterNot { group.contains(it.channelId) }
            .distinctBy { it.channelId }
            .map { service.createChannel(it.title, it.iconUrl, it.channelId) }
        // With nothing new, the group is left alone and no reload happens.
        if (items.isEmpty()) return
        group.addAll(items)
        reload()
    }

    fun removeChannel(groupId: String, channelId: String) {
        val group = service.findChannelGroupById(groupId) ?: return
        group.remove(channelId)
        reload()
    }

    /** Flips the channel's membership in the group; returns whether it is a member afterwards. */
    fun toggle(groupId: String, channel: GroupChannel): Boolean {
        // Membership is read from the snapshot, which every mutation refreshes through reload.
        val member = group(groupId)?.channels?.any { it.channelId == channel.channelId } == true
        if (member) removeChannel(groupId, channel.channelId) else addChannel(groupId, channel)
        return !member
    }

    /** Backfills missing author titles from [videos] (channelId+author pairs). */
    fun learnTitles(groupId: String, videos: List<Video>) {
        val group = group(groupId) ?: return
        // If several videos share a channelId, the last author seen wins in toMap.
        val names = videos.mapNotNull { v ->
            val channelId = v.channelId ?: return@mapNotNull null
            val title = v.getAuthor() ?: return@mapNotNull null
            channelId to title
        }.toMap()
        val filled = ChannelGroupFormats.missingTitles(group.channels, names)
        if (filled.isEmpty()) return

        // Rebuild the members that learned something new, keeping everyone else untouched.
        val legacy = service.findChannelGroupById(groupId) ?: return
        // Keeps every legacy item in its original order and replaces only those that received a
        // title.
        val rebuilt = legacy.items.map { item ->
            val fill = filled.find { it.channelId == item.channelId }
            if (fill != null) {
                // If createChannel returns null, the original item is kept.
                service.createChannel(fill.title, item.iconUrl, item.channelId) ?: item
            } else {
                item
            }
        }
        legacy.addAll(rebuilt)
        reload()
    }

    /**
     * Merges [incoming] into the existing groups following [ChannelGroupFormats.planMerge]; returns
     * the number of created groups and of added channels.
     */
    fun merge(incoming: List<ChannelGroupData>): ImportResult {
        // Reloads first so the plan is built against the service's current groups rather than an
        // older snapshot.
        reload()

        var addedGroups = 0
        var addedChannels = 0
        // planMerge is evaluated once up front; create and addChannels reload during the loop but
        // do not change the plans being iterated.
        for (plan in ChannelGroupFormats.planMerge(groups, incoming)) {
            val targetId = plan.targetId
            if (targetId == null) {
                create(plan.title, plan.newChannels, plan.iconUrl)
                addedGroups++
            } else {
                addChannels(targetId, plan.newChannels)
            }
            // Counts the channels the plan lists, not the ones addChannels actually keeps.
            addedChannels += plan.newChannels.size
        }
        reload()
        return ImportResult(addedGroups, addedChannels)
    }

    /**
     * Imports a backup zip, a json export or a plain list of channels picked by the user.
     * Returns null when the file can't be opened or parsed.
     */
    @Throws(IOException::class)
    fun import(uri: Uri): ImportResult? {
        // Sniff the magic bytes to tell a zip backup from json.
        val incoming = context.contentResolver.openInputStream(uri)?.use { input ->
            val stream = BufferedInputStream(input) // markable: both parsers must start from byte 0
            // The mark limit of 8 covers the 4 header bytes read next, so reset() can rewind and
            // the chosen parser still starts at byte 0.
            stream.mark(8)
            val header = ByteArray(4)
            val read = stream.read(header)
            stream.reset()
            // A file shorter than 4 bytes is never treated as a zip and goes to the json parser.
            if (read == 4 && ChannelGroupFormats.isZip(header)) {
                ChannelGroupFormats.readBackupZip(stream)?.let { parts ->
                    ChannelGroupFormats.visibleGroups(parts, context.getString(R.string.mobile_groups_smarttube_subscriptions))
                }
            } else {
                val text = stream.bufferedReader().readText()
                ChannelGroupFormats.parseJson(text, context.getString(R.string.mobile_groups_newpipe))
                    ?: ChannelGroupFormats.parseText(text, context.getString(R.string.mobile_groups_newpipe))
            }
        } ?: return null
        return merge(incoming)
    }

    /** Re-syncs the groups and serializes them to json. */
    fun exportJson(): String {
        reload()
        return ChannelGroupFormats.toExportJson(groups)
    }

    /**
     * Exports the groups to the file picked by the user.
     */
    @Throws(IOException::class)
    fun export(uri: Uri) {
        val json = exportJson()
        // Mode "wt" truncates the file, so a shorter export leaves no tail of the previous
        // contents.
        context.contentResolver.openOutputStream(uri, "wt")?.use {
            it.write(json.toByteArray(Charsets.UTF_8))
        }
    }

    /**
     * Items without a channelId are dropped, and for repeated channelIds only the first is kept.
     */
    private fun toData(group: ItemGroup): ChannelGroupData =
        ChannelGroupData(
            id = group.id,
            title = group.title,
            iconUrl = group.iconUrl,
            channels = group.items
                .mapNotNull { item ->
                    item.channelId?.let { channelId ->
                        GroupChannel(channelId, item.title, item.iconUrl)
                    }
                }
                .distinctBy { it.channelId },
        )

    private fun setGroups(list: List<ChannelGroupData>) {
        groupsState.value = list
    }

    companion object {
        /** Reserved id of the Home section that shows the groups. */
        const val SECTION_ID = -1002

        private var instance: ChannelGroupsStore? = null

        /**
         * The first call builds and loads the store; the context passed on later calls is ignored.
         */
        fun instance(context: Context): ChannelGroupsStore =
            instance ?: ChannelGroupsStore(context).also {
                instance = it
                it.reload()
            }
    }
}
