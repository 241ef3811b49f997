/*
 * Shows a list of gold price history rows: either the latest set with live refresh, or the set for
 * one chosen date. Without a date argument it first shows any cached JSON from preferences, then
 * fetches the latest rows. It fetches again when EventBus posts a price update or an app-active
 * message, and offers a date search that opens HistoryActivity. With a date it fetches that date
 * once behind a loading dialog. Both paths feed HistoryAdapter, which owns the row list and binds
 * each row's change, bid, offer, time and today highlight.
 */
package com.calsatia.chinhuaheng.history;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.calsatia.chinhuaheng.R;
import com.calsatia.chinhuaheng.common.BusMessage;
import com.calsatia.chinhuaheng.common.Connector;
import com.calsatia.chinhuaheng.common.Model;
import com.calsatia.chinhuaheng.common.RequestModel;
import com.calsatia.chinhuaheng.common.ui.LoadingView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HistoryFragment extends Fragment
        implements DatePickerDialog.OnDateSetListener {

    private TextView emptyLabel;

    /**
     * "##,###" adds a thousands separator and no decimals, so 28450 shows as "28,450".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("##,###");
    /**
     * Puts the date and the time on two lines of one label, for example "01/03/17" over "09:30".
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy\nHH:mm");

    /**
     * Null means live mode; any value puts the fragment into single-date mode for its whole life.
     */
    private String specificDate = null;

    /**
     * A null date leaves the arguments unset, so onCreate keeps specificDate null and the fragment
     * runs in live mode.
     */
    public static HistoryFragment newInstance(String date) {
        HistoryFragment fragment = new HistoryFragment();
        if (date != null) {
            Bundle args = new Bundle();
            args.putString("date", date);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The search menu item is added only in live mode; see onCreateOptionsMenu.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            specificDate = getArguments().getString("date");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_history, container, false);

        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        // mAdapter is created with the fragment and may already hold rows, so cached data is drawn
        // as soon as the view is attached.
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        emptyLabel = rootView.findViewById(R.id.emptyLabel);

        // Only live mode subscribes to EventBus, because a fixed date has nothing to refresh.
        if (specificDate == null) {
            loadLatestData();
            EventBus.getDefault().register(this);
        } else {
            loadHistoryData();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so reloads and adapter updates may touch views directly. Any
     * event type other than these two is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {
        if (event.getClass() == BusMessage.GoldUpdate.class) {
            BusMessage.GoldUpdate busMsg = (BusMessage.GoldUpdate) event;
            if (busMsg.mode.equals("price_update")) {
                loadLatestData();
            }
        } else if (event.getClass() == BusMessage.AppActive.class) {
            loadLatestData();
        }
    }

    public void loadLatestData() {
        Gson gson = new Gson();
        // Cached rows are shown before the network call so the list isn't blank while waiting.
        // emptyLabel is left as it is on this path.
        String cachedData = Connector.getInstance().getPreference("history");
        if (cachedData != null) {
            Model.HistoryResult result = gson.fromJson(cachedData, Model.HistoryResult.class);
            mAdapter.setHistoryData(result.data);
        }
        // The callback runs on the main thread under Retrofit on Android. A failed call or a
        // status other than "ok" leaves whatever rows are already shown.
        Connector.getInstance().getService().getHistoryPrice().enqueue(new Callback<Model.HistoryResponse>() {
            @Override
            public void onResponse(Call<Model.HistoryResponse> call, Response<Model.HistoryResponse> response) {
                if (response.body() != null && response.body().status.equals("ok")) {
                    mAdapter.setHistoryData(response.body().results.data);
                    // Only a non-empty result replaces the cache, so an empty reply hides nothing
                    // that was cached until the next good fetch; it still clears the list on
                    // screen.
                    if (response.body().results.data.size() > 0) {
                        emptyLabel.setVisibility(View.GONE);

                        Gson gson = new Gson();
                        String data = gson.toJson(response.body().results);
                        Connector.getInstance().savePreference("history", data);
                    } else {
                        emptyLabel.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<Model.HistoryResponse> call, Throwable t) {

            }
        });
    }

    public void loadHistoryData() {
        final LoadingView loadingView = LoadingView.loadingViewWith(getActivity());
        // Shown before enqueueing so the user can't act on a stale list; the dialog is dismissed
        // on both the response and the failure paths.
        loadingView.show();

        RequestModel.HistoryRequest request = new RequestModel.HistoryRequest();
        // The date string is sent exactly as passed to newInstance, with no parsing or checking
        // here.
        request.date = specificDate;

        Connector.getInstance().getService().getHistoryPriceByDate(request).enqueue(new Callback<Model.HistoryResponse>() {
            @Override
            public void onResponse(Call<Model.HistoryResponse> call, Response<Model.HistoryResponse> response) {
                if (response.body() != null && response.body().status.equals("ok")) {
                    mAdapter.setHistoryData(response.body().results.data);
                    if (response.body().results.data.size() > 0) {
                        emptyLabel.setVisibility(View.GONE);
                    } else {
                        emptyLabel.setVisibility(View.VISIBLE);
                    }
                }
                loadingView.dismiss();
            }

            @Override
            public void onFailure(Call<Model.HistoryResponse> call, Throwable t) {
                loadingView.dismiss();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // In single-date mode no menu is added, so action_search is never offered.
        if (specificDate == null) {
            inflater.inflate(R.menu.history_menu, menu);
        }
    }

    private void openDatePicker() {
        Calendar calendar = Calendar.getInstance();
        // Opens on today. Months are zero-based as in Calendar, which onDateSet corrects for.
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show(getFragmentManager(), "DatePicker");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                openDatePicker();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Any Gregorian year the picker would return is far below 2500, so the threshold only
        // catches Buddhist-era years.
        if (year > 2500) {
            year -= 543; // 2017 = พ.ศ.2560
        }
        Intent intent = new Intent(getActivity(), HistoryActivity.class);
        intent.putExtra("day", dayOfMonth);
        // Zero-based monthOfYear becomes a human month, so March, which arrives as 2, is sent as
        // 3.
        intent.putExtra("month", monthOfYear + 1);
        intent.putExtra("year", year);
        startActivity(intent);
    }

    // Adapter

    private HistoryAdapter mAdapter = new HistoryAdapter();

    /**
     * Owns its own copy of the rows, so later changes to a list passed in do not affect what is
     * displayed.
     */
    public class HistoryAdapter extends RecyclerView.Adapter<ViewHolder> {

        List<Model.HistoryData> mItems;

        /**
         * The list is created on first use and cleared afterwards, and the whole list is redrawn
         * each time. items must not be null, since addAll would throw.
         */
        public void setHistoryData(List<Model.HistoryData> items) {
            if (mItems == null) {
                mItems = new ArrayList<>();
            } else {
                mItems.clear();
            }
            mItems.addAll(items);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_row, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Model.HistoryData item = mItems.get(position);
            // The sign of moving picks the icon and colour. Only positives get an explicit "+",
            // because negatives already carry "-": 50 shows "+50" in green, -50 shows "-50" in
            // red, 0 shows "0" in white.
            if (item.price.moving > 0) {
                holder.movingIcon.setImageDrawable(getResources().getDrawable(R.drawable.move_up));
                holder.movingLabel.setText("+" + item.price.moving);
                holder.movingLabel.setTextColor(getResources().getColor(R.color.green));
            } else if (item.price.moving < 0) {
                holder.movingIcon.setImageDrawable(getResources().getDrawable(R.drawable.move_down));
                holder.movingLabel.setText("" + item.price.moving);
                holder.movingLabel.setTextColor(getResources().getColor(R.color.red));
            } else {
                holder.movingIcon.setImageDrawable(getResources().getDrawable(R.drawable.move_none));
                holder.movingLabel.setText("" + item.price.moving);
                holder.movingLabel.setTextColor(getResources().getColor(android.R.color.white));
            }

            holder.bidLabel.setText(decimalFormat.format(item.price.bid));
            holder.offerLabel.setText(decimalFormat.format(item.price.offer));
            // stats.getDate() parses the timestamp again on every bind and is parsed once more
            // below for the highlight check.
            holder.dateTimeLabel.setText(dateFormat.format(item.stats.getDate()));

            Calendar now = Calendar.getInstance();
            now.setTime(new Date());

            Calendar rowItem = Calendar.getInstance();
            rowItem.setTime(item.stats.getDate());

            // A row is highlighted when its timestamp falls on the device's current calendar day
            // in the default time zone. The year, month and day must all match, so the same date
            // in another year is not highlighted.
            if (now.get(Calendar.YEAR) == rowItem.get(Calendar.YEAR)
                    && now.get(Calendar.MONTH) == rowItem.get(Calendar.MONTH)
                    && now.get(Calendar.DAY_OF_MONTH) == rowItem.get(Calendar.DAY_OF_MONTH)) {
                holder.contentView.setBackgroundColor(getResources().getColor(R.color.history_highlight));
            } else {
                // Every bound row resets its background, because recycled views keep the colour
                // from their last binding.
                holder.contentView.setBackgroundColor(getResources().getColor(android.R.color.black));
            }
        }

        @Override
        public int getItemCount() {
            // Reports zero rows until setHistoryData has run once.
            if (mItems != null) {
                return mItems.size();
            } else {
                return 0;
            }
        }

    }

    /**
     * Looks up each row's subviews once, when the row view is created, so binding does no repeated
     * view searches.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout contentView;
        public TextView dateTimeLabel;
        public TextView bidLabel;
        public TextView offerLabel;
        public TextView movingLabel;
        public ImageView movingIcon;

        public ViewHolder(View itemView) {
            super(itemView);

            contentView = itemView.findViewById(R.id.contentView);
            dateTimeLabel = itemView.findViewById(R.id.dateTimeLabel);
            bidLabel = itemView.findViewById(R.id.bidLabel);
            offerLabel = itemView.findViewById(R.id.offerLabel);
            movingLabel = itemView.findViewById(R.id.movingLabel);
            movingIcon = itemView.findViewById(R.id.movingIcon);

        }

    }

}
