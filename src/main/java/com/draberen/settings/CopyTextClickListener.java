/*
 * Click handler that puts a fixed text onto the system clipboard as plain text and then shows a
 * short confirming toast. The given activity supplies the clipboard service, the toast string
 * resource and the toast context.
 */
package com.draberen.settings;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.draberen.mover.R;

class CopyTextClickListener implements View.OnClickListener {

    final MoreActivity activity;

    final String text;

    CopyTextClickListener(MoreActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onClick(View v) {
        ClipboardManager cmb = (ClipboardManager) activity
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // "Notes" is only the clip's user-visible label; the copied content is the stored text.
        ClipData clipData = ClipData.newPlainText("Notes", text);
        cmb.setPrimaryClip(clipData);
        String toastStr = activity.getResources().getString(
                R.string.follow_dialog_coyp_toast_text);
        Toast.makeText(activity, toastStr, Toast.LENGTH_SHORT).show();
    }

}
