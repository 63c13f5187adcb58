package com.draberen.mover.download;

import com.draberen.mover.util.ContentFile;

/**
 * FileDownloader callbacks. The file argument is null for a cancel before the transfer starts.
 */
public interface DownloadListener {
    /**
     * Callback function after a chunk of the file has been written
     */
    void onProgress(ContentFile file);

    /**
     * Callback function  when downloading has been canceled
     */
    void onCancel(ContentFile file);

    /**
     * Callback function when downloading has been paused
     */
    void onPause(ContentFile file);

    /**
     * Callback function when downloading is completed successfully
     */
    void onComplete(ContentFile file);

    /**
     * Callback function when downloading has failed
     */
    void onError(ContentFile file);
}
