/*
 * Stand-in for the printer library (not served here): hears how printing a document ended.
 */
package com.otaliastudios.printer;

import java.io.File;

public interface k {
    // The document was written to file.
    void b(String mime, File file);

    void a(String mime, Throwable error);
}
