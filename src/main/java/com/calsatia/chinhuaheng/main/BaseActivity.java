/*
 * Hosts the app's five tabs. The bottom navigation bar picks a page index, and a pager that cannot
 * be swiped shows the matching fragment from the inner adapter. The status bar color, action bar
 * title and action bar visibility all follow that same index. On creation the activity also binds
 * to the Chrome Custom Tabs service, so later URL requests open in a prepared session, and it asks
 * the server for an optional popup image to show in a dialog. It listens on the event bus for
 * URL-open and price-update messages, posts an app-active message on each resume, and unregisters
 * and unbinds on destroy.
 */
package com.calsatia.chinhuaheng.main;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.legacy.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.calsatia.chinhuaheng.R;
import com.calsatia.chinhuaheng.common.BusMessage;
import com.calsatia.chinhuaheng.common.Connector;
import com.calsatia.chinhuaheng.common.Model;
import com.calsatia.chinhuaheng.history.HistoryFragment;
import com.calsatia.chinhuaheng.more.ContactFragment;
import com.calsatia.chinhuaheng.news.NewsFragment;
import com.calsatia.chinhuaheng.price.DashboardFragment;
import com.calsatia.chinhuaheng.product.ProductFragment;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseActivity extends AppCompatActivity {

    static String TAG = "BaseActivity";
    /**
     * Index of the page shown first. Index 0 is the price tab, which gets a black status bar and a
     * hidden action bar.
     */
    static int START_TAB = 0;

    MainActionTabAdapter mAdapter;
    NonSwipeableViewPager mViewPager;
    BottomNavigationViewEx mBottomBar;
    /**
     * Assigned inside the argument list of the bind call, so it is set before binding is
     * attempted, whatever the bind returns. onDestroy unbinds it whenever it is non-null.
     */
    private CustomTabsServiceConnection customTabsConnection;
    /**
     * Stays null until the service connects and a session is created. openBrowser hands it to the
     * intent builder either way.
     */
    private CustomTabsSession customTabsSession;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        // checkPopup later calls Connector.getInstance(), so the connector is initialized before
        // anything else uses it.
        Connector.initialize(this);

        initialBottomBar();
        // Creates mAdapter and mViewPager, which the bottom bar listener reads when a tab is
        // picked. The listener only fires on later taps, so running this after initialBottomBar is
        // fine.
        initialPager();
        initialNotification();

        //Status bar
        setStatusbarColor(START_TAB);
        //Action Bar
        if (START_TAB == 0) {
            // hide action bar on the price tab without animation
            if (getSupportActionBar() != null) {
                getSupportActionBar().setShowHideAnimationEnabled(false);
                getSupportActionBar().hide();
            }
        }

        // Binding is asynchronous, so a URL opened right after start may still get a null session.
        connectCustomTabsService();
        checkPopup();

        // Registered at the end of onCreate, so bus messages reach this activity only once the
        // pager and bars exist.
        EventBus.getDefault().register(this);

    }


    /**
     * With an Object parameter, EventBus delivers every posted event here. The handler then
     * dispatches on the exact class, so a subclass of either message matches neither branch and is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object msg) {
        if (BusMessage.OpenUrl.class == msg.getClass()) {
            BusMessage.OpenUrl m = (BusMessage.OpenUrl) msg;
            // Any exception from parsing or launching is printed and dropped, so a bad URL does
            // not crash the activity.
            try {
                openBrowser(m.url);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (BusMessage.GoldUpdate.class == msg.getClass()) {
            BusMessage.GoldUpdate m = (BusMessage.GoldUpdate) msg;
            // CHHApplication posts a GoldUpdate with mode "price_update" whenever a push
            // notification arrives in the foreground. That is what triggers the alert sound.
            if (m.mode.equals("price_update")) {
                playSound();
            }

        }
    }

    private void playSound() {
        // Creates a new player for each alert, so overlapping alerts each play. Each player
        // releases itself once playback completes.
        MediaPlayer mp = MediaPlayer.create(this, R.raw.alert);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        mp.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted on every resume, including the first one right after onCreate, so other
        // subscribers learn that the app is in the foreground.
        EventBus.getDefault().post(new BusMessage.AppActive());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Without this, the bus would keep a reference to the destroyed activity and keep calling
        // it.
        EventBus.getDefault().unregister(this);

        if (customTabsConnection != null) {
            unbindService(customTabsConnection);
        }
    }


    private void initialNotification() {

    }


    private void initialBottomBar() {
        mBottomBar = findViewById(R.id.bottomNavigation);
        // Animation and both shifting modes are turned off so tab items do not shift or animate
        // when selected.
        mBottomBar.enableAnimation(false);
        mBottomBar.enableShiftingMode(false);
        mBottomBar.enableItemShiftingMode(false);
        // Maps the tapped menu item to a page index. Any id not listed, including the price tab,
        // falls back to 0, so these numbers must match the order in the adapter's getItem and
        // getTitle. Example: picking tab_news gives index 3, which shows NewsFragment, sets a
        // colorPrimaryDark status bar and shows the action bar titled with tab_news_f.
        mBottomBar.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int index = 0;
                switch (item.getItemId()) {
                    case R.id.tab_history:
                        index = 1;
                        break;
                    case R.id.tab_product:
                        index = 2;
                        break;
                    case R.id.tab_news:
                        index = 3;
                        break;
                    case R.id.tab_contact:
                        index = 4;
                        break;
                    default:
                        index = 0;
                        break;
                }
                // NonSwipeableViewPager ignores smooth scrolling, so this jumps straight to the
                // page.
                mViewPager.setCurrentItem(index);

                // status bar color
                setStatusbarColor(index);
                // action bar title and visibility
                if (getSupportActionBar() != null) {
                    // Set Action Bar go with Pager Title
                    getSupportActionBar().setTitle(mAdapter.getTitle(index));

                    // hide action bar on the price tab without animation
                    getSupportActionBar().setShowHideAnimationEnabled(false);
                    if (index == 0) {
                        getSupportActionBar().hide();
                    } else {
                        getSupportActionBar().show();
                    }
                }


                // Returning true lets the bar mark the tapped item as selected.
                return true;
            }
        });
    }

    /**
     * Index 0 gets a black status bar and every other index gets colorPrimaryDark. Below Lollipop
     * nothing changes, because Window.setStatusBarColor does not exist there. The flag is added so
     * the window draws the bar background in the chosen color.
     */
    private void setStatusbarColor(int index) {
        // status bar color
        if (index == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.BLACK);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            }
        }
    }

    private void initialPager() {
        // Uses the platform fragment manager, matching the android.app.Fragment objects that the
        // adapter returns.
        mAdapter = new MainActionTabAdapter(getFragmentManager());

        if (getSupportActionBar() != null) {
            // Sets the start tab's title now, so it is already correct when the bar is shown.
            getSupportActionBar().setTitle(mAdapter.getTitle(START_TAB));
        }

        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(START_TAB);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * The request runs asynchronously. Nothing is shown when the body is missing, the status is
     * not "ok", the results carry no popup, or the call fails.
     */
    public void checkPopup() {
        Connector.getInstance().getService().getPopup().enqueue(new Callback<Model.PopupResponse>() {
            @Override
            public void onResponse(Call<Model.PopupResponse> call, Response<Model.PopupResponse> response) {
                if (response.body() != null && response.body().status.equals("ok")) {
                    if (response.body().results.popup != null) {
                        // The popup's image path is turned into a full URL by Connector before it
                        // is loaded.
                        final String imageUrl = Connector.getInstance().generateMediaUrl(response.body().results.popup.image);
                        showPopup(imageUrl);
                    }
                }
            }

            @Override
            public void onFailure(Call<Model.PopupResponse> call, Throwable t) {
            }
        });


    }

    public void showPopup(final String imageUrl) {
        // runOnUiThread runs the block at once when already on the main thread and queues it
        // otherwise, so showPopup can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An answer that arrives after the user left has no window to show the dialog in.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                final Dialog dialog = new Dialog(BaseActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.popup_dialog);
                // Lets the back key close the dialog, alongside the close button and the image.
                dialog.setCancelable(true);

                TextView closeButton = dialog.findViewById(R.id.closeButton);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                ImageView imageView = dialog.findViewById(R.id.imageView);
                // Tapping the image only closes the dialog; it opens nothing.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Picasso loads the image asynchronously, so the dialog may appear before the
                // image fills in.
                Picasso.with(BaseActivity.this)
                        .load(imageUrl)
                        .into(imageView);
                dialog.show();
            }
        });
    }


    public void connectCustomTabsService() {
        // Binds only to Chrome. If Chrome is not installed the bind fails, and customTabsSession
        // stays null.
        String packageName = "com.android.chrome";
        CustomTabsClient.bindCustomTabsService(
                this,
                packageName,
                customTabsConnection = new CustomTabsServiceConnection() {
                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }

                    @Override
                    public void onCustomTabsServiceConnected(
                            ComponentName name,
                            CustomTabsClient client) {
                        // Runs once the service is bound. The resulting session is then reused by
                        // every later openBrowser call.
                        createCustomTabsSession(client);
                    }
                });
    }

    public void createCustomTabsSession(CustomTabsClient client) {
        customTabsSession = client.
                newSession(new CustomTabsCallback() {
                    @Override
                    public void onNavigationEvent(int navigationEvent, Bundle extras) {
                    }
                });
    }

    public void openBrowser(String url) {
        Uri uri = Uri.parse(url);
        // customTabsSession may still be null here if the service has not connected yet; the
        // builder is created with whatever value it holds.
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(customTabsSession);
        CustomTabsIntent customTabsIntent = builder.setToolbarColor(getResources().getColor(R.color.colorPrimary))
                .setSecondaryToolbarColor(getResources().getColor(R.color.colorPrimaryDark))
                .build();
        customTabsIntent.launchUrl(this, uri);
    }


    /**
     * Holds one instance of each of the five fragments for the activity's lifetime and returns
     * that same object for its index. getItem and getTitle share the order 0 price, 1 history, 2
     * product, 3 news, 4 contact. Any index that is not 0 to 3, negative ones included, maps to
     * contact.
     */
    public class MainActionTabAdapter extends FragmentStatePagerAdapter {
        DashboardFragment mDashboardFragment = DashboardFragment.newInstance();
        HistoryFragment mHistoryFragment = HistoryFragment.newInstance(null);
        ProductFragment mProductFragment = ProductFragment.newInstance();
        NewsFragment mNewsFragment = NewsFragment.newInstance();
        ContactFragment mContactFragment = ContactFragment.newInstance();

        public MainActionTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            if (i == 0) {
                return mDashboardFragment;
            } else if (i == 1) {
                return mHistoryFragment;
            } else if (i == 2) {
                return mProductFragment;
            } else if (i == 3) {
                return mNewsFragment;
            } else {
                return mContactFragment;
            }
        }

        public String getTitle(int i) {
            if (i == 0) {
                return getResources().getString(R.string.tab_price);
            } else if (i == 1) {
                return getResources().getString(R.string.tab_history);
            } else if (i == 2) {
                return getResources().getString(R.string.tab_product);
            } else if (i == 3) {
                return getResources().getString(R.string.tab_news_f);
            } else {
                return getResources().getString(R.string.tab_contact);
            }
        }

        @Override
        public int getCount() {
            // Must equal the number of pages that getItem and getTitle distinguish and the tabs
            // that the bottom bar maps to.
            return 5;
        }
    }


}
