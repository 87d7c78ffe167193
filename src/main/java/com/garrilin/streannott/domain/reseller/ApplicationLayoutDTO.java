/*
 * Carries layout options for the app: a layout type string, a list of featured content, landscape
 * permissions, and show flags for tabs, titles, watermark and subscribed content. It is a plain
 * holder with no logic beyond accessors and toString. Several flags have two getters, isX and
 * getX, that return the same field. hasFeaturedContent and allowLandscapePhones each have both a
 * Boolean and a boolean setter, and both write one primitive field.
 */
package com.garrilin.streannott.domain.reseller;

import java.util.List;

public class ApplicationLayoutDTO {
    private String type;
    private boolean hasFeaturedContent;
    private boolean allowLandscapePhones;
    /**
     * This is the only boxed flag, so it stays null until set, while every other boolean here
     * defaults to false.
     */
    private Boolean allowLandscapeTablets;
    /**
     * Holds the list reference as given, and getContent returns that same list, so changes made
     * through either side are shared.
     */
    private List<FeaturedContentDTO> content;
    private boolean showSubscribedContentOnTop;
    private boolean showSubscribedContentOnBottom;
    private boolean showTitles;
    private boolean showWatermark;
    private boolean showVodTab;
    private boolean showNewsTab;
    private boolean showShowsTab;
    private boolean showYoutubeTab;
    private boolean showYoutubeNewsTab;


    public boolean isShowNewsTab() {
        return showNewsTab;
    }

    public boolean isShowShowsTab() {
        return showShowsTab;
    }

    public boolean isShowYoutubeTab() {
        return showYoutubeTab;
    }

    /**
     * This flag is read only through isShowYoutubeTab; there is no getX twin.
     */
    public void setShowYoutubeTab(boolean showYoutubeTab) {
        this.showYoutubeTab = showYoutubeTab;
    }

    public boolean isShowYoutubeNewsTab() {
        return showYoutubeNewsTab;
    }

    public void setShowYoutubeNewsTab(boolean showYoutubeNewsTab) {
        this.showYoutubeNewsTab = showYoutubeNewsTab;
    }

    public Boolean getAllowLandscapeTablets() {
        return allowLandscapeTablets;
    }

    public void setAllowLandscapeTablets(Boolean allowLandscapeTablets) {
        this.allowLandscapeTablets = allowLandscapeTablets;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Autoboxes the primitive field, so the result is never null, unlike getAllowLandscapeTablets.
     */
    public Boolean getHasFeaturedContent() {
        return hasFeaturedContent;
    }

    /**
     * Unboxes its argument, so passing null throws NullPointerException. A primitive argument
     * resolves to the boolean overload further down instead; both write the same field.
     */
    public void setHasFeaturedContent(Boolean hasFeaturedContent) {
        this.hasFeaturedContent = hasFeaturedContent;
    }

    public Boolean getAllowLandscapePhones() {
        return allowLandscapePhones;
    }

    /**
     * Like setHasFeaturedContent(Boolean), this unboxes its argument, so null throws
     * NullPointerException.
     */
    public void setAllowLandscapePhones(Boolean allowLandscapePhones) {
        this.allowLandscapePhones = allowLandscapePhones;
    }

    public List<FeaturedContentDTO> getContent() {
        return content;
    }

    public void setContent(List<FeaturedContentDTO> content) {
        this.content = content;
    }

    /**
     * Returns the same value as isShowSubscribedContentOnBottom. The top and bottom flags are
     * independent fields, so both can be true at once.
     */
    public boolean getShowSubscribedContentOnBottom() {
        return showSubscribedContentOnBottom;
    }

    public void setShowSubscribedContentOnBottom(boolean showSubscribedContentOnBottom) {
        this.showSubscribedContentOnBottom = showSubscribedContentOnBottom;
    }

    public boolean getShowSubscribedContentOnTop() {
        return showSubscribedContentOnTop;
    }

    public void setShowSubscribedContentOnTop(boolean showSubscribedContentOnTop) {
        this.showSubscribedContentOnTop = showSubscribedContentOnTop;
    }


    public boolean isShowTitles() {
        return showTitles;
    }

    public void setShowTitles(boolean showTitles) {
        this.showTitles = showTitles;
    }

    public boolean isHasFeaturedContent() {
        return hasFeaturedContent;
    }

    public void setHasFeaturedContent(boolean hasFeaturedContent) {
        this.hasFeaturedContent = hasFeaturedContent;
    }

    public boolean isAllowLandscapePhones() {
        return allowLandscapePhones;
    }

    public void setAllowLandscapePhones(boolean allowLandscapePhones) {
        this.allowLandscapePhones = allowLandscapePhones;
    }

    public boolean isShowSubscribedContentOnTop() {
        return showSubscribedContentOnTop;
    }

    public boolean isShowSubscribedContentOnBottom() {
        return showSubscribedContentOnBottom;
    }

    public boolean isShowWatermark() {
        return showWatermark;
    }

    public void setShowWatermark(boolean showWatermark) {
        this.showWatermark = showWatermark;
    }

    public boolean isShowVodTab() {
        return showVodTab;
    }

    public void setShowVodTab(boolean showVodTab) {
        this.showVodTab = showVodTab;
    }

    /**
     * Returns the same field as isShowNewsTab.
     */
    public boolean getShowNewsTab() {
        return showNewsTab;
    }

    public void setShowNewsTab(boolean showNewsTab) {
        this.showNewsTab = showNewsTab;
    }

    public boolean getShowShowsTab() {
        return showShowsTab;
    }

    public void setShowShowsTab(boolean showShowsTab) {
        this.showShowsTab = showShowsTab;
    }

    @Override
    public String toString() {
        // Builds a one-line debug string by concatenation. content is rendered through each
        // element's own toString, and a null list prints as null.
        return "ApplicationLayoutDTO{" +
                "type='" + type + '\'' +
                ", hasFeaturedContent=" + hasFeaturedContent +
                ", allowLandscapePhones=" + allowLandscapePhones +
                ", allowLandscapeTablets=" + allowLandscapeTablets +
                ", content=" + content +
                ", showSubscribedContentOnTop=" + showSubscribedContentOnTop +
                ", showSubscribedContentOnBottom=" + showSubscribedContentOnBottom +
                ", showTitles=" + showTitles +
                ", showWatermark=" + showWatermark +
                ", showVodTab=" + showVodTab +
                ", showNewsTab=" + showNewsTab +
                ", showShowsTab=" + showShowsTab +
                '}';
    }
}
