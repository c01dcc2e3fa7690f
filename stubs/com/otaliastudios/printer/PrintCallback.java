/*
 * Stand-in for the printer library (not served here): hears how printing a document ended.
 */
package com.otaliastudios.printer;

import java.io.File;

public interface PrintCallback {
    // The document was written to file.
    void onPrint(String mime, File file);

    void onPrintFailed(String mime, Throwable error);
}
