package com.calsatia.chinhuaheng.history;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Prices of one day. HistoryFragment.onDateSet passes the day as the int extras "day", "month"
 * (1-based) and "year" (Gregorian).
 */
public class HistoryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        int day = extras.getInt("day");
        int month = extras.getInt("month");
        int year = extras.getInt("year");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(String.format("%02d/%02d/%d", day, month, year));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // HistoryFragment is an android.app.Fragment, and price/history takes the date as
        // yyyy-MM-dd.
        if (savedInstanceState == null) {
            String date = String.format("%04d-%02d-%02d", year, month, day);
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, HistoryFragment.newInstance(date))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
