package com.valtatec.prio.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common parent of the screens that lay out their own toolbar.
 */
public class BaseAppCompatActivity extends AppCompatActivity {
}
