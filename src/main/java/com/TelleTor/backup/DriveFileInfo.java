package com.TelleTor.backup;

import com.google.api.client.c.l;

/**
 * Holds one backup entry's name, content and size in bytes, exactly as passed to the constructor.
 */
public class DriveFileInfo {
    private l content;
    private String name;
    private long size;

    public DriveFileInfo(String name2, l content2, long size2) {
        name = name2;
        content = content2;
        size = size2;
    }

    public String getName() {
        return name;
    }

    public l getContent() {
        return content;
    }

    public long getSize() {
        return size;
    }
}
