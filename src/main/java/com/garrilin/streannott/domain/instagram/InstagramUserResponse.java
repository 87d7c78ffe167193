/*
 * Holds a user's posts as a list of timeline entries, each carrying an id, an images object and an
 * optional caption with its text; all values are read through getters only.
 */
package com.garrilin.streannott.domain.instagram;

import java.util.List;

/**
 * Reply of the Instagram recent-media-of-a-user call: the posts under "data".
 */
public class InstagramUserResponse {
    private List<InstagramUserTimeLine> data;

    public List<InstagramUserTimeLine> getData() {
        return data;
    }

    public static class InstagramUserTimeLine {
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
            // Leaves out the id; a null caption prints as caption=null.
            return "InstagramUserTimeLine{" +
                    "images=" + images +
                    ", caption=" + caption +
                    '}';
        }
    }

    /**
     * Same shape as InstagramTagsResponse.Caption but a distinct type, so code handling both
     * replies cannot share one caption variable.
     */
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
