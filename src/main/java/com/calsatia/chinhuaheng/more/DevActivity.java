/*
 * Shows a developer info screen: a list built from the dev_menu raw JSON, where a tap is routed by
 * row position either to an email chooser or to a web page opened in a Custom Tab. onCreate fills
 * the adapter and binds a Custom Tabs service for the browser package it names. Once that
 * connects, a session is stored for openBrowser to use. onDestroy unbinds that same connection.
 */
package com.calsatia.chinhuaheng.more;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.joanzapata.iconify.Iconify;
import com.calsatia.chinhuaheng.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class DevActivity extends AppCompatActivity {

    /**
     * Kept so onDestroy can unbind it; the session stays null until the service connects.
     */
    private CustomTabsServiceConnection customTabsConnection;
    private CustomTabsSession           customTabsSession;

    DevAdapter mAdapter = new DevAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev);

        // The title and up arrow are set only when the theme provides a support action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("About Developer");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);

        mAdapter.loadData();

        connectCustomTabsService();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (customTabsConnection != null) {
            unbindService(customTabsConnection);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * pos is an index into the dev_menu rows, so these cases follow that file's order; any other
     * position, such as 0 or -1, does nothing.
     */
    public void doAction(int pos) {

        if (pos == 1) {
            // Builds an email with a fixed recipient, CC and subject. The chooser lets the user
            // pick a mail app, and when nothing can handle it a toast is shown instead.
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setData(Uri.parse("mailto:"));
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"developer@dev.example"});
            i.putExtra(Intent.EXTRA_SUBJECT, "[Contact & Report] Gold Shop Application");
            i.putExtra(Intent.EXTRA_CC, new String[]{"pr@goldshop.example"});
            try {
                startActivity(Intent.createChooser(i, "Send mail..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
            }
        }
        else if (pos == 2) {
            openBrowser("http://dev.example/profile");
        }
        else if (pos == 3) {
            openBrowser("http://dev.example/reference");
        }
    }

    /**
     * Binding is asynchronous: the session is created only in the connected callback, and a
     * disconnect is ignored, so the last session stays in place.
     */
    public void connectCustomTabsService() {
        CustomTabsServiceConnection connection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
                createCustomTabsSession(customTabsClient);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        CustomTabsClient.bindCustomTabsService(this, "com.android.chrome", connection);
        this.customTabsConnection = connection;
    }

    public void createCustomTabsSession(CustomTabsClient client) {
        // Navigation events arrive here but are not acted on; the session exists so that tabs open
        // through the bound service.
        this.customTabsSession = client.newSession(new CustomTabsCallback() {
            @Override
            public void onNavigationEvent(int navigationEvent, Bundle extras) {
            }
        });
    }

    /**
     * If the service has not connected yet, the builder gets a null session and the tab opens
     * without one. Toolbar colors come from the app's primary colors.
     */
    public void openBrowser(String url) {

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(customTabsSession);
        builder.setToolbarColor(getResources().getColor(R.color.colorPrimary))
                .setSecondaryToolbarColor(getResources().getColor(R.color.colorPrimaryDark));

        CustomTabsIntent intent = builder.build();
        Uri uri = Uri.parse(url);
        intent.launchUrl(this, uri);
    }

    /**
     * Uses the same JSON format as the contact menu. The view type equals the node type, with type
     * 1 as a title and every other type as a standard row.
     */
    public class DevAdapter extends RecyclerView.Adapter<ViewHolder> {

        List<Model.Node> mRows;

        public DevAdapter() {
        }

        /**
         * The first call reads the raw resource as UTF-8 in 1024-char chunks and lets Gson map its
         * menu array; later calls only refresh the views.
         */
        public void loadData() {
            if (mRows != null) {
                notifyDataSetChanged();
                return;
            }

            mRows = new ArrayList<>();
            InputStream inputStream = getResources().openRawResource(R.raw.dev_menu);
            Writer writer = new StringWriter();
            char[] buffer = new char[1024];

            try
            {
                Reader reader = new BufferedReader( new InputStreamReader(inputStream, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
                inputStream.close();

            } catch (Exception e) {
            }

            String json = writer.toString();
            Gson gson = new Gson();
            Model.More more = gson.fromJson(json, Model.More.class);
            mRows.addAll(more.menu);
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = null;

            if (viewType == 1) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_title, parent, false);
            }
            else {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_row, parent, false);
            }
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Model.Node node = mRows.get(position);

            // Only types 1 and 2 are bound; a row of any other type keeps whatever its view
            // already shows.
            if (node.type == 1) {
                // title
                holder.titleLabel.setText(node.title);
            }
            else if (node.type == 2) {
                // menu cell

                holder.titleLabel.setText(node.title);
                holder.detailLabel.setText(node.detail);


                // accessory: arrow
                if (node.has_more) {
                    holder.accessoryView.setVisibility(View.VISIBLE);
                    holder.accessoryView.setText("{fa-chevron-right}");
                    Iconify.addIcons(holder.accessoryView);
                } else {
                    holder.accessoryView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            return mRows.get(position).type;
        }

        @Override
        public int getItemCount() {
            return mRows.size();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView titleLabel;
        public TextView detailLabel;
        public TextView accessoryView;

        public ViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iconView);
            titleLabel = itemView.findViewById(R.id.titleLabel);
            detailLabel = itemView.findViewById(R.id.detailLabel);
            accessoryView = itemView.findViewById(R.id.accessoryView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time rather than at bind time, so a reused
                    // holder acts for its current row.
                    doAction(getAdapterPosition());
                }
            });
        }
    }
}
