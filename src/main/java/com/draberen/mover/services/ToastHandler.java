/*
 * Shows the re-login toast when the sync service posts message 1, running on whatever looper the
 * service passes in. Any other message code is dropped.
 */
package com.draberen.mover.services;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.draberen.mover.R;

final class ToastHandler extends Handler {
    final MoverSyncService service;

    /**
     * The looper given here decides which thread handleMessage runs on.
     */
    public ToastHandler(MoverSyncService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Runs on the service's HandlerThread. Any other what value is ignored.
                Toast.makeText(this.service.context, this.service.context.getString(R.string.relogin_mover), Toast.LENGTH_SHORT).show();
                return;
            default:
                return;
        }
    }
}
