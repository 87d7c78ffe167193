package com.garrilin.streannott.domain.youtube;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the YouTube Data API v3 list calls (playlists, videos, playlistItems), reduced to the
 * parts the app shows.
 */
public class YoutubeResponse {
    private List<Items> items;

    public List<Items> getItems() {
        return items;
    }

    /**
     * One playlist, video or playlist item.
     */
    public static class Items {
        /**
         * Playlist id, video id or playlist-item id, depending on the call.
         */
        private String id;
        /**
         * Set by the app, not sent by YouTube: "playlist" or "video".
         */
        private String type;
        private Snippet snippet;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public Snippet getSnippet() {
            return snippet;
        }

        @Override
        public String toString() {
            return "Items{" +
                    "id='" + id + '\'' +
                    ", type='" + type + '\'' +
                    ", snippet=" + snippet +
                    '}';
        }
    }

    public static class Snippet {
        private String title;
        private Thumbnails thumbnails;
        /**
         * Only playlist items carry it; it names the video the item points to.
         */
        private ResourceId resourceId;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Thumbnails getThumbnails() {
            return thumbnails;
        }

        public ResourceId getResourceId() {
            return resourceId;
        }

        @Override
        public String toString() {
            return "Snippet{" +
                    "title='" + title + '\'' +
                    ", thumbnails=" + thumbnails +
                    ", resourceId=" + resourceId +
                    '}';
        }
    }

    public static class Thumbnails {
        /**
         * The JSON key is "default", a Java keyword.
         */
        @SerializedName("default")
        private Thumb aDefault;
        private Thumb medium;

        public Thumb getaDefault() {
            return aDefault;
        }

        public Thumb getMedium() {
            return medium;
        }

        @Override
        public String toString() {
            return "Thumbnails{" +
                    "default=" + aDefault +
                    ", medium=" + medium +
                    '}';
        }
    }

    public static class Thumb {
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            return "Thumb{" +
                    "url='" + url + '\'' +
                    '}';
        }
    }

    public static class ResourceId {
        private String videoId;

        public String getVideoId() {
            return videoId;
        }

        @Override
        public String toString() {
            return "ResourceId{" +
                    "videoId='" + videoId + '\'' +
                    '}';
        }
    }
}
