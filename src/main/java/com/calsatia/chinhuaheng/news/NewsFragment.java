/*
 * Fetches news items from the server into a list and, when a row is tapped, posts the item's URL
 * as a BusMessage.OpenUrl on the default EventBus. onCreateView attaches the fragment's one
 * NewsAdapter to the RecyclerView and starts loadData. The Retrofit callback replaces the
 * adapter's rows. A click on a ViewHolder goes through doAction, which reads the item back from
 * that same adapter by its current position. The list stays empty until the first answer with
 * status "ok" arrives.
 */
package com.calsatia.chinhuaheng.news;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsatia.chinhuaheng.R;
import com.calsatia.chinhuaheng.common.BusMessage;
import com.calsatia.chinhuaheng.common.Connector;
import com.calsatia.chinhuaheng.common.Model;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * List of news items; a tapped item opens in the browser the way an article does.
 */
public class NewsFragment extends Fragment {

    /**
     * Created once with the fragment, so a recreated view reattaches the rows already loaded while
     * loadData fetches new ones.
     */
    NewsAdapter mAdapter = new NewsAdapter();

    public static NewsFragment newInstance() {
        return new NewsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_browse, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mAdapter);
        // Each view creation sends a fresh request, so reopening the tab refreshes the list.
        loadData();
        return view;
    }

    public void loadData() {
        // enqueue returns at once. Retrofit on Android delivers the callback on the main thread,
        // which is what lets it touch the adapter directly.
        Connector.getInstance().getService().getNews().enqueue(new Callback<Model.NewsResponse>() {
            @Override
            public void onResponse(Call<Model.NewsResponse> call, Response<Model.NewsResponse> response) {
                // A failed call or a non-"ok" status leaves the current rows untouched.
                if (response.body() != null && response.body().status.equals("ok")) {
                    mAdapter.setNews(response.body().results.data);
                }
            }

            @Override
            public void onFailure(Call<Model.NewsResponse> call, Throwable t) {

            }
        });
    }

    /**
     * News id 7 gives API_URL + "api/1.0/news/7".
     */
    public void doAction(int index) {
        // index is an adapter position taken at click time, so it picks the item the tapped row
        // shows now.
        Model.NewsData news = mAdapter.getItem(index);
        String url = Connector.API_URL + "api/1.0/news/" + news.id;
        // The fragment doesn't open the page itself; any OpenUrl subscriber does. NewsTest sees it
        // arrive as a VIEW intent.
        EventBus.getDefault().post(new BusMessage.OpenUrl(url));
    }

    public class NewsAdapter extends RecyclerView.Adapter<ViewHolder> {

        /**
         * Stays null until the first setNews. getItemCount treats null as zero rows, so getItem
         * and onBindViewHolder are only reached once it is set.
         */
        List<Model.NewsData> mItems;

        public Model.NewsData getItem(int index) {
            return mItems.get(index);
        }

        /**
         * Copies into the adapter's own list, reusing it after the first call, then redraws every
         * row. items must not be null, since addAll throws on null.
         */
        public void setNews(List<Model.NewsData> items) {
            if (mItems == null) {
                mItems = new ArrayList<>();
            } else {
                mItems.clear();
            }
            mItems.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Reuses the article row layout, which has the two labels that ViewHolder looks up.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_article, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Model.NewsData news = mItems.get(position);
            // The title and post_date strings are shown as the server sends them, for example
            // "2026-12-16 15:45".
            holder.titleLabel.setText(news.title);
            holder.detailLabel.setText(news.post_date);
        }

        @Override
        public int getItemCount() {
            return mItems != null ? mItems.size() : 0;
        }
    }

    /**
     * A non-static inner class, so its click listener can call the fragment's doAction.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView titleLabel, detailLabel;

        public ViewHolder(View itemView) {
            super(itemView);
            titleLabel = itemView.findViewById(R.id.titleLabel);
            detailLabel = itemView.findViewById(R.id.detailLabel);
            // Set once per holder. Because it reads the position only on click, a recycled holder
            // acts on whatever row it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION while the rows are being refreshed: there is no row to act on.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        doAction(getAdapterPosition());
                    }
                }
            });
        }
    }
}
