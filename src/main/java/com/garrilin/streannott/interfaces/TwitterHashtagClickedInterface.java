package com.garrilin.streannott.interfaces;

/**
 * Reports a tapped hashtag of a tweet, with its leading "#".
 */
public interface TwitterHashtagClickedInterface {
    void clickOnTwitterHashtag(String hashtag);
}
