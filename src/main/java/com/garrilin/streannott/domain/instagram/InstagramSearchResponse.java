/*
 * Maps the Instagram user-search reply to a list of users, each with a username and a profile
 * picture address, read back through plain getters.
 */
package com.garrilin.streannott.domain.instagram;

import java.util.List;

/**
 * Reply of the Instagram user search: the matching users under "data".
 */
public class InstagramSearchResponse {
    private List<InstagramUsers> data;

    /**
     * Null if the list was never filled.
     */
    public List<InstagramUsers> getData() {
        return data;
    }

    public static class InstagramUsers {
        private String username;
        /**
         * The underscored name is kept as is, so its getter is getProfile_picture.
         */
        private String profile_picture;

        public String getUsername() {
            return username;
        }

        public String getProfile_picture() {
            return profile_picture;
        }

        @Override
        public String toString() {
            return "InstagramUsers{" +
                    "username='" + username + '\'' +
                    ", profile_picture='" + profile_picture + '\'' +
                    '}';
        }
    }
}
