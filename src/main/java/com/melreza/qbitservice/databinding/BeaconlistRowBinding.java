/*
 * Inflates or binds the beaconlist_row layout, one row of the beacon list, and exposes its
 * LinearLayout root. It also exposes a mute ImageView and three TextViews for the item number, ID
 * and distance. inflate always inflates detached, attaches to parent only on request, then calls
 * bind. bind resolves the four views in declaration order and constructs the object only after all
 * are found.
 */
package com.melreza.qbitservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.melreza.qbitservice.R;

/**
 * Instances come only from bind, so a returned row binding never has an unset view field.
 */
public final class BeaconlistRowBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView ivBeaconListMute;

    @NonNull
    public final TextView tvBeaconListDistance;

    @NonNull
    public final TextView tvBeaconListID;

    @NonNull
    public final TextView tvBeaconListItemNum;

    private BeaconlistRowBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBeaconListMute,
            @NonNull TextView tvBeaconListDistance, @NonNull TextView tvBeaconListID,
            @NonNull TextView tvBeaconListItemNum) {
        this.rootView = rootView;
        this.ivBeaconListMute = ivBeaconListMute;
        this.tvBeaconListDistance = tvBeaconListDistance;
        this.tvBeaconListID = tvBeaconListID;
        this.tvBeaconListItemNum = tvBeaconListItemNum;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BeaconlistRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BeaconlistRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // parent is passed only for layout parameters; the layout is never attached by the
        // inflater, so bind receives the row's own LinearLayout.
        View root = inflater.inflate(R.layout.beaconlist_row, parent, false);
        // parent must be non-null whenever attachToParent is true, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BeaconlistRowBinding bind(@NonNull View rootView) {
        // Looks up each required view in order; the first missing one is reported by name.
        int id;
        String missingId;
        missingId: {
            // Each step sets missingId before calling findViewById, so a break carries the name of
            // the view that was not found.
            id = R.id.ivBeaconListMute;
            missingId = "ivBeaconListMute";
            ImageView ivBeaconListMute = rootView.findViewById(id);
            if (ivBeaconListMute == null) {
                break missingId;
            }

            id = R.id.tvBeaconListDistance;
            missingId = "tvBeaconListDistance";
            TextView tvBeaconListDistance = rootView.findViewById(id);
            if (tvBeaconListDistance == null) {
                break missingId;
            }

            id = R.id.tvBeaconListID;
            missingId = "tvBeaconListID";
            TextView tvBeaconListID = rootView.findViewById(id);
            if (tvBeaconListID == null) {
                break missingId;
            }

            id = R.id.tvBeaconListItemNum;
            missingId = "tvBeaconListItemNum";
            TextView tvBeaconListItemNum = rootView.findViewById(id);
            if (tvBeaconListItemNum == null) {
                break missingId;
            }

            // The cast requires the row's root to be a LinearLayout; a different root type throws
            // ClassCastException.
            return new BeaconlistRowBinding((LinearLayout) rootView, ivBeaconListMute, tvBeaconListDistance,
                    tvBeaconListID, tvBeaconListItemNum);
        }
        // Reached only through a break. For a row missing both tvBeaconListID and
        // tvBeaconListItemNum, the message names tvBeaconListID, the earlier lookup.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
