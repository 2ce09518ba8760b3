/*
 * Builds each subclass's screen in code: a vertical root with a toolbar on top and a content area
 * below, with the toolbar installed as the support action bar. Subclasses call super.onCreate
 * first, then put their title in mTextView and their views in mLinearLayout, as A_Join_Agree does.
 * The up arrow goes through onBackPressed, so it closes the screen the same way the back key does.
 */
package com.valtatec.prio.base;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

/**
 * Screen with a toolbar (title in mTextView, up arrow that closes the screen) above
 * mLinearLayout, which each screen fills with its own inflated layout.
 */
public class BaseActionBarActivity extends BaseAppCompatActivity {
    /**
     * Null until onCreate runs, so subclasses must call super.onCreate before touching this or
     * mTextView.
     */
    protected LinearLayout mLinearLayout;
    protected TextView mTextView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        Toolbar toolbar = new Toolbar(this);
        mTextView = new TextView(this);
        // Size in sp.
        mTextView.setTextSize(18);
        toolbar.addView(mTextView);
        root.addView(toolbar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mLinearLayout = new LinearLayout(this);
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 gives the content area all the height left under the wrap-content
        // toolbar.
        root.addView(mLinearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        // Comes after setContentView so the toolbar is already in the layout; getSupportActionBar
        // then returns a bar for the calls below.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Hides the bar's own title so only mTextView shows one.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // android.R.id.home is the up arrow; the screen closes as on the back key and the event
        // counts as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
