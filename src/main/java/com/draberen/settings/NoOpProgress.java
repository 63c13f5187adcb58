/*
 * Callback that does nothing; it backs ProgressCallback.NO_OP.
 */
package com.draberen.settings;

final class NoOpProgress implements ProgressCallback {
}
