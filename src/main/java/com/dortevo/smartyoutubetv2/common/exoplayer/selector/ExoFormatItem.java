/*
 * Describes one playable or preferred format. It is built from a media service format or a
 * "width,height,fps,codec" spec, and read back from the pipe-separated text that toString writes.
 * Spec-built items have no URL, MIME type or bitrate, so they serve as stored preferences. Items
 * built from a MediaFormat carry what the controller needs to build a source. Equality rests on
 * type and id.
 */
package com.dortevo.smartyoutubetv2.common.exoplayer.selector;

import com.dortevo.mediaserviceinterfaces.data.MediaFormat;

import java.util.Locale;

/**
 * A format of the current video, or a preferred video spec "width,height,fps,codec" as kept in
 * the settings.
 */
public class ExoFormatItem implements FormatItem {
    private int mType;
    private String mId;
    private String mTitle;
    private int mWidth;
    private int mHeight;
    private int mFrameRate;
    private String mCodec;
    private String mLanguage;
    private String mUrl;
    private String mMimeType;
    private long mBitrate;

    /** Null when the spec has not four comma-separated parts. */
    public static ExoFormatItem fromVideoSpec(String spec, boolean isPreset) {
        // String.split drops trailing empty parts, so "1920,1080,60," has three parts and yields
        // null.
        String[] parts = spec != null ? spec.split(",") : new String[0];
        if (parts.length != 4) {
            return null;
        }
        ExoFormatItem item = new ExoFormatItem();
        item.mType = TYPE_VIDEO;
        item.mWidth = parseInt(parts[0]);
        item.mHeight = parseInt(parts[1]);
        item.mFrameRate = parseInt(parts[2]);
        item.mCodec = parts[3].trim();
        // The id is the whole spec text. The title shows the frame rate only above 30:
        // "1920,1080,60,vp9" as a preset gives "1080p60 VP9", and "1280,720,30,avc" kept from
        // settings gives "720p".
        item.mId = spec;
        // A preset is one of the fixed choices, which name their codec; a kept spec does not.
        item.mTitle = item.mHeight + "p" + (item.mFrameRate > 30 ? item.mFrameRate : "")
                + (isPreset ? " " + item.mCodec.toUpperCase(Locale.US) : "");
        return item;
    }

    public static ExoFormatItem from(MediaFormat format) {
        ExoFormatItem item = new ExoFormatItem();
        String mime = format.getMimeType() != null ? format.getMimeType() : "";
        // The type comes from the MIME prefix; anything else, including a missing MIME type,
        // counts as a subtitle.
        item.mType = mime.startsWith("audio/") ? TYPE_AUDIO : mime.startsWith("video/") ? TYPE_VIDEO : TYPE_SUBTITLE;
        item.mId = format.getITag() != null ? format.getITag() : format.getUrl();
        item.mWidth = format.getWidth() != null ? format.getWidth() : 0;
        item.mHeight = format.getHeight() != null ? format.getHeight() : 0;
        item.mFrameRate = parseInt(format.getFps());
        item.mLanguage = format.getLanguage();
        item.mUrl = format.getUrl();
        item.mBitrate = parseInt(format.getBitrate());
        int semicolon = mime.indexOf(';');
        item.mMimeType = semicolon >= 0 ? mime.substring(0, semicolon).trim() : mime;
        int codecs = mime.indexOf("codecs=\"");
        // For 'video/mp4; codecs="avc1.640028"', the MIME type becomes "video/mp4" and the codec
        // becomes "avc1", the text before the first dot.
        item.mCodec = codecs >= 0 ? mime.substring(codecs + 8).replace("\"", "").split("\\.")[0] : null;
        if (item.mType == TYPE_VIDEO) {
            item.mTitle = format.getQualityLabel() != null ? format.getQualityLabel() : item.mHeight + "p";
        } else if (item.mType == TYPE_AUDIO) {
            // A bitrate of 128000 with codec mp4a gives "128 kbps mp4a".
            item.mTitle = (item.mBitrate / 1000) + " kbps" + (item.mCodec != null ? " " + item.mCodec : "");
        } else {
            item.mTitle = item.mLanguage != null ? item.mLanguage : item.mId;
        }
        return item;
    }

    /** Reads what toString wrote: "type|width,height,fps,codec|title|language"; null when malformed. */
    public static ExoFormatItem from(String text) {
        // The limit -1 keeps trailing empty fields, so a text ending in "|" still has four parts
        // and restores a null language. The id becomes the spec text, and the URL, MIME type and
        // bitrate stay unset.
        String[] parts = text.split("\\|", -1);
        ExoFormatItem item = parts.length == 4 ? fromVideoSpec(parts[1], false) : null;
        if (item != null) {
            item.mType = parseInt(parts[0]);
            item.mTitle = parts[2];
            item.mLanguage = parts[3].isEmpty() ? null : parts[3];
        }
        return item;
    }

    public static String toString(ExoFormatItem item) {
        // A missing codec is written as avc, because an empty last field would be dropped by the
        // split in fromVideoSpec and the text would not read back.
        return item.mType + "|" + item.mWidth + "," + item.mHeight + "," + item.mFrameRate + ","
                + (item.mCodec != null ? item.mCodec : "avc") + "|" + item.mTitle + "|" + (item.mLanguage != null ? item.mLanguage : "");
    }

    private static int parseInt(String text) {
        // Null, blank or non-numeric text gives 0.
        try {
            return text != null ? Integer.parseInt(text.trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override public int getType() { return mType; }
    @Override public String getTitle() { return mTitle; }
    @Override public int getHeight() { return mHeight; }
    @Override public String getLanguage() { return mLanguage; }
    @Override public String getUrl() { return mUrl; }
    @Override public String getMimeType() { return mMimeType; }
    @Override public long getBitrate() { return mBitrate; }

    @Override
    public boolean equals(Object o) {
        // Two items are equal when their types match and their ids are equal non-null strings.
        return o instanceof ExoFormatItem && ((ExoFormatItem) o).mType == mType
                && mId != null && mId.equals(((ExoFormatItem) o).mId);
    }

    @Override
    public int hashCode() {
        // Hashing the id alone agrees with equals, since equal items share an id.
        return mId != null ? mId.hashCode() : 0;
    }
}
