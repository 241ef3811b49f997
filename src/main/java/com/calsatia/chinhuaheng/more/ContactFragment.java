/*
 * Shows a contact screen as a RecyclerView whose rows come from the more_menu raw JSON resource,
 * which Gson parses into Model.Node objects. Each node's type picks the row layout. Type 3 rows
 * show a single map view that onCreateView inflates, starts and hands to MoreAdapter, and the map
 * then gets one marker with an info window. A tap on any row reaches doAction with its adapter
 * position, which dials, opens a chat link, posts a BusMessage.OpenUrl on EventBus or starts
 * another activity. The map view must exist from onCreateView before onResume, onPause and
 * onDestroyView touch it.
 */
package com.calsatia.chinhuaheng.more;

import android.Manifest;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.joanzapata.iconify.Iconify;
import com.calsatia.chinhuaheng.R;
import com.calsatia.chinhuaheng.common.BusMessage;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ContactFragment extends Fragment {

    /**
     * Created with the fragment, so its rows survive view recreation, and loadData reads the
     * resource only the first time.
     */
    private MoreAdapter mAdapter        = new MoreAdapter();

    private GoogleMap mMap;
    private Marker    mCHHMarker;
    private MapView   mapView;
    private View      mapContainer;

    /**
     * Text and position for the single marker; the camera is also centered on CHH at zoom 15.
     */
    private static final String   CHH_TITLE   = "ห้างขายทองตัวอย่าง";
    private static final String   CHH_ADDRESS = "1/1 ถ.ตัวอย่าง แขวงตัวอย่าง เขตตัวอย่าง กรุงเทพฯ 10000";
    private static final LatLng   CHH         = new LatLng(13.741122, 100.508938);

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ContactFragment.
     */

    public static ContactFragment newInstance() {
        return new ContactFragment();
    }

    public ContactFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {

        // Only the references are cleared here; the map itself is torn down in onDestroyView,
        // which runs before onDestroy.
        mapView = null;
        mapContainer = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on onCreateView having set mapView, so the map pauses and resumes with the
        // fragment.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Each view creation makes its own map, which is released with that view.
        mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View viewRoot = inflater.inflate(R.layout.fragment_contact, container, false);

        RecyclerView recyclerView = viewRoot.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mAdapter);

        // Inflated without a parent so the adapter can later return this same view as the row for
        // type 3 nodes.
        mapContainer = getActivity().getLayoutInflater().inflate(R.layout.more_map, null);
        mapView = mapContainer.findViewById(R.id.mapView);
        // A MapView draws nothing until its onCreate and onResume have run. Both run here at
        // creation time; the fragment's onPause, onResume and onDestroyView then drive the map.
        mapView.onCreate(null);
        mapView.onResume();
        // A failure here is only logged, and map setup goes on.
        try {
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The callback runs once the map is ready, so mMap and mCHHMarker stay null until then.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;

                mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                    @Override
                    public View getInfoWindow(Marker marker) {
                        return null;
                    }

                    @Override
                    public View getInfoContents(Marker marker) {
                        // When the fragment is detached there is no activity to inflate with, so
                        // null is returned and the map uses its default contents.
                        return (getActivity() != null) ? getActivity().getLayoutInflater().inflate(R.layout.map_label, null) : null;
                    }
                });
                // Failures while moving the camera or adding the marker are logged and not
                // rethrown.
                try {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(CHH, 15));
                    mCHHMarker = mMap.addMarker(new MarkerOptions()
                            .position(CHH)
                            .title(CHH_TITLE)
                            .snippet(CHH_ADDRESS));
                    // The tag is 0 on the only marker this map gets.
                    mCHHMarker.setTag(0);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Fills the rows on the first view creation; on later ones it only notifies the new
        // RecyclerView of the rows it already has.
        mAdapter.loadData();

        return viewRoot;
    }

    /**
     * pos is a row index into the rows read from more_menu, so these cases depend on that file's
     * order, and reordering it changes which action a row fires. A position with no case,
     * including -1 from a detached holder, does nothing.
     */
    public void doAction(int pos) {

        if (pos == 2) {
            // Rows 2 and 4 take their phone number or chat id from the node's cmd field; rows 5 to
            // 7 use fixed URLs and leave opening them to the EventBus subscriber.
            doCall(mAdapter.getNode(pos).cmd);
            return;
        }

        if (pos == 4) {
            doAddLine(mAdapter.getNode(pos).cmd);
            return;
        }

        if (pos == 5) {
            EventBus.getDefault().post(new BusMessage.OpenUrl("https://www.facebook.com/examplegoldshop"));
            return;
        }

        if (pos == 6) {
            EventBus.getDefault().post(new BusMessage.OpenUrl("https://mobile.twitter.com/examplegoldshop"));
            return;
        }

        if (pos == 7) {
            EventBus.getDefault().post(new BusMessage.OpenUrl("http://goldshop.example"));
            return;
        }

        // Rows 12 and 13 open separate screens in this package.
        if (pos == 12) {
            Intent intent = new Intent(getActivity(), DevActivity.class);
            startActivity(intent);
            return;
        }

        if (pos == 13) {
            Intent intent = new Intent(getActivity(), CreditActivity.class);
            startActivity(intent);
            return;
        }
    }

    /**
     * Asks for confirmation before dialing; the cancel button has no listener, so it only
     * dismisses the dialog.
     */
    public void doCall(final String tel) {
        new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle)
                .setTitle(R.string.more_call_title)
                .setMessage(tel)
                .setPositiveButton(R.string.call_btn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + tel));
                        // The permission is checked at click time and never requested, so without
                        // CALL_PHONE the user sees only a toast and no call is placed.
                        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(getActivity(), "Call Permission deny", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        startActivity(intent);
                    }
                }).setNegativeButton(R.string.cancel_btn, null).show();
    }

    /**
     * Confirms the chat id, then opens a profile URL built by appending that id; the system picks
     * an app that handles the link.
     */
    public void doAddLine(final String line) {
        new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle)
                .setTitle(R.string.more_line_title)
                .setMessage(line)
                .setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String url = "http://line.me/ti/p/~" + line;
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }
                }).setNegativeButton(R.string.cancel_btn, null).show();
    }

    /**
     * Owns the menu rows for the list. getItemViewType returns each node's type, so the JSON type
     * value picks both the layout in onCreateViewHolder and the branch in onBindViewHolder.
     */
    public class MoreAdapter extends RecyclerView.Adapter<ViewHolder> {

        List<Model.Node> mRows;

        public MoreAdapter() {
        }

        /**
         * Valid only after loadData has filled mRows; an index outside the list throws
         * IndexOutOfBoundsException.
         */
        public Model.Node getNode(int index) {
            return mRows.get(index);
        }

        /**
         * Reads the whole raw resource as UTF-8 in 1024-char chunks into one string, then Gson
         * maps its menu array onto Model.More. Later calls keep the first list and only refresh
         * the views.
         */
        public void loadData() {
            if (mRows != null) {
                notifyDataSetChanged();
                return;
            }

            mRows = new ArrayList<>();
            InputStream inputStream = getActivity().getResources().openRawResource(R.raw.more_menu);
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

            // View types mirror node types: 0 is the header, 1 a title, 3 the shared map
            // container, and anything else a standard row.
            if (viewType == 0) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_header, parent, false);
            }
            else if (viewType == 1) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_title, parent, false);
            }
            else if (viewType == 3) {
                // Every type 3 holder gets this same mapContainer, which is inflated once per
                // fragment view.
                v = mapContainer;
            }
            else {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_row, parent, false);
            }
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Model.Node node = mRows.get(position);

            // Types 0 and 3 need no binding: the header is static and the map fills itself through
            // getMapAsync.
            if (node.type == 0) {
                // header
            }
            else if (node.type == 1) {
                // title
                holder.titleLabel.setText(node.title);
            }
            else if (node.type == 2) {
                // menu cell

                holder.titleLabel.setText(node.title);
                holder.detailLabel.setText(node.detail);

                // line icon
                if (position == 4) {
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.iconView.setImageResource(R.drawable.social_line);
                }
                // fb icon
                else if (position == 5) {
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.iconView.setImageResource(R.drawable.social_fb);
                }
                // twitter icon
                else if (position == 6) {
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.iconView.setImageResource(R.drawable.social_twitter);
                }
                // web icon
                else if (position == 7) {
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.iconView.setImageResource(R.drawable.social_www);
                }
                // other ...
                else {
                    // Hidden explicitly because a recycled holder may still show an icon from
                    // another row.
                    holder.iconView.setVisibility(View.GONE);
                }

                // accessory: arrow
                if (node.has_more) {
                    holder.accessoryView.setVisibility(View.VISIBLE);
                    holder.accessoryView.setText("{fa-chevron-right}");
                    Iconify.addIcons(holder.accessoryView);
                } else {
                    holder.accessoryView.setVisibility(View.GONE);
                }
            }
            else if (node.type == 3) {
                // Map
            }
            else if (node.type == 4) {
                // menu cell with title, detail

                // No icon
                holder.iconView.setVisibility(View.GONE);

                // app version
                PackageInfo pInfo = null;
                // Type 4 shows the installed app's version, read from PackageManager for this
                // package.
                try {
                    pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                String versionName = pInfo.versionName;
                int versionCode = pInfo.versionCode;

                holder.titleLabel.setText(node.title);
                // For versionName 1.4 and versionCode 12, the detail reads 1.4 (12).
                holder.detailLabel.setText(String.format("%s (%d)", versionName, versionCode));
                holder.accessoryView.setVisibility(View.GONE);
            }
            else {
                // menu cell without detail - other type
                holder.titleLabel.setText(node.title);
                // Clearing the detail stops recycled rows from keeping old text.
                holder.detailLabel.setText("");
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

    /**
     * Looks up all four child views by id, and any id the inflated layout lacks leaves that field
     * null.
     */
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
                    // The position is read at click time rather than at bind time, because holders
                    // are reused for different rows.
                    doAction(getAdapterPosition());
                }
            });
        }
    }
}
