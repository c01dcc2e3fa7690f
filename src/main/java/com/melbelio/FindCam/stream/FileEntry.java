/*
 * Serializable record for one media file, with a static list of entries shared across the process.
 */
package com.melbelio.FindCam.stream;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileEntry implements Serializable {
    public String path;
    public String sizeText;
    public String fileName;
    public boolean isVideo = false;
    public boolean checked = false;
    public String note = "";

    public static List<FileEntry> allEntries = new ArrayList<>();
}
