/*
 * Holds the service endpoints as constants built on one shared host, so changing that one field
 * moves every url.
 */
package com.ss.android.common.util;

/**
 * Addresses of the shared services the common code calls.
 */
public class UrlConstants {
    /**
     * The paths below are appended to this when the class is initialised.
     */
    private static final String HOST = "http://ib.service.example";

    /**
     * Lists the partner apps the push process may wake; the list comes XOR-encoded under "data".
     */
    public static final String CHECK_PARTNERS_URL = HOST + "/service/1/check_partners/";

    /**
     * Takes the tags of the recently used apps and answers with a count of new items per tag.
     */
    public static final String UPDATE_NUMBER_URL = HOST + "/service/1/update_number/";

    /**
     * Tells, for the version_code among the common parameters, the newest version of the app.
     */
    public static final String CHECK_VERSION_URL = HOST + "/check_version/v6/";
}
