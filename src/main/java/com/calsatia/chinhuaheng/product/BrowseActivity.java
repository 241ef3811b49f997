/*
 * Shows the products of one category as a two-column grid of cards and opens a swipeable image
 * viewer when a card is tapped. onCreate wires the grid, adapter and spacing decoration, then
 * calls loadData, which fetches the list asynchronously and hands it to BrowseAdapter. The adapter
 * owns the product list. selectProduct serialises that whole list to JSON and passes it with the
 * tapped index to ImageSlide, so the viewer needs no second request.
 */
package com.calsatia.chinhuaheng.product;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.calsatia.chinhuaheng.R;
import com.calsatia.chinhuaheng.common.Connector;
import com.calsatia.chinhuaheng.common.Model;
import com.calsatia.chinhuaheng.common.ui.LoadingView;
import com.calsatia.chinhuaheng.common.ui.SquareImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BrowseActivity extends AppCompatActivity {

    private GoogleApiClient client;
    int mId;
    /**
     * Created with the activity, so it exists when the grid is wired and when the network callback
     * fills it; it reports zero items until setProduct runs.
     */
    BrowseAdapter mAdapter = new BrowseAdapter();
    GridLayoutManager mLayout;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse);
        if (getSupportActionBar() != null) {
            // ProductFragment.doAction supplies the "title" and "id" extras; the id later selects
            // which category loadData requests.
            String title = getIntent().getExtras().getString("title");
            mId = getIntent().getExtras().getInt("id");
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mLayout = new GridLayoutManager(this, 2);
        // Every position takes one of the two spans, so each card fills exactly one column and
        // none spans the full width.
        mLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(mLayout);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration());
        recyclerView.setAdapter(mAdapter);
        // Called last so the adapter is already attached when the response arrives and
        // notifyDataSetChanged has a list to refresh.
        loadData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void loadData() {
        final LoadingView loadingView = LoadingView.loadingViewWith(this);
        loadingView.show();
        // The id is sent as a string, e.g. 12 becomes "12". The loading view is dismissed in both
        // callbacks, on success only after the list is replaced; a missing body or a status other
        // than "ok" leaves the current list unchanged.
        Connector.getInstance().getService().getProductListByCategory(mId + "").enqueue(new Callback<Model.ProductListResponse>() {
            @Override
            public void onResponse(Call<Model.ProductListResponse> call, Response<Model.ProductListResponse> response) {
                if (response.body() != null && response.body().status.equals("ok")) {
                    mAdapter.setProduct(response.body().results.products);
                }
                loadingView.dismiss();
            }

            @Override
            public void onFailure(Call<Model.ProductListResponse> call, Throwable t) {
                loadingView.dismiss();
            }
        });
    }

    public void selectProduct(int index) {
        // The full list, not just the tapped product, is sent so ImageSlide can page through every
        // product, starting at index.
        String json = mAdapter.getAllData();
        Intent intent = new Intent(this, ImageSlide.class);
        intent.putExtra("json", json);
        intent.putExtra("index", index);
        startActivity(intent);
    }

    public class BrowseAdapter extends RecyclerView.Adapter<ViewHolder> {

        /**
         * Null until the first setProduct; after that the same list instance is cleared and
         * refilled on each load.
         */
        List<Model.ProductListProduct> productList;

        /**
         * Wraps the current list in a ProductListResult so the JSON has the shape ImageSlide
         * parses back with Gson.
         */
        public String getAllData() {
            Gson gson = new Gson();
            Model.ProductListResult data = new Model.ProductListResult();
            data.products = productList;
            return gson.toJson(data);
        }

        public void setProduct(List<Model.ProductListProduct> productList) {
            if (this.productList == null) {
                this.productList = new ArrayList<>();
            } else {
                this.productList.clear();
            }
            this.productList.addAll(productList);
            notifyDataSetChanged();
        }
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.browse_grid, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Model.ProductListProduct data = productList.get(position);
            holder.textLabel.setText(data.name);
            holder.codeLabel.setText("SKU: " + data.sku);
            // The thumbnail path is expanded to a full media URL; Picasso shows the default image
            // until the download completes.
            String url = Connector.getInstance().generateMediaUrl(data.thumbnail);
            Picasso.with(BrowseActivity.this).load(url).placeholder(getDrawable(R.drawable.default_image)).into(holder.imageView);
        }

        @Override
        public int getItemCount() {
            return productList != null ? productList.size() : 0;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textLabel, codeLabel;
        public SquareImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            textLabel = itemView.findViewById(R.id.textLabel);
            codeLabel = itemView.findViewById(R.id.codeLabel);
            imageView = itemView.findViewById(R.id.imageView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectProduct(getAdapterPosition());
                }
            });
        }
    }

    /**
     * With P as padding_small, the left column gets P outside and P/2 inside, the right column P/2
     * inside and P outside, so the gap between cards (P/2 + P/2) matches the screen edges. For P =
     * 16 px: left card 16/8, right card 8/16. Even positions are the left column because each item
     * takes one of two spans. Only the first row (positions 0 and 1) gets a top margin and every
     * card gets P below, so rows are also P apart.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int column = position % 2;
            if (column == 0) {
                outRect.left = getResources().getDimensionPixelSize(R.dimen.padding_small);
                outRect.right = getResources().getDimensionPixelSize(R.dimen.padding_small) / 2;
            } else {
                outRect.left = getResources().getDimensionPixelSize(R.dimen.padding_small) / 2;
                outRect.right = getResources().getDimensionPixelSize(R.dimen.padding_small);
            }
            if (position < 2) {
                outRect.top = getResources().getDimensionPixelSize(R.dimen.padding_small);
            } else {
                outRect.top = 0;
            }
            outRect.bottom = getResources().getDimensionPixelSize(R.dimen.padding_small);
        }
    }
}
