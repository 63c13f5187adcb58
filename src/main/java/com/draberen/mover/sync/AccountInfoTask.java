/*
 * Refreshes the signed-in cloud account. uploadData fetches the account profile through
 * AccountInfoCallback and downloads a new avatar when that callback set needAvatarUpdate. It then
 * sends a protocol-agreement request, handled by ProtocolCallback, when the account has not agreed
 * or getAgreeTime returns "0". The other CloudSyncTask hooks do nothing.
 */
package com.draberen.mover.sync;

import android.content.Context;

import com.draberen.mover.http.CommonHttpUtils;
import com.draberen.mover.util.CloudAvatarUtil;
import com.draberen.mover.util.CloudSyncCommonUtil;

public class AccountInfoTask extends CloudSyncTask {

    /**
     * Set to true by AccountInfoCallback when the server's avatar MD5 differs from the stored one;
     * nothing in this class resets it.
     */
    boolean needAvatarUpdate = false;

    public AccountInfoTask(Context context) {
        super(context);
    }

    @Override
    protected void readLocalData() throws Exception {
    }

    @Override
    protected void uploadData() throws Exception {
        CloudSyncCommonUtil.logDebug("AccountInfoTask", "uploadDiff()" + getTaskType());
        String infoUrl = "https://api-account.vendor.example/v2/w/";
        CommonHttpUtils.get(infoUrl, new AccountInfoCallback(this),
                accountHelper.getTicket(), null, true);

        if (needAvatarUpdate) {
            String avatarUrl = accountHelper.getPhotoUrl();
            CloudAvatarUtil.downloadAvatar(context, avatarUrl);
        }

        if (!accountHelper.getAgree() || CloudSyncCommonUtil.getAgreeTime().equals("0")) {
            final String protocolUrl = "https://api-sync-cloud.vendor.example/" + accountHelper.getId() + ".json";
            CommonHttpUtils.putJson(protocolUrl, null, new ProtocolCallback(this), accountHelper.getTicket(), null);
        }
    }

    @Override
    protected void recordResult(String msg) {
    }

    @Override
    protected void release() {
    }

    @Override
    public int getTaskType() {
        return 7;
    }
}
