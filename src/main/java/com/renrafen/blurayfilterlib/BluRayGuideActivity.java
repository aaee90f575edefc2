/*
 * Shows the filter guide screen and records in BlurayPreference that the guide has been seen.
 * Tapping OK closes it with RESULT_OK. launchActivity starts it for a result, so the opening
 * fragment's onActivityResult receives the outcome.
 */
package com.renrafen.blurayfilterlib;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.renrafen.blurayfilterlib.fragment.BluRayFragment;

/**
 * Shows how the filter works. It returns to the fragment that opened it with
 * BluRayFragment.REQUEST_CODE_GUIDE_PAGE.
 */
public class BluRayGuideActivity extends AppCompatActivity {

    public static void launchActivity(Fragment fragment) {
        Intent intent = new Intent(fragment.getContext(), BluRayGuideActivity.class);
        fragment.startActivityForResult(intent, BluRayFragment.REQUEST_CODE_GUIDE_PAGE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluray_guide);
        // Marked on creation, not on OK, so leaving with the back key still counts as seen but
        // returns RESULT_CANCELED.
        BlurayPreference.setHaveShowGuide(this);
        findViewById(R.id.bluray_guide_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
