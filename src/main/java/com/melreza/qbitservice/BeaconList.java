/*
 * Shows the tracked beacons in a RecyclerView, sharing static state with outside callers. show
 * either starts the activity or, if it is already open, refreshes the list in place.
 * updateBeaconList rebuilds the shared beaconList from BeaconState.getTrackedBeacons, keeping only
 * beacons updated within the last minute, and then tells the adapter to redraw. The inner adapter
 * reads rows straight from that same static list, so any change to the list must be followed by
 * notifyDataSetChanged. isBeaconListOpen is set when the activity is launched or created and
 * cleared in onDestroy.
 */
package com.melreza.qbitservice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melreza.qbitservice.databinding.ActivityBeaconListBinding;
import com.melreza.qbitservice.databinding.BeaconlistRowBinding;

import java.util.ArrayList;
import java.util.List;

public class BeaconList extends AppCompatActivity {
    ActivityBeaconListBinding binding;

    /**
     * Static so that callers with no activity reference can check it; it guards both show and
     * updateBeaconList.
     */
    private static boolean isBeaconListOpen = false;
    private static List<BeaconState> beaconList = new ArrayList<>();
    /**
     * Assigned in onCreate; while it is still null, updateBeaconList does nothing.
     */
    private static BeaconListViewAdapter adapter;


    public static void show(Context context) {
        // When the list is already open, the activity is not relaunched; its data is refreshed
        // instead.
        if (isBeaconListOpen)
        {
            updateBeaconList();
            return;
        }
        Intent intent = new Intent(context, BeaconList.class);
        // NEW_TASK allows starting from a non-activity context such as a service. REORDER_TO_FRONT
        // brings an existing instance forward instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // Set right away, before onCreate runs, so a second show call in between only refreshes
        // and does not launch a duplicate.
        isBeaconListOpen = true;
    }

    public static void updateBeaconList() {
        if (!isBeaconListOpen || adapter == null)
        {
            return;
        }
        beaconList.clear();
        long now = System.currentTimeMillis();
        for(BeaconState beaconState : BeaconState.getTrackedBeacons()) {
            // The long division truncates before rounding. So 59,999 ms gives 59 s and the beacon
            // is kept, while 60,000 ms gives 60 and the beacon is dropped.
            long updateSeconds = Math.round((now - beaconState.lastUpdate) / 1000);
            //Only add beacons that have been updated in the last min
            if (updateSeconds < 60)
                beaconList.add(beaconState);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beacon_list);
        // set here too, for a list that Android recreates
        isBeaconListOpen = true;

        // The first fill takes every tracked beacon, without the one-minute age filter that
        // updateBeaconList applies.
        beaconList.clear();
        beaconList.addAll(BeaconState.getTrackedBeacons());

        final RecyclerView rv = findViewById(R.id.rvBeacons);

        // Kept in the static field so updateBeaconList can notify it from outside the activity.
        adapter = new BeaconListViewAdapter();
        rv.setAdapter(adapter);
        rv.setLayoutManager(new LinearLayoutManager(this));

        Utils.keepScreenOnWhileDebugging(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Utils.keepScreenOnWhileDebugging(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so the next show call launches the activity again instead of only refreshing.
        isBeaconListOpen = false;
    }


    public class BeaconListViewAdapter
            extends RecyclerView.Adapter<BeaconListViewAdapter.ViewHolder> {

        BeaconListViewAdapter() {
        }

        // Inflate the layout once for each row
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //The inflated layout is in the rows, so create a context from the passed container
            View beaconView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.beaconlist_row, parent, false);
            return new ViewHolder(beaconView);
        }

        //Setup the row - assign the values from the beacon object
        ///   to the widgets in the row layout
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            BeaconState beaconObj = beaconList.get(position);
            String range = "OUT OF RANGE";
            // Any range value other than these three constants is shown as OUT OF RANGE.
            if (beaconObj.range == BeaconState.RANGE_CLOSE) range = "CLOSE";
            else if (beaconObj.range == BeaconState.RANGE_MEDIUM) range = "MEDIUM";
            else if (beaconObj.range == BeaconState.RANGE_FAR) range = "FAR";

            long now = System.currentTimeMillis();
            long updateMillis = now - beaconObj.lastUpdate;
            long updateSeconds = Math.round(updateMillis / 1000);
            // RSSI is shown only while the reading is at most 2 whole seconds old. For example,
            // 2,900 ms truncates to 2 s and is still shown, while 3,000 ms shows ???.
            String rssi = updateSeconds > 2 ? "???" : Double.toString(beaconObj.avgRSSI);

            // The row number is the zero-based list position.
            holder.beaconNumView.setText(Integer.toString(position));
            holder.beaconDistanceView.setText(Double.toString(beaconObj.distance));
            holder.beaconIDView.setText(beaconObj.id + "\r\nRange: "  + range + " Age: " + updateSeconds + " s. RSSI:" + rssi);

            // Any nonzero muteUntil tints the icon red. That includes the -1 set by the Forever
            // choice in BeaconProximityWarning, and also a past timestamp until something resets
            // it to 0.
            if (beaconObj.muteUntil != 0L)
                holder.beaconMuteView.setColorFilter(Color.RED);
            else
                holder.beaconMuteView.setColorFilter(Color.WHITE);
        }

        //Return the # of rows to display
        @Override
        public int getItemCount() {
            return beaconList.size();
        }

        BeaconState getItem(int id) {
            return beaconList.get(id);
        }

        public void onItemClick(View view, int position) {
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView beaconNumView;
            TextView beaconIDView;
            TextView beaconDistanceView;
            ImageView beaconMuteView;
            BeaconlistRowBinding binding;

            public ViewHolder(View itemView) {
                //Super the container that will hold the row
                super(itemView);

                //Get handles to the widgets in the container
                beaconNumView = itemView.findViewById(R.id.tvBeaconListItemNum);
                beaconIDView = itemView.findViewById(R.id.tvBeaconListID);
                beaconDistanceView = itemView.findViewById(R.id.tvBeaconListDistance);
                beaconMuteView = itemView.findViewById(R.id.ivBeaconListMute);

            }
        }
    }
}
