/*
 * On click, opens MoreActivity from the fragment's activity with custom enter and exit animations.
 */
package com.draberen.mover;

import android.content.Intent;
import android.view.View;

import com.draberen.settings.MoreActivity;

class MoreClickListener implements View.OnClickListener {
    final SettingFragment fragment;
    
    MoreClickListener(SettingFragment settingfragment)
    {
        super();
        fragment = settingfragment;
    }

    @Override
	public void onClick(View view)
    {
        Intent intent = new Intent(fragment.getActivity(), MoreActivity.class);
        fragment.startActivity(intent);
        // Called right after startActivity so that the animations apply to this transition:
        // pop_up_in for the screen entering and fake_anim for the one leaving.
        fragment.getActivity().overridePendingTransition(R.anim.pop_up_in, R.anim.fake_anim);
    }
}
