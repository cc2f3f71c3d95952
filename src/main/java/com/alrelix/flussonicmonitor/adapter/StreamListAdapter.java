/*
 * Fills a list of streams, one row each, with a name, connection, info, restart and DVR buttons,
 * and an optional block of buttons shown for a single expanded row. getView reuses or inflates a
 * row, sets its visibility and DVR icon from the item, and attaches new click listeners tied to
 * that item. Connection and info clicks go straight to the streamListAdapterCallback. The DVR and
 * restart clicks send an authenticated POST built from Config values and report the parsed JSON
 * result through onRestartCalled. A successful DVR call also flips the item's flag and redraws the
 * list.
 */
package com.alrelix.flussonicmonitor.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alrelix.flussonicmonitor.Config;
import com.alrelix.flussonicmonitor.R;
import com.alrelix.flussonicmonitor.objects.Stream;

import java.util.List;

import lt.pririno.request.PostRequest;

import org.json.JSONObject;

public class StreamListAdapter extends ArrayAdapter<Stream> {

    /**
     * Layout id inflated for each new row.
     */
    private int resourceLayout;
    private Context mContext;
    private streamListAdapterCallback adapterCallback;
    /**
     * Position of the row whose button block is visible; -1, the default, means no row is
     * expanded.
     */
    private int currentExpanded = -1;

    public StreamListAdapter(Context context, int resource, List<Stream> streamList) {
        super(context, resource, streamList);
        resourceLayout = resource;
        mContext = context;
    }

    public StreamListAdapter(Context context, int resource, List<Stream> streamList, streamListAdapterCallback adapterCallback) {
        super(context, resource, streamList);
        resourceLayout = resource;
        mContext = context;
        this.adapterCallback = adapterCallback;
    }

    /**
     * Only stores the position, so the change shows when rows are next drawn. For example, after
     * setCurrentExpanded(3) and a redraw, row 3 shows its block and every other row hides it.
     */
    public void setCurrentExpanded(int currentExpanded) {
        this.currentExpanded = currentExpanded;
    }

    /**
     * The following overrides only delegate to ArrayAdapter and add no behaviour.
     */
    public void add(Stream stream) {
        super.add(stream);
    }

    public void addAll(Stream... items) {
        super.addAll(items);
    }

    public void setNotifyOnChange(boolean notifyOnChange) {
        super.setNotifyOnChange(notifyOnChange);
    }

    public int getCount() {
        return super.getCount();
    }

    public Stream getItem(int position) {
        return super.getItem(position);
    }

    public int getPosition(Stream item) {
        return super.getPosition(item);
    }

    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public View getView(final int position, final View convertView, ViewGroup parent) {

        View view = convertView;

        // A recycled row is reused as is; only a fresh row is inflated, here without a parent
        // view.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(resourceLayout, null);
        }
        final Stream item = getItem(position);
        // When the position has no item, the row is returned without being rebound.
        if (item != null) {
            TextView name = view.findViewById(R.id.stream_item_name);
            ImageButton btnStreamCalls = view.findViewById(R.id.stream_item_connections);
            ImageButton btnStreamInfo = view.findViewById(R.id.stream_item_info);
            ImageButton btnStreamRestart = view.findViewById(R.id.stream_item_restart);
            ImageButton btnStreamDvr = view.findViewById(R.id.stream_item_dvr);
            View btnStreamBlock = view.findViewById(R.id.stream_item_block);


            // The second test keeps the default -1 from matching any row.
            btnStreamBlock.setVisibility(position == currentExpanded && currentExpanded >= 0 ? View.VISIBLE : View.GONE);

            // The icon shows the opposite action: an item with DVR on gets the disable icon.
            if (item.isDvrEnabled()) {
                btnStreamDvr.setImageDrawable(mContext.getDrawable(R.drawable.disable_dvr));
            } else {
                btnStreamDvr.setImageDrawable(mContext.getDrawable(R.drawable.enable_dvr));
            }


            // Listeners are replaced on every bind, so a recycled row's buttons act on its current
            // item and not on the item it showed before.
            btnStreamCalls.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapterCallback.onConnectionCalled(item.getName());
                }
            });

            // Final copy so the info listener below can hand the row itself to the callback.
            final View rowView = view;

            btnStreamInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapterCallback.onStreamInfo(item, rowView);
                }
            });

            btnStreamDvr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PostRequest postRequest = new PostRequest(mContext);
                    // The endpoint is chosen from the item's current state. For example, a stream
                    // named "news hd" with DVR off posts to the Config API URI followed by
                    // dvr_enable/news%20hd.
                    postRequest.setAddress(Config.STALKER_PORTAL_API_URI + (!item.isDvrEnabled() ? "dvr_enable" : "dvr_disable") + "/" + Uri.encode(item.getName()));
                    postRequest.useBasicAuth(Config.STALKER_LOGIN, Config.STALKER_PASSWORD);
                    postRequest.setListener(new PostRequest.OnResponseListener() {
                        @Override
                        public void postResponse(String response) {
                            try {
                                JSONObject object = new JSONObject(response);
                                // Any status other than 200 reports the server's own Message as an
                                // error.
                                if (object.getInt("StatusCode") != 200) {
                                    adapterCallback.onRestartCalled(object.getString("Message"), true);
                                } else {
                                    // The message is picked before the flag is flipped, so an item
                                    // that had DVR on reports "DVR disabled".
                                    adapterCallback.onRestartCalled(item.isDvrEnabled() ? "DVR disabled" : "DVR enabled", false);
                                    item.setDvrEnabled(!item.isDvrEnabled());
                                    // This updates the button captured from this row. If the row
                                    // has since been recycled for another item, the redraw below
                                    // gives it back that item's icon.
                                    btnStreamDvr.setImageDrawable(mContext.getDrawable(item.isDvrEnabled() ? R.drawable.disable_dvr : R.drawable.enable_dvr));
                                    notifyDataSetChanged();
                                }
                            } catch (Exception ignored) {
                                adapterCallback.onRestartCalled("Something went wrong", true);
                            }
                        }
                    });
                    postRequest.execute();
                }
            });

            btnStreamRestart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PostRequest postRequest = new PostRequest(mContext);
                    // Same request pattern as the DVR call, but restarting changes no item state
                    // and redraws nothing.
                    postRequest.setAddress(Config.STALKER_PORTAL_API_URI + "stream_restart/" + Uri.encode(item.getName()));
                    postRequest.useBasicAuth(Config.STALKER_LOGIN, Config.STALKER_PASSWORD);
                    postRequest.setListener(new PostRequest.OnResponseListener() {
                        @Override
                        public void postResponse(String response) {
                            try {
                                JSONObject object = new JSONObject(response);
                                if (object.getInt("StatusCode") != 200) {
                                    // Failures on restart are reported as errors, as for DVR.
                                    adapterCallback.onRestartCalled("Something went wrong", true);
                                } else {
                                    adapterCallback.onRestartCalled("Stream restarted", false);
                                }
                            } catch (Exception ignored) {
                                adapterCallback.onRestartCalled("Something went wrong", true);
                            }
                        }
                    });
                    postRequest.execute();
                }
            });
            name.setText(item.getName());
        }
        return view;
    }

    /**
     * Receiver of row actions. onRestartCalled carries the results of both the restart and the DVR
     * requests, with isError set for failures.
     */
    public interface streamListAdapterCallback {
        void onConnectionCalled(String name);

        void onRestartCalled(String message, boolean isError);

        void onStreamInfo(Stream stream, View view);

        void onDeleteCalled();
    }
}
