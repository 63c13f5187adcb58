/*
 * Downloads a URL into a local file over HTTP or HTTPS and reports the outcome through a
 * DownloadListener. download prepares the destination, sends the request with client headers,
 * unwraps a gzip or deflate body and hands the stream to transfer, which copies it in chunks of up
 * to 4 KB. The volatile state field and currentFile are shared by both methods. state is checked
 * after connecting and before each chunk is written, so a value of 2 or 5 stops the copy. transfer
 * decides success by comparing the bytes copied with the file's getLength value, and it deletes
 * the file on any mismatch.
 */
package com.draberen.mover.download;

import com.draberen.mover.util.CloudSyncCommonUtil;
import com.draberen.mover.util.ContentFile;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HttpsURLConnection;

public class FileDownloader implements Downloader{
    /**
     * Each read in transfer fills at most 4096 bytes of the buffer; a read may return fewer.
     */
    private static int BUFFER_SIZE = 1024 * 4;
    // 1: started, 2: cancelled, 3: downloading, 4: done, 5: paused
    private volatile int state = 1;
    /**
     * The file being written; download and transfer set it back to null when a download completes,
     * fails or is cancelled.
     */
    private ContentFile currentFile;

    /**
     * Same download with no extra request headers.
     */
    public void download(String url, String destPath,
            DownloadListener listener) {
        download(url, destPath, listener, null);
    }
    
    public  void download(String url, String destPath, DownloadListener listener, HashMap<String, String> headers) {
        HttpURLConnection urlConn = null;
        FileOutputStream outStream = null;
        InputStream inputStream = null;

        // Each call starts from state 1, discarding a 2 or 5 left by an earlier call.
        state = 1;
        
        CloudSyncCommonUtil.logDebug("CommonDownloadExcutor", "start DownloadFile:" + currentFile);

        try {
            ContentFile entityFile = new ContentFile(destPath);
            currentFile = entityFile;
            CloudSyncCommonUtil.logDebug("CommonDownloadExcutor", "entiyFile = " + entityFile);
            if (!entityFile.exists()) {
                entityFile.createNewFile();
            }

            URL requestURL = new URL(url);
            // Both branches yield an HttpURLConnection; the https branch only adds a cast, which
            // checks that openConnection returned the HTTPS subclass.
            if (requestURL.getProtocol().equals("https")) {
                urlConn = (HttpsURLConnection) requestURL.openConnection();
            } else {
                urlConn = (HttpURLConnection) requestURL.openConnection();
            }
            // Every encoding advertised here must be unwrapped by the branch further down, or the
            // compressed bytes would be written to the file as is.
            urlConn.setRequestProperty("Accept-Encoding", "gzip, deflate");
            urlConn.setRequestProperty("User-Agent", CloudSyncCommonUtil.getUserAgent());
            urlConn.setRequestProperty("Device-Id", CloudSyncCommonUtil.getImei());
            urlConn.setRequestProperty("Protocol-Time", CloudSyncCommonUtil.getAgreeTime());
            urlConn.setRequestProperty("S-Ver", CloudSyncCommonUtil.getApiVersion(url));
            
            // 60 s for both connect and read. A stalled read raises an IOException, which is
            // reported through onError below.
            urlConn.setReadTimeout(60000);
            urlConn.setConnectTimeout(60000);
            
            // Caller headers are set after the defaults, and setRequestProperty replaces a value
            // with the same key, so a caller can override any default header.
            if (headers != null) {
                Set<String> keys = headers.keySet();
                for (String key : keys) {
                    urlConn.setRequestProperty(key, headers.get(key));
                }
            }
            // Opening the stream truncates the file to zero bytes, so every download rewrites the
            // file from the start rather than resuming.
            outStream = new FileOutputStream(entityFile);

            urlConn.connect();

            // A cancel that arrives while connecting is reported before any body is read;
            // currentFile is cleared first, so onCancel receives null.
            if (state == 2) {
                currentFile = null;
                if (listener != null) {
                    listener.onCancel(currentFile);
                }
                return;
            }
            // The body is unwrapped when the server reports gzip or deflate, the two encodings
            // offered above.
            if ("gzip".equals(urlConn.getContentEncoding())) {
                inputStream = new GZIPInputStream(urlConn.getInputStream());
            } else if ("deflate".equals(urlConn.getContentEncoding())) {
                inputStream = new InflaterInputStream(urlConn.getInputStream());
            } else {
                inputStream = urlConn.getInputStream();
            }
            
            // transfer raises the progress, completion, cancel, pause and post-loop error
            // callbacks itself; download adds onError only for an IOException.
            transfer(entityFile, inputStream, outStream, listener, entityFile.getLength());
            
            outStream.flush();
        } catch (IOException e) {
            // An IOException from creating the file, connecting, reading or writing is reported
            // through onError with whatever currentFile holds at that moment.
            e.printStackTrace();
            if (listener != null) {
                listener.onError(currentFile);
            }
            currentFile = null;
        } finally {
            closeQuietly(outStream);
            closeQuietly(inputStream);
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }
    }

