/*
 * Click handler for the share dialog's target buttons. It picks the target by view id and builds a
 * matching ACTION_SEND intent carrying the share_msg text as both text and title. For most targets
 * it also attaches the dialog's share image URI and pins one entry of the dialog's shareComponents
 * array. It then dismisses the dialog and starts the intent from the dialog's context.
 */
package com.draberen.settings;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.draberen.mover.R;

class ShareTargetClickListener implements View.OnClickListener {

    final ShareDialog dialog;

    ShareTargetClickListener(ShareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Fetched on every click, including the text-only case and the default case, neither of
        // which attaches it.
        Uri shareImageUri = dialog.getShareUri();
        String shareContent = dialog.context.getString(R.string.share_msg);
        // Each known id maps to a fixed index into shareComponents, 0 through 5, and those indexes
        // must line up with how the dialog fills that array.
        switch (v.getId()) {
        case R.id.share_weibo:
            Intent weiboShareIntent = new Intent(Intent.ACTION_SEND);
            weiboShareIntent.setType("image/*");
            weiboShareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
            weiboShareIntent.putExtra(Intent.EXTRA_TITLE, shareContent);
            weiboShareIntent.putExtra(Intent.EXTRA_STREAM, shareImageUri);
            weiboShareIntent.setComponent(dialog.shareComponents[0]);
            startShareActivity(weiboShareIntent);
            break;
        case R.id.share_weixin:
            Intent weixinShareIntent = new Intent(Intent.ACTION_SEND);
            // This target gets plain text only, so no image stream is attached.
            weixinShareIntent.setType("text/plain");
            weixinShareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
            weixinShareIntent.putExtra(Intent.EXTRA_TITLE, shareContent);
            weixinShareIntent.setComponent(dialog.shareComponents[1]);
            startShareActivity(weixinShareIntent);
            break;
        case R.id.share_twitter:
            Intent twitterShareIntent = new Intent(Intent.ACTION_SEND);
            twitterShareIntent.setType("image/*");
            twitterShareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
            twitterShareIntent.putExtra(Intent.EXTRA_TITLE, shareContent);
            twitterShareIntent.putExtra(Intent.EXTRA_STREAM, shareImageUri);
            twitterShareIntent.setComponent(dialog.shareComponents[2]);
            startShareActivity(twitterShareIntent);
            break;
        case R.id.share_qzone:
            Intent qzoneShareIntent = new Intent(Intent.ACTION_SEND);
            qzoneShareIntent.setType("image/*");
            qzoneShareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
            qzoneShareIntent.putExtra(Intent.EXTRA_TITLE, shareContent);
            qzoneShareIntent.putExtra(Intent.EXTRA_STREAM, shareImageUri);
            // Only this target adds FLAG_ACTIVITY_NEW_TASK, so the opened screen starts in its own
            // task.
            qzoneShareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            qzoneShareIntent.setComponent(dialog.shareComponents[3]);
            startShareActivity(qzoneShareIntent);
            break;
        case R.id.share_weixin_timeline:
            Intent weixinTimelineShareIntent = new Intent(Intent.ACTION_SEND);
            weixinTimelineShareIntent.setType("image/*");
            weixinTimelineShareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
            weixinTimelineShareIntent.putExtra(Intent.EXTRA_TITLE, shareContent);
            weixinTimelineShareIntent.putExtra(Intent.EXTRA_STREAM, shareImageUri);
            weixinTimelineShareIntent.setComponent(dialog.shareComponents[4]);
            startShareActivity(weixinTimelineShareIntent);
            break;
        case R.id.share_facebook:
            Intent facebookShareIntent = new Intent(Intent.ACTION_SEND);
            facebookShareIntent.setType("image/*");
            facebookShareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
            facebookShareIntent.putExtra(Intent.EXTRA_TITLE, shareContent);
            facebookShareIntent.putExtra(Intent.EXTRA_STREAM, shareImageUri);
            facebookShareIntent.setComponent(dialog.shareComponents[5]);
            startShareActivity(facebookShareIntent);
            break;
        default:
            Intent defaultShareIntent = new Intent(Intent.ACTION_SEND);
            defaultShareIntent.setType("image/*");
            defaultShareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
            defaultShareIntent.putExtra(Intent.EXTRA_TITLE, shareContent);
            startShareActivity(defaultShareIntent);
            break;
        }
    }

    /**
     * Dismisses first, so the dialog closes even when startActivity then fails, for example with
     * ActivityNotFoundException when the pinned component is missing; the exception is only
     * printed.
     */
    private void startShareActivity(Intent intent) {
        try {
            dialog.dismiss();
            dialog.context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
