/*
 * Shows the activity_credit layout under an action bar titled credit_title, whose Up arrow closes
 * the screen.
 */
package com.calsatia.chinhuaheng.more;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.calsatia.chinhuaheng.R;

/**
 * The open-source libraries that the app uses, from the string resource "credits".
 */
public class CreditActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit);

        // Without an action bar in the theme, no title or Up arrow is set.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.credit_title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishing returns to the screen below in the task rather than starting a parent.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
