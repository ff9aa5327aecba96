package net.elrenix;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    public Activity getActivity() {
        return this;
    }

    /** Ends the busy state of a screen that shows one; the base shows none. */
    protected void hideProgress() {
    }
}
