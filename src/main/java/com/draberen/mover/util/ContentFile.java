/*
 * A File that also carries a progress counter set by its caller and can load its whole contents
 * into memory; the class itself never changes progress.
 */
package com.draberen.mover.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ContentFile extends File {
    private long mark = 0;
    private long progress = 0;
    private String prefix = "";
    private String suffix = "";
    
    public ContentFile(String pathname) {
        super(pathname);
    }
    
    public long getProgress() {
        return progress;
    }
    
    public void setProgress(long progress) {
        this.progress = progress;
    }
    
    public long getLength() {
        // Same value as length(), so a missing file gives 0.
        return length();
    }
    
    /**
     * Reads the whole file in 4 KB chunks into one array held in memory; returns null when any
     * IOException occurs.
     */
    public byte[] readBytes() {
        FileInputStream is = null;
        try {
            is = new FileInputStream(this);
            ByteArrayOutputStream os = new ByteArrayOutputStream(4096);
            byte[] buff = new byte[4096];
            int read;
            while ((read = is.read(buff)) != -1) {
                os.write(buff, 0, read);
            }
            is.close();
            os.close();
            return os.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            // A read that fails partway skips the close above, so the stream is closed here.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }
}
