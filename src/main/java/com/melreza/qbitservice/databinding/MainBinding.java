/*
 * Inflates or binds the main layout and exposes its LinearLayout root and thirteen views: two
 * RadioGroups, a toolbar, three buttons and seven TextViews. inflate always inflates detached,
 * optionally adds the root to parent, then passes it to bind. bind resolves the views strictly in
 * field order and stops at the first absent one. A MainBinding is therefore either complete or not
 * created.
 */
package com.melreza.qbitservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.melreza.qbitservice.R;

/**
 * Only bind calls the private constructor, so every public field is set once and never changes
 * afterwards.
 */
public final class MainBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RadioGroup DeviceInfoRadioGroup;

    @NonNull
    public final TextView appVersion;

    @NonNull
    public final Button btnOpenWebPortal;

    @NonNull
    public final Button btnStartGPS;

    @NonNull
    public final Button btnStopGPS;

    @NonNull
    public final TextView deviceInfoCode;

    @NonNull
    public final TextView deviceInfoLabel;

    @NonNull
    public final Toolbar fmToolbar;

    @NonNull
    public final RadioGroup ratingRadioGroup;

    @NonNull
    public final TextView txtActivationCode;

    @NonNull
    public final TextView txtActivationLabel;

    @NonNull
    public final TextView txtStatus;

    @NonNull
    public final TextView txtStatus2;

    private MainBinding(@NonNull LinearLayout rootView, @NonNull RadioGroup DeviceInfoRadioGroup,
            @NonNull TextView appVersion, @NonNull Button btnOpenWebPortal, @NonNull Button btnStartGPS,
            @NonNull Button btnStopGPS, @NonNull TextView deviceInfoCode, @NonNull TextView deviceInfoLabel,
            @NonNull Toolbar fmToolbar, @NonNull RadioGroup ratingRadioGroup, @NonNull TextView txtActivationCode,
            @NonNull TextView txtActivationLabel, @NonNull TextView txtStatus, @NonNull TextView txtStatus2) {
        this.rootView = rootView;
        this.DeviceInfoRadioGroup = DeviceInfoRadioGroup;
        this.appVersion = appVersion;
        this.btnOpenWebPortal = btnOpenWebPortal;
        this.btnStartGPS = btnStartGPS;
        this.btnStopGPS = btnStopGPS;
        this.deviceInfoCode = deviceInfoCode;
        this.deviceInfoLabel = deviceInfoLabel;
        this.fmToolbar = fmToolbar;
        this.ratingRadioGroup = ratingRadioGroup;
        this.txtActivationCode = txtActivationCode;
        this.txtActivationLabel = txtActivationLabel;
        this.txtStatus = txtStatus;
        this.txtStatus2 = txtStatus2;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater never attaches here; parent contributes layout parameters only, and
        // attaching happens below so bind gets the layout's root.
        View root = inflater.inflate(R.layout.main, parent, false);
        // A true attachToParent requires a non-null parent, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MainBinding bind(@NonNull View rootView) {
        // Looks up each required view in order; the first missing one is reported by name.
        int id;
        String missingId;
        missingId: {
            // Each lookup sets id and missingId first, so a break leaves missingId naming the view
            // that failed. If btnStartGPS and txtStatus2 were both absent, the message names
            // btnStartGPS, because the later lookups are skipped.
            id = R.id.DeviceInfoRadioGroup;
            missingId = "DeviceInfoRadioGroup";
            RadioGroup DeviceInfoRadioGroup = rootView.findViewById(id);
            if (DeviceInfoRadioGroup == null) {
                break missingId;
            }

            id = R.id.appVersion;
            missingId = "appVersion";
            TextView appVersion = rootView.findViewById(id);
            if (appVersion == null) {
                break missingId;
            }

            id = R.id.btnOpenWebPortal;
            missingId = "btnOpenWebPortal";
            Button btnOpenWebPortal = rootView.findViewById(id);
            if (btnOpenWebPortal == null) {
                break missingId;
            }

            id = R.id.btnStartGPS;
            missingId = "btnStartGPS";
            Button btnStartGPS = rootView.findViewById(id);
            if (btnStartGPS == null) {
                break missingId;
            }

            id = R.id.btnStopGPS;
            missingId = "btnStopGPS";
            Button btnStopGPS = rootView.findViewById(id);
            if (btnStopGPS == null) {
                break missingId;
            }

            id = R.id.deviceInfoCode;
            missingId = "deviceInfoCode";
            TextView deviceInfoCode = rootView.findViewById(id);
            if (deviceInfoCode == null) {
                break missingId;
            }

            id = R.id.deviceInfoLabel;
            missingId = "deviceInfoLabel";
            TextView deviceInfoLabel = rootView.findViewById(id);
            if (deviceInfoLabel == null) {
                break missingId;
            }

            // The resource ID is fm_toolbar, but the reported name is fmToolbar, the field name,
            // so error text names the Java field.
            id = R.id.fm_toolbar;
            missingId = "fmToolbar";
            Toolbar fmToolbar = rootView.findViewById(id);
            if (fmToolbar == null) {
                break missingId;
            }

            id = R.id.ratingRadioGroup;
            missingId = "ratingRadioGroup";
            RadioGroup ratingRadioGroup = rootView.findViewById(id);
            if (ratingRadioGroup == null) {
                break missingId;
            }

            id = R.id.txtActivationCode;
            missingId = "txtActivationCode";
            TextView txtActivationCode = rootView.findViewById(id);
            if (txtActivationCode == null) {
                break missingId;
            }

            id = R.id.txtActivationLabel;
            missingId = "txtActivationLabel";
            TextView txtActivationLabel = rootView.findViewById(id);
            if (txtActivationLabel == null) {
                break missingId;
            }

            id = R.id.txtStatus;
            missingId = "txtStatus";
            TextView txtStatus = rootView.findViewById(id);
            if (txtStatus == null) {
                break missingId;
            }

            id = R.id.txtStatus2;
            missingId = "txtStatus2";
            TextView txtStatus2 = rootView.findViewById(id);
            if (txtStatus2 == null) {
                break missingId;
            }

            // The cast requires the root of the main layout to be a LinearLayout; another root
            // type throws ClassCastException instead of the missing-view error.
            return new MainBinding((LinearLayout) rootView, DeviceInfoRadioGroup, appVersion, btnOpenWebPortal,
                    btnStartGPS, btnStopGPS, deviceInfoCode, deviceInfoLabel, fmToolbar, ratingRadioGroup,
                    txtActivationCode, txtActivationLabel, txtStatus, txtStatus2);
        }
        // Reached only through a break; for example, a layout without appVersion gives "Missing
        // required view with ID: appVersion".
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
