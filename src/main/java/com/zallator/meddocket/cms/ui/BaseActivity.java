package com.zallator.meddocket.cms.ui;

import android.support.v7.app.AppCompatActivity;

/**
 * Common superclass of the app's activities.
 */
public class BaseActivity extends AppCompatActivity {
}
