/*
 * Gives every screen a protected context field that points at the activity itself, set as it is
 * created.
 */
package com.norrotra.jihequan.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {

    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
    }
}
