package com.prilevio.plat.support;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.prilevio.sdk.R;

/**
 * Base of the platform's screens: a title bar (plat_titleLayout, which the shown fragment sets)
 * over one fragment container. addFragment shows the first fragment, and later ones over it on
 * the back stack, so back returns to the one before.
 */
public class EBaseActivity extends FragmentActivity {

    public TextView plat_titleLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.efun_pd_base_activity);
        // Looked up once here; the shown fragment sets its text on each resume.
        plat_titleLayout = findViewById(R.id.plat_title);
    }

    public void addFragment(Fragment fragment, String tag) {
        // The first fragment is added without a back stack entry, so back from it leaves the
        // activity.
        if (getSupportFragmentManager().findFragmentById(R.id.plat_fragment_container) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.plat_fragment_container, fragment, tag).commit();
        } else {
            // Each later fragment replaces the current one and is named on the back stack by its
            // tag.
            getSupportFragmentManager().beginTransaction().replace(R.id.plat_fragment_container, fragment, tag)
                    .addToBackStack(tag).commit();
        }
    }
}
