/*
 * Subclasses supply one fragment through initFragment, and onCreate places it in the window's
 * content frame on first creation only.
 */
package com.david.downloadvideo.abstracts;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

/**
 * Activity that shows the fragment from initFragment() as its whole content.
 */
public abstract class NMActivityFragment extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored activity gets its fragment back from the fragment manager, so adding it again
        // here would leave two copies.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, initFragment())
                    .commit();
        }
    }

    @NonNull
    protected abstract Fragment initFragment();
}
