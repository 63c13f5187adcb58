// Stand-in for the maker's feedback library screen: shows the extras it was opened with and a
// back button, and closes with the animation pair the caller passed.
package com.draberen.feedbackhelper;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FeedbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button back = new Button(this);
        String backText = getIntent().getStringExtra("back_text");
        back.setText(backText != null ? backText : "Back");
        back.setOnClickListener(v -> finish());
        layout.addView(back);
        TextView info = new TextView(this);
        info.setText("Feedback for " + getIntent().getStringExtra("app_name") + " ("
                + getIntent().getStringExtra("package_name") + ")");
        layout.addView(info);
        setContentView(layout);
    }

    @Override
    public void finish() {
        super.finish();
        int[] anims = getIntent().getIntArrayExtra("smartisanos.intent.extra.ANIM_RESOURCE_ID");
        if (anims != null && anims.length == 2) {
            overridePendingTransition(anims[0], anims[1]);
        }
    }
}
