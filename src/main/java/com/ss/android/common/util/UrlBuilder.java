/*
 * Collects name-value pairs in a list and joins them onto a base url when build or toString is
 * called. Numbers are added as their decimal strings.
 */
package com.ss.android.common.util;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a GET url: the base url followed by the added query parameters, UTF-8 encoded, in the
 * order they were added.
 */
public class UrlBuilder {
    private final String url;
    /**
     * Pairs keep their insertion order and their duplicates, so adding a name twice sends it
     * twice.
     */
    private final List<String[]> params = new ArrayList<String[]>();

    public UrlBuilder(String url) {
        this.url = url;
    }

    public void addParam(String name, String value) {
        params.add(new String[]{name, value});
    }

    public void addParam(String name, int value) {
        addParam(name, String.valueOf(value));
    }

    public void addParam(String name, long value) {
        addParam(name, String.valueOf(value));
    }

    public void addParam(String name, double value) {
        // String.valueOf gives "1.5" for 1.5 and "1.0E10" for 1e10, and the value is sent as
        // written.
        addParam(name, String.valueOf(value));
    }

    /**
     * The url with "?" or "&" and the parameters; a null value is sent empty.
     */
    public String build() {
        if (params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        if (url.indexOf('?') < 0) {
            sb.append('?');
        } else if (!url.endsWith("?") && !url.endsWith("&")) {
            sb.append('&');
        }
        for (int i = 0; i < params.size(); i++) {
            String[] param = params.get(i);
            if (i > 0) {
                sb.append('&');
            }
            // Uri.encode escapes reserved characters, so a space is sent as "%20" and an "&"
            // inside a value cannot split the pair.
            sb.append(Uri.encode(param[0])).append('=');
            if (param[1] != null) {
                sb.append(Uri.encode(param[1]));
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return build();
    }
}
