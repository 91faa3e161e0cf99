/*
 * Loads the catalog JSON named by supertube.catalog (default stubs/catalog/catalog.json). It
 * indexes channels by id, marks those flagged subscribed and sorts videos newest first by
 * publishedMs. It then adds an empty playlist under WATCH_LATER and overlays state.json from
 * supertube.state.dir when that file exists. get() keeps one cached instance and builds a new one
 * whenever either property changes, which drops the old one's in-memory state. save() writes
 * likes, subscriptions, history, playlists and groups back, and does nothing without a state
 * folder. A missing file reads as empty JSON, an unreadable or unwritable one throws
 * IllegalStateException, and unknown video or channel ids throw IllegalArgumentException.
 */
package com.dortevo.youtubeapi.service;

import com.dortevo.mediaserviceinterfaces.data.ItemGroup;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.function.Predicate;

/**
 * Stand-in for the video site behind the media-service library: the local catalog JSON
 * (system property supertube.catalog, default stubs/catalog/catalog.json) and the user's state (likes, subscriptions, playlists,
 * history, channel groups), kept in memory and in supertube.state.dir/state.json when set.
 */
public final class Catalog {
    static final int PAGE = 8;
    static final String WATCH_LATER = "WL";
    private static Catalog sInstance;

    final String catalogPath, stateDir;
    final File file;
    final Map<String, JSONObject> channels = new LinkedHashMap<>();
    final List<JSONObject> videos = new ArrayList<>(); // newest first
    final Map<String, Integer> likes = new HashMap<>();
    final Set<String> subscribed = new LinkedHashSet<>();
    final Map<String, List<String>> playlists = new LinkedHashMap<>();
    final List<String> history = new ArrayList<>();
    final List<Data.ChannelGroup> groups = new ArrayList<>();
    long groupSeq;

    /** The catalog of the current properties; loaded again when they change. */
    public static synchronized Catalog get() {
        String path = catalogPath(), dir = System.getProperty("supertube.state.dir");
        if (sInstance == null || !sInstance.catalogPath.equals(path) || !Objects.equals(sInstance.stateDir, dir)) {
            sInstance = new Catalog(path, dir);
        }
        return sInstance;
    }

    private static String catalogPath() {
        String path = System.getProperty("supertube.catalog");
        return path != null ? path : "stubs/catalog/catalog.json";
    }

    static File mediaDir() {
        String dir = System.getProperty("supertube.media.dir");
        return dir != null ? new File(dir) : new File(new File(catalogPath()).getAbsoluteFile().getParentFile(), "media");
    }

    private Catalog(String catalogPath, String stateDir) {
        this.catalogPath = catalogPath;
        this.stateDir = stateDir;
        file = stateDir != null ? new File(stateDir, "state.json") : null;
        JSONObject root = read(new File(catalogPath));
        JSONArray chs = root.optJSONArray("channels"), vs = root.optJSONArray("videos");
        for (int i = 0; chs != null && i < chs.length(); i++) {
            JSONObject ch = chs.optJSONObject(i);
            channels.put(ch.optString("id"), ch);
            if (ch.optBoolean("subscribed")) subscribed.add(ch.optString("id"));
        }
        for (int i = 0; vs != null && i < vs.length(); i++) videos.add(vs.optJSONObject(i));
        videos.sort(Comparator.comparingLong((JSONObject v) -> v.optLong("publishedMs")).reversed());
        playlists.put(WATCH_LATER, new ArrayList<>());
        if (file != null && file.exists()) loadState(read(file));
    }

    private static JSONObject read(File f) {
        if (!f.exists()) return new JSONObject();
        try {
            return new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("Can't read " + f, e);
        }
    }

    private void loadState(JSONObject s) {
        JSONObject l = s.optJSONObject("likes"), p = s.optJSONObject("playlists");
        for (String id : keys(l)) likes.put(id, l.optInt(id));
        if (s.has("subscribed")) {
            subscribed.clear();
            subscribed.addAll(strings(s.optJSONArray("subscribed")));
        }
        for (String id : keys(p)) playlists.put(id, strings(p.optJSONArray(id)));
        history.addAll(strings(s.optJSONArray("history")));
        JSONArray gs = s.optJSONArray("groups");
        for (int i = 0; gs != null && i < gs.length(); i++) {
            JSONObject g = gs.optJSONObject(i);
            Data.ChannelGroup group = new Data.ChannelGroup(g.optString("id"), g.optString("title"), g.optString("iconUrl", null));
            JSONArray items = g.optJSONArray("items");
            for (int j = 0; items != null && j < items.length(); j++) {
                JSONObject it = items.optJSONObject(j);
                group.items.add(new Data.Channel(it.optString("channelId"), it.optString("title", null), it.optString("iconUrl", null)));
            }
            groups.add(group);
            try { groupSeq = Math.max(groupSeq, Long.parseLong(group.id)); } catch (NumberFormatException ignored) { }
        }
    }

    private static List<String> keys(JSONObject o) {
        List<String> keys = new ArrayList<>();
        if (o != null) o.keys().forEachRemaining(keys::add);
        return keys;
    }

    private static List<String> strings(JSONArray a) {
        List<String> list = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) list.add(a.optString(i));
        return list;
    }

    /** Writes the state file, when there is a state folder. */
    synchronized void save() {
        if (file == null) return;
        try {
            JSONObject s = new JSONObject().put("likes", new JSONObject(likes)).put("subscribed", new JSONArray(subscribed))
                    .put("history", new JSONArray(history));
            JSONObject p = new JSONObject();
            for (Map.Entry<String, List<String>> e : playlists.entrySet()) p.put(e.getKey(), new JSONArray(e.getValue()));
            JSONArray gs = new JSONArray();
            for (Data.ChannelGroup g : groups) {
                JSONArray items = new JSONArray();
                for (ItemGroup.Item c : g.getItems()) {
                    items.put(new JSONObject().put("channelId", c.getChannelId()).put("title", c.getTitle()).put("iconUrl", c.getIconUrl()));
                }
                gs.put(new JSONObject().put("id", g.id).put("title", g.title).put("iconUrl", g.iconUrl).put("items", items));
            }
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), s.put("playlists", p).put("groups", gs).toString(1).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("Can't write " + file, e);
        }
    }

    JSONObject video(String id) {
        for (JSONObject v : videos) if (v.optString("id").equals(id)) return v;
        throw new IllegalArgumentException("Unknown video: " + id);
    }

    JSONObject channel(String id) {
        JSONObject ch = channels.get(id);
        if (ch == null) throw new IllegalArgumentException("Unknown channel: " + id);
        return ch;
    }

    /** Videos matching the filter, newest first. */
    List<JSONObject> videos(Predicate<JSONObject> filter) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject v : videos) if (filter.test(v)) list.add(v);
        return list;
    }

    /** The known videos of the ids, in their order. */
    List<JSONObject> videosOf(List<String> ids) {
        List<JSONObject> list = new ArrayList<>();
        for (String id : ids) for (JSONObject v : videos) if (v.optString("id").equals(id)) list.add(v);
        return list;
    }

    String author(JSONObject video) {
        JSONObject ch = channels.get(video.optString("channelId"));
        return ch != null ? ch.optString("title") : video.optString("author", null);
    }

    /** A catalog image or file: absolute URLs stay, names are files of the media folder. */
    static String url(String value) {
        return value == null || value.isEmpty() || value.contains("://") ? value : MediaServer.url(value);
    }
}
