/*
 * Holds three image variants, each a nested details object carrying only a URL string. Callers
 * read a variant through its getter and then its URL, and any variant left unset stays null.
 */
package com.garrilin.streannott.domain.instagram;

public class InstagramImage {

    private InstagramImageDetails low_resolution;
    private InstagramImageDetails standard_resolution;
    private InstagramImageDetails thumbnail;

    public InstagramImageDetails getLow_resolution() {
        return low_resolution;
    }

    public void setLow_resolution(InstagramImageDetails low_resolution) {
        this.low_resolution = low_resolution;
    }

    public InstagramImageDetails getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(InstagramImageDetails thumbnail) {
        this.thumbnail = thumbnail;
    }

    public InstagramImageDetails getStandard_resolution() {
        return standard_resolution;
    }

    public void setStandard_resolution(InstagramImageDetails standard_resolution) {
        this.standard_resolution = standard_resolution;
    }

    /**
     * This is a non-static inner class, so creating one outside InstagramImage needs an enclosing
     * object, as in image.new InstagramImageDetails().
     */
    public class InstagramImageDetails {
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
