/*
 * Carries three URL strings, qrCodeUrl, sharingUrl and webUrl, through plain getters and setters
 * with no validation or defaults, so each stays null until it is set.
 */
package com.garrilin.streannott.domain.reseller;

public class EventQRCode {
    private String qrCodeUrl;
    private String sharingUrl;
    private String webUrl;

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }

    public String getSharingUrl() {
        return sharingUrl;
    }

    public void setSharingUrl(String sharingUrl) {
        this.sharingUrl = sharingUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }
}
