/*
 * Builds one scrolling list of product categories and related articles from a single request, and
 * routes taps either to a category grid or to an article page. loadData fetches the category
 * response, and ProductAdapter.setProduct flattens it into Node rows whose type also serves as the
 * view type: 0 for section headers, 1 for categories, 2 for articles. doAction looks up the tapped
 * Node. A category starts BrowseActivity with its title and id, and an article posts an OpenUrl
 * message carrying the article's URL on the default EventBus.
 */
package com.calsatia.chinhuaheng.product;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.joanzapata.iconify.Iconify;
import com.calsatia.chinhuaheng.R;
import com.calsatia.chinhuaheng.common.BusMessage;
import com.calsatia.chinhuaheng.common.Connector;
import com.calsatia.chinhuaheng.common.Model;
import com.calsatia.chinhuaheng.more.Model.Node;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductFragment extends Fragment {

    /**
     * Initialised once per fragment, so each new view from onCreateView reuses the same adapter
     * and rows.
     */
    ProductAdapter mAdapter = new ProductAdapter();

    public static ProductFragment newInstance() {
        return new ProductFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_browse, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mAdapter);
        // The request starts each time the view is created; when it returns, the rows are rebuilt
        // in place.
        loadData();
        return view;
    }

    public void loadData() {
        Connector.getInstance().getService().getCategoryArticle().enqueue(new Callback<Model.CategoryResponse>() {
            @Override
            public void onResponse(Call<Model.CategoryResponse> call, Response<Model.CategoryResponse> response) {
                // Failures and non-"ok" responses are ignored, leaving any rows already shown.
                if (response.body() != null && response.body().status.equals("ok")) {
                    mAdapter.setProduct(response.body().results);
                }
            }

            @Override
            public void onFailure(Call<Model.CategoryResponse> call, Throwable t) {

            }
        });
    }

    public void doAction(int index) {
        Node node = mAdapter.getItem(index);
        // Header rows (type 0) match neither branch, so tapping them does nothing.
        if (node.type == 2) {
            // The page URL is the API base followed by the article path, e.g. id 7 gives API_URL +
            // "api/1.0/article/7".
            String url = Connector.API_URL + "api/1.0/article/" + node.id;
            EventBus.getDefault().post(new BusMessage.OpenUrl(url));
        } else if (node.type == 1) {
            Intent intent = new Intent(getActivity(), BrowseActivity.class);
            intent.putExtra("title", node.title);
            intent.putExtra("id", node.id);
            startActivity(intent);
        }
    }

    public class ProductAdapter extends RecyclerView.Adapter<ViewHolder> {

        /**
         * Null until the first response; getItemCount treats that as an empty list.
         */
        List<Node> mRows;

        public Node getItem(int index) {
            return mRows.get(index);
        }

        /**
         * Rebuilds the rows in display order: a header, one type-1 row per category with its name,
         * id and image, a second header, then one type-2 row per article with a fixed caption. For
         * 2 categories and 1 article that makes 5 rows, with the article at index 4.
         */
        public void setProduct(Model.CategoryResult categoryResult) {
            if (mRows == null) {
                mRows = new ArrayList<>();
            } else {
                mRows.clear();
            }
            Node node = new Node();
            node.type = 0;
            node.title = "หมวดหมู่สินค้า";
            mRows.add(node);
            for (Model.Category category : categoryResult.category) {
                Node row = new Node();
                row.type = 1;
                row.title = category.name;
                row.id = category.id;
                row.image = category.image;
                mRows.add(row);
            }
            node = new Node();
            node.type = 0;
            node.title = "บทความที่เกี่ยวข้อง";
            mRows.add(node);
            for (Model.Article article : categoryResult.article) {
                Node row = new Node();
                row.type = 2;
                row.title = article.title;
                row.detail = "อ่านบทความนี้";
                row.id = article.id;
                mRows.add(row);
            }
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // viewType is the Node's type from getItemViewType, so each type gets its own layout;
            // any type other than 0 or 1 uses the article layout.
            if (viewType == 0) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_title, parent, false);
            } else if (viewType == 1) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_category, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_article, parent, false);
            }
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Node node = mRows.get(position);
            if (node.type == 0) {
                holder.titleLabel.setText(node.title);
            } else if (node.type == 1) {
                holder.titleLabel.setText(node.title);
                holder.accessoryView.setVisibility(View.VISIBLE);
                // Iconify.addIcons replaces the {fa-chevron-right} token in the text with the
                // matching Font Awesome glyph.
                holder.accessoryView.setText("{fa-chevron-right}");
                Iconify.addIcons(holder.accessoryView);
                // Categories without an image hide the icon view; otherwise the path is expanded
                // to a media URL and the logo shows while it loads.
                if (node.image != null) {
                    holder.iconView.setVisibility(View.VISIBLE);
                    String url = Connector.getInstance().generateMediaUrl(node.image);
                    Picasso.with(getActivity()).load(url).placeholder(R.drawable.chh_logo).into(holder.iconView);
                } else {
                    holder.iconView.setVisibility(View.GONE);
                }
            } else {
                holder.titleLabel.setText(node.title);
                holder.detailLabel.setText(node.detail);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return mRows.get(position).type;
        }

        @Override
        public int getItemCount() {
            return mRows != null ? mRows.size() : 0;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView titleLabel, detailLabel, accessoryView;

        public ViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iconView);
            titleLabel = itemView.findViewById(R.id.titleLabel);
            detailLabel = itemView.findViewById(R.id.detailLabel);
            accessoryView = itemView.findViewById(R.id.accessoryView);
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
