/*
 * Read-only pairing of a language code with the reseller's terms text for that language; no code
 * here assigns the fields.
 */
package com.garrilin.streannott.domain.reseller;

import java.io.Serializable;

/**
 * One language's texts of the reseller.
 */
public class ResellerInfoDTO implements Serializable {
    private String languageCode;
    /**
     * May hold [label](url) links.
     */
    private String termsAndConditionsText;

    public String getLanguageCode() {
        return languageCode;
    }

    public String getTermsAndConditionsText() {
        return termsAndConditionsText;
    }

    @Override
    public String toString() {
        // Prints the whole terms text, links included, without shortening it.
        return "ResellerInfoDTO{" +
                "languageCode='" + languageCode + '\'' +
                ", termsAndConditionsText='" + termsAndConditionsText + '\'' +
                '}';
    }
}
