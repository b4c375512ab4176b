/*
 * Inflates or binds the activity_beacon_list layout and exposes its LinearLayout root. It also
 * exposes the heading container, the RecyclerView that lists beacons and four column-heading
 * TextViews. inflate always inflates detached and then optionally attaches to parent before
 * handing the root to bind. bind resolves the six views one at a time in declaration order and
 * builds the object only when all six are present. Otherwise it throws with the name of the first
 * absent view.
 */
package com.melreza.qbitservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.melreza.qbitservice.R;

/**
 * Only bind creates instances, so the six view fields and the root are all set together or not at
 * all.
 */
public final class ActivityBeaconListBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout llBeaconListHeadings;

    @NonNull
    public final RecyclerView rvBeacons;

    @NonNull
    public final TextView tvBeaconListDistanceHeading;

    @NonNull
    public final TextView tvBeaconListIDHeading;

    @NonNull
    public final TextView tvBeaconListItemNumHeading;

    @NonNull
    public final TextView tvBeaconListMuteHeading;

    private ActivityBeaconListBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout llBeaconListHeadings, @NonNull RecyclerView rvBeacons,
            @NonNull TextView tvBeaconListDistanceHeading, @NonNull TextView tvBeaconListIDHeading,
            @NonNull TextView tvBeaconListItemNumHeading, @NonNull TextView tvBeaconListMuteHeading) {
        this.rootView = rootView;
        this.llBeaconListHeadings = llBeaconListHeadings;
        this.rvBeacons = rvBeacons;
        this.tvBeaconListDistanceHeading = tvBeaconListDistanceHeading;
        this.tvBeaconListIDHeading = tvBeaconListIDHeading;
        this.tvBeaconListItemNumHeading = tvBeaconListItemNumHeading;
        this.tvBeaconListMuteHeading = tvBeaconListMuteHeading;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityBeaconListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityBeaconListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToParent is never passed to the inflater. The parent only supplies layout
        // parameters here, and attaching is done below so the layout root, not the parent, reaches
        // bind.
        View root = inflater.inflate(R.layout.activity_beacon_list, parent, false);
        // A true attachToParent with a null parent fails at addView; callers that attach must
        // supply a parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityBeaconListBinding bind(@NonNull View rootView) {
        // Looks up each required view in order; the first missing one is reported by name.
        int id;
        String missingId;
        missingId: {
            // Lookups run in the order of the fields. If both llBeaconListHeadings and rvBeacons
            // are absent, only llBeaconListHeadings is reported, because the first break skips the
            // rest.
            id = R.id.llBeaconListHeadings;
            missingId = "llBeaconListHeadings";
            LinearLayout llBeaconListHeadings = rootView.findViewById(id);
            if (llBeaconListHeadings == null) {
                break missingId;
            }

            id = R.id.rvBeacons;
            missingId = "rvBeacons";
            RecyclerView rvBeacons = rootView.findViewById(id);
            if (rvBeacons == null) {
                break missingId;
            }

            // The resource ID has an underscore (tvBeaconListDistance_Heading), but the reported
            // name is the field name. An error message therefore names the Java field, and the ID
            // must be mapped back by hand; the same holds for the next three headings.
            id = R.id.tvBeaconListDistance_Heading;
            missingId = "tvBeaconListDistanceHeading";
            TextView tvBeaconListDistanceHeading = rootView.findViewById(id);
            if (tvBeaconListDistanceHeading == null) {
                break missingId;
            }

            id = R.id.tvBeaconListID_Heading;
            missingId = "tvBeaconListIDHeading";
            TextView tvBeaconListIDHeading = rootView.findViewById(id);
            if (tvBeaconListIDHeading == null) {
                break missingId;
            }

            id = R.id.tvBeaconListItemNum_Heading;
            missingId = "tvBeaconListItemNumHeading";
            TextView tvBeaconListItemNumHeading = rootView.findViewById(id);
            if (tvBeaconListItemNumHeading == null) {
                break missingId;
            }

            id = R.id.tvBeaconListMute_Heading;
            missingId = "tvBeaconListMuteHeading";
            TextView tvBeaconListMuteHeading = rootView.findViewById(id);
            if (tvBeaconListMuteHeading == null) {
                break missingId;
            }

            // The cast requires a LinearLayout root; a layout whose root is another type throws
            // ClassCastException instead of the missing-view error.
            return new ActivityBeaconListBinding((LinearLayout) rootView, llBeaconListHeadings, rvBeacons,
                    tvBeaconListDistanceHeading, tvBeaconListIDHeading, tvBeaconListItemNumHeading,
                    tvBeaconListMuteHeading);
        }
        // Reached only through a break, with missingId naming the failed lookup, e.g. "Missing
        // required view with ID: rvBeacons".
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
