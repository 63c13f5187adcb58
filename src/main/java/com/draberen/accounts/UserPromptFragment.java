/*
 * Shows a page with a title and two buttons, one turning cloud sync on and one declining it. The
 * enable button turns all sync items on, submits the account info task and moves to page 2182,
 * while the disable button only posts message 14 to the handler. AgreeCallback opens this page
 * when the server reports no positive agree value.
 */
package com.draberen.accounts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.draberen.mover.R;
import com.draberen.mover.sync.AccountInfoTask;
import com.draberen.mover.sync.TaskFactory;
import com.draberen.mover.util.CloudSyncCommonUtil;

public class UserPromptFragment extends BaseFragment {
    private Button enableButton;
    private Button disableButton;
    private TextView titleView;

    @Override
    public String getPageName() {
        return "UserPromptFragment";
    }

    @Override
    public int getPageId() {
        // AgreeCallback targets this same number when the reply has no positive agree, so both
        // must change together.
        return 2181;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CloudSyncCommonUtil.logDebug("UserPromptFragment", "onCreateView()");
        rootView = inflater.inflate(R.layout.login_prompt, container, false);
        // The title TextView sits inside the prompt_title_bar view, so it is looked up there
        // rather than in the root.
        titleView = ((TextView) rootView.findViewById(R.id.prompt_title_bar).findViewById(R.id.title));
        titleView.setText(getString(R.string.promptTitle));
        enableButton = (Button) rootView.findViewById(R.id.enableCloudService);
        disableButton = (Button) rootView.findViewById(R.id.disableCloudService);
        enableButton.setOnClickListener(new EnableCloudClickListener(this));
        disableButton.setOnClickListener(new DisableCloudClickListener(this));
        adjustLayoutHeight();
        return rootView;
    }

    /**
     * Task type 7 must produce an AccountInfoTask or the cast throws. Creating and submitting the
     * task happen under CloudSyncCommonUtil.lock, so they do not interleave with other code
     * holding that lock.
     */
    final void startCloudService() {
        synchronized (CloudSyncCommonUtil.lock) {
            AccountInfoTask task = (AccountInfoTask) TaskFactory.create(context, 7);
            CloudSyncCommonUtil.getSyncManager().submitTask(task);
        }
    }

    @Override
    public void onResume() {
        CloudSyncCommonUtil.logDebug("UserPromptFragment", "onResume()");
        super.onResume();
        // Both buttons are set enabled on every resume, whatever state they were left in.
        enableButton.setEnabled(true);
        disableButton.setEnabled(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        CloudSyncCommonUtil.logDebug("UserPromptFragment", "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        CloudSyncCommonUtil.logDebug("UserPromptFragment", "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        CloudSyncCommonUtil.logDebug("UserPromptFragment", "onDestroyView()");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        CloudSyncCommonUtil.logDebug("UserPromptFragment", "onDetach()");
        super.onDetach();
    }

    /**
     * Slides in from the bottom and slides out to the bottom when popped. The page it covers
     * fades out, and is shown as it is again when this one is popped.
     */
    @Override
    public int getEnterAnim() {
        return R.anim.in_from_bottom;
    }

    @Override
    public int getExitAnim() {
        return R.anim.fade_out;
    }

    @Override
    public int getPopEnterAnim() {
        return R.anim.keep_state;
    }

    @Override
    public int getPopExitAnim() {
        return R.anim.out_to_bottom;
    }
}
