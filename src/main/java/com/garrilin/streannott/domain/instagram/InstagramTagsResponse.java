/*
 * Maps the Instagram posts-by-tag reply to a list of posts, each with an id, an images object and
 * an optional caption holding the text.
 */
package com.garrilin.streannott.domain.instagram;

import java.util.List;

/**
 * Reply of the Instagram recent-media-by-tag call: the posts under "data".
 */
public class InstagramTagsResponse {
    private List<InstagramTags> data;

    public List<InstagramTags> getData() {
        return data;
    }

    /**
     * Its Caption is the nested class below, not InstagramUserResponse.Caption; the two are
     * separate types and cannot be assigned to each other.
     */
    public static class InstagramTags {
        private String id;
        private InstagramImage images;
        /**
         * Null when the post has no caption.
         */
        private Caption caption;

        public String getId() {
            return id;
        }

        public InstagramImage getImages() {
            return images;
        }

        public Caption getCaption() {
            return caption;
        }

        @Override
        public String toString() {
            // The id is not printed, only images and caption.
            return "InstagramTags{" +
                    "images=" + images +
                    ", caption=" + caption +
                    '}';
        }
    }

    public static class Caption {
        private String text;

        public String getText() {
            return text;
        }

        @Override
        public String toString() {
            return "Caption{" +
                    "text='" + text + '\'' +
                    '}';
        }
    }
}
