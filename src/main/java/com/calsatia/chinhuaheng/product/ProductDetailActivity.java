/*
 * Shows one product's details as a short list: a title row, price rows, a footer row and a final
 * row with the name, SKU and description. onCreate reads the product id from the "id" extra set by
 * ImageSlide and attaches the Adapter, then loadData fetches the detail and stores it in mData.
 * Until that data arrives the adapter reports no rows; every row count and position rule in
 * Adapter is derived from mData.
 */
package com.calsatia.chinhuaheng.product;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsatia.chinhuaheng.R;
import com.calsatia.chinhuaheng.common.Connector;
import com.calsatia.chinhuaheng.common.Model;
import com.calsatia.chinhuaheng.common.ui.LoadingView;

import java.text.DecimalFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductDetailActivity extends AppCompatActivity {

    private Model.ProductDetailData mData;
    private Adapter mAdapter = new Adapter();
    private int mId;
    /**
     * Formats prices with thousands grouping and exactly two decimals, e.g. 1234.5 becomes
     * "1,234.50".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("##,###.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.product_title);
        }
        mId=getIntent().getExtras().getInt("id");

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
        loadData();
    }

    public void loadData(){
        final LoadingView loadingView = LoadingView.loadingViewWith(this);
        loadingView.show();
        // A missing body or a status other than "ok" leaves mData null, so the list stays empty;
        // the loading view is dismissed in every case.
        Connector.getInstance().getService().getProductDetail(mId+"").enqueue(new Callback<Model.ProductDetailResponse>() {
            @Override
            public void onResponse(Call<Model.ProductDetailResponse> call, Response<Model.ProductDetailResponse> response) {
                if (response.body() != null && response.body().status.equals("ok")){
                    mData=response.body().results.data;
                    // mData must be set before this call, since getItemCount reads it to size the
                    // list.
                    mAdapter.notifyDataSetChanged();
                }
                loadingView.dismiss();
            }

            @Override
            public void onFailure(Call<Model.ProductDetailResponse> call, Throwable t) {
                loadingView.dismiss();
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    public class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // View types come from getItemViewType: 0 title, 1 description, 2 footer, 3 price.
            // Only these numbers tie the two methods together, so they must change together.
            if (viewType == 0) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_title, parent, false);
            } else if (viewType == 2) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_footer, parent, false);
            } else if (viewType == 1) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_detail, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_price, parent, false);
            }
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The last row builds an HTML string: the name in bold, then, only when a SKU exists,
            // the SKU line and two blank lines, then the description with each CRLF turned into a
            // line break; Html.fromHtml renders the markup.
            if (position == getItemCount() - 1) {
                String text = "<strong>" + mData.name + "</strong><br/>";
                if (mData.sku != null) {
                    text = text + "SKU: "+mData.sku + "<br/>";
                    text = text + "<br/>";
                    text = text + "<br/>";
                }
                text = text + mData.description.replace("\r\n","<br/>");
                holder.detail.setText(Html.fromHtml(text));
            } else {
                // Price rows are positions 1 to count minus 3; the title and footer rows get
                // nothing bound. When need_call is set, the single middle row shows the
                // product_other text with an empty price.
                if (position > 0 && position < getItemCount() - 2) {
                    if (mData.need_call) {
                        holder.title.setText(R.string.product_other);
                        holder.detail.setText("");
                    } else {
                        // Row 1 shows the first price, so the list index is position minus 1.
                        Model.ProductPrice productPrice = mData.price.get(position - 1);
                        holder.title.setText(productPrice.weight);
                        holder.detail.setText(decimalFormat.format(productPrice.price));
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            int count = 0;
            if (mData != null) {
                count = 2;
                // Title and description rows, plus the footer and either one placeholder row
                // (need_call) or one row per price. For three prices: 2 + 3 + 1 = 6 rows, laid out
                // as title 0, prices 1 to 3, footer 4, description 5.
                count += mData.need_call ? 2 : mData.price.size() + 1;
            }
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else if (position == getItemCount() - 1) {
                return 1;
            } else if (position == getItemCount() - 2) {
                return 2;
            } else {
                return 3;
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView title,detail;
        public ViewHolder(View itemView) {
            super(itemView);
            title=itemView.findViewById(R.id.titleLabel);
            detail=itemView.findViewById(R.id.detailLabel);
        }
    }
}