    /**
     * Copies the stream into the file and reports progress, completion or failure to the listener.
     */
    private void transfer(ContentFile entityFile,
            InputStream inputStream, OutputStream fileOutputStream,
            DownloadListener listener, long totalLength) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int length = -1;
        long totalDownloaded = 0;

        // State 3 marks the copy loop as running.
        state = 3;
        while ((length = inputStream.read(buffer)) != -1) {
            // State is checked after a read but before its bytes are written, so the chunk read
            // when a cancel or pause is seen is dropped.
            if (state == 2 || state == 5) {
                currentFile = null;
                if (listener != null) {
                    if (state == 2) {
                        listener.onCancel(entityFile);
                    } else if (state == 5) {
                        listener.onPause(entityFile);
                    }
                }
                break;
            }

            // the file on disk no longer matches what has been written so far
            if (entityFile.getProgress() > 0
                    && !(entityFile != null && entityFile.exists() && (entityFile.length() - totalDownloaded == 0))) {
                // Each chunk is flushed before setProgress, so the on-disk length should equal
                // totalDownloaded here, e.g. 8192 after two full reads. Once progress is above 0,
                // any other length ends the loop through this branch.
                if (listener != null) {
                    listener.onError(entityFile);
                    entityFile.setProgress(0);
                }
                break;
            }

            // totalDownloaded counts bytes after decompression, because inputStream is already the
            // unwrapped stream.
            totalDownloaded += length;
            CloudSyncCommonUtil.logDebug("CommonDownloadExcutor", "has downloaded length :" + totalDownloaded);

            // The chunk is written and flushed before setProgress, so the stored progress does not
            // run ahead of what is on disk.
            fileOutputStream.write(buffer, 0, length);
            fileOutputStream.flush();
            if (entityFile != null) {
                entityFile.setProgress(totalDownloaded);
            }
            if (listener != null) {
                listener.onProgress(entityFile);
            }
        }
        CloudSyncCommonUtil.logDebug("CommonDownloadExcutor", "the file totalDownloaded : " + totalDownloaded);
        CloudSyncCommonUtil.logDebug("CommonDownloadExcutor", "the file Length():" + entityFile.getLength());
        // Success needs the byte count to equal getLength exactly. Example: getLength 10000 and
        // reads of 4096, 4096 and 1808 give 10000 and onComplete. A loop that stops after 8192
        // falls to the else branch.
        if ((totalDownloaded - entityFile.getLength()) == 0) {
            state = 4;
            CloudSyncCommonUtil.logDebug("CommonDownloadExcutor", "the file is downloaded : " + entityFile);
            CloudSyncCommonUtil.logDebug("CommonDownloadExcutor", "totalDownloaded :" + totalDownloaded);

            currentFile = null;
            if (listener != null) {
                listener.onComplete(entityFile);
            }
        } else {
            currentFile = null;
            // An early end of the server stream also lands here: the file is deleted and onError
            // fires.
            if (entityFile.exists()) {
                entityFile.delete();
            }

            // On cancel or pause the partial file is still deleted, but onError is skipped
            // because onCancel or onPause already fired.
            if (listener != null && (state != 2 && state != 5)) {
                listener.onError(entityFile);
            }
        }
    }
    
    /**
     * Closes c if it is not null; a failure to close is printed and swallowed, so a finally block
     * goes on with the remaining cleanup.
     */
    private void closeQuietly(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
