/*
 * Wraps the target url of a click, which ClickHandler opens.
 */
package com.talmetec;

/**
 * A click on an ad: the url it leads to.
 */
public final class AdClick {

    final String url;

    public AdClick(String url) {
        this.url = url;
    }
}
