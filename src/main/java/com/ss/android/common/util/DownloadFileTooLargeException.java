/*
 * An IOException subtype, so size-limit overruns go through ordinary I/O error handling while
 * staying distinguishable by type.
 */
package com.ss.android.common.util;

import java.io.IOException;

/**
 * Thrown when a response or download grows past the size limit the caller gave.
 */
public class DownloadFileTooLargeException extends IOException {

    public DownloadFileTooLargeException(int maxLength) {
        super("response larger than " + maxLength + " bytes");
    }
}
