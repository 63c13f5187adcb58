/*
 * Shows a static notice page: it inflates its layout, titles the bar with an app-name string and
 * fits the layout height. It attaches no listeners and keeps no state beyond the title view. The
 * lifecycle overrides only log under the tag "LoginOrRegisterFragment" and defer to BaseFragment.
 * Its page id 2178 is the one FragmentFactory maps to this class and the one ActivityHandler's
 * case 3 switches to.
 */
package com.draberen.accounts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draberen.mover.R;
import com.draberen.mover.util.CloudSyncCommonUtil;

public class NoticeFragment extends BaseFragment {
    private TextView titleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CloudSyncCommonUtil.logDebug("LoginOrRegisterFragment", "onCreateView()");
        this.rootView = inflater.inflate(R.layout.accounts_notice, container, false);
        View titleBar = this.rootView.findViewById(R.id.notice_title_bar);
        this.titleView = (TextView) titleBar.findViewById(R.id.title);
        this.titleView.setText(getString(R.string.smartisan_mover));
        adjustLayoutHeight();
        return this.rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CloudSyncCommonUtil.logDebug("LoginOrRegisterFragment", "onActivityCreated()");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CloudSyncCommonUtil.logDebug("LoginOrRegisterFragment", "onDestroyView()");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        CloudSyncCommonUtil.logDebug("LoginOrRegisterFragment", "onDetach()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CloudSyncCommonUtil.logDebug("LoginOrRegisterFragment", "onDestroy()");
    }

    @Override
    public String getPageName() {
        return "LoginOrRegisterFragment";
    }

    @Override
    public int getPageId() {
        return 2178;
    }

    /**
     * Enters from the right and leaves to the left. Unlike LoginFragment, it overrides no pop
     * animations, so BaseFragment's values apply.
     */
    @Override
    public int getEnterAnim() {
        return R.anim.in_from_right;
    }

    @Override
    public int getExitAnim() {
        return R.anim.out_to_left;
    }
}
