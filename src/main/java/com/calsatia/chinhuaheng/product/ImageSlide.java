/*
 * Full-screen pager over a product list handed over as JSON, opened at a chosen index. onCreate
 * parses the "json" and "index" extras that BrowseActivity.selectProduct sets, then setupViewPager
 * attaches an Adapter that creates one Slide per product. The title bar shows a page counter while
 * paging, and a menu action opens ProductDetailActivity for the product currently shown.
 */
package com.calsatia.chinhuaheng.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.calsatia.chinhuaheng.R;
import com.calsatia.chinhuaheng.common.Model;

public class ImageSlide extends AppCompatActivity {

    ViewPager viewPager;
    Adapter adapter;
    /**
     * Holds every product for the pager; both the adapter's count and the menu action index into
     * mData.products.
     */
    Model.ProductListResult mData;
    int startIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_slide);
        String json = getIntent().getExtras().getString("json");
        startIndex = getIntent().getExtras().getInt("index");
        Gson gson = new Gson();
        mData = gson.fromJson(json, Model.ProductListResult.class);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }
        viewPager = findViewById(R.id.pager);
        if (viewPager != null) {
            setupViewPager(viewPager);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_search: {
                Intent intent = new Intent(this, ProductDetailActivity.class);
                // The current pager item indexes the same list the adapter pages through, so the
                // id and name belong to the visible slide; ProductDetailActivity reads the "id"
                // extra.
                intent.putExtra("id", mData.products.get(viewPager.getCurrentItem()).id);
                intent.putExtra("title", mData.products.get(viewPager.getCurrentItem()).name);
                startActivity(intent);
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.product_menu, menu);
        return true;
    }

    public void setupViewPager(ViewPager viewPager) {
        adapter = new Adapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Set after the adapter is attached so the start index falls within the adapter's page
        // count.
        viewPager.setCurrentItem(startIndex);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (getSupportActionBar() != null) {
                    // Shows a 1-based counter, e.g. position 2 with 10 products gives "3/10".
                    String pageTitle = (position + 1) + "/" + mData.products.size();
                    getSupportActionBar().setTitle(pageTitle);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public class Adapter extends FragmentPagerAdapter {

        Gson gson = new Gson();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each product is serialised back to JSON because Slide receives its product only
            // through its arguments bundle.
            return Slide.newInstance(gson.toJson(mData.products.get(position)));
        }

        @Override
        public int getCount() {
            return mData.products.size();
        }
    }
}
