/*
 * Empty activity on AppCompatActivity, with no layout or behaviour of its own.
 */
package com.pritelix.im.activity;

import android.support.v7.app.AppCompatActivity;

public class ShowImageActivity extends AppCompatActivity {
}
