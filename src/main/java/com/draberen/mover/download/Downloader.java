/*
 * Marker interface with no methods; FileDownloader implements it.
 */
package com.draberen.mover.download;

public interface Downloader {
}
