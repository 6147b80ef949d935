package com.zenvevia.amp.lib.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Base class of the library's activities.
 */
public class AmpFragmentActivity extends AppCompatActivity {
}
