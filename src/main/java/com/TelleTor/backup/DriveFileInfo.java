/*
 * Immutable holder for one backup entry: a name, a DateTime stored as content, and a size in
 * bytes, read back only through getters.
 */
package com.TelleTor.backup;

import com.google.api.client.util.DateTime;

public class DriveFileInfo {
    private DateTime content;
    private String name;
    private long size;

    public DriveFileInfo(String name2, DateTime content2, long size2) {
        name = name2;
        content = content2;
        size = size2;
    }

    public String getName() {
        return name;
    }

    public DateTime getContent() {
        return content;
    }

    public long getSize() {
        return size;
    }
}
