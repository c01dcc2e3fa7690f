package com.melbelio.FindCam.stream;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Plain record of one media file. Only instance fields are serialized.
 */
public class FileEntry implements Serializable {
    public String createTime;
    public String filePath;
    public String fileName;
    public boolean selected = false;
    public boolean video = false;
    public String note = "";

    /**
     * Static and shared across the process; not synchronized.
     */
    public static List<FileEntry> allEntries = new ArrayList<>();
}
