/*
 * Holds typed references to the views of the requestpermissions layout, so callers need not look
 * them up one by one. A caller either inflates the layout through one of the two inflate methods
 * or passes an already inflated view to bind. Both routes end in bind, which looks up each
 * required view by ID. If a view is missing, bind throws a NullPointerException naming the first
 * one absent; otherwise it hands every reference to the private constructor. All references are
 * final, so a binding stays tied to the one view tree it was built from.
 */
package com.melreza.qbitservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.melreza.qbitservice.R;

/**
 * Meets the ViewBinding contract by having getRoot return the top-level ConstraintLayout that bind
 * received, typed to that class rather than plain View.
 */
public final class RequestpermissionsBinding implements ViewBinding {

    
    
    /**
     * This view is found by its ID, unlike rootView, which is the view passed to bind itself.
     */
    public final ConstraintLayout ConstraintLayout;
    
    
    /**
     * There are nine help buttons and nine switches below, one of each per permission name. The
     * code here only stores them and attaches no listeners.
     */
    public final Button btnBackgroundLocationPermissionsHelp;
    
    
    public final Button btnContactsPermissionHelp;
    
    
    public final Button btnFilesPermissionsHelp;
    
    
    public final Button btnLocationPermissionsHelp;
    
    
    public final Button btnNotificationPermissionsHelp;
    
    
    public final Button btnPhoneCallPermissionsHelp;
    
    
    public final Button btnRecordAudioPermissionsHelp;
    
    
    public final Button btnSettingsPermissionsHelp;
    
    
    public final Button btnUsageDataPermissionsHelp;
    
    
    public final Button button;
    
    
    public final ImageView ivLogo;
    
    
    public final ConstraintLayout permissionControls;
    
    
    /**
     * The switches are held as views only; nothing here reads or sets their checked state, so any
     * matching of switch state to granted permissions is done by whoever holds this binding.
     */
    public final Switch swBackgroundLocationPermissions;
    
    
    public final Switch swContactPermissions;
    
    
    public final Switch swFilesPermissions;
    
    
    public final Switch swLocationPermissions;
    
    
    public final Switch swNotificationPermissions;
    
    
    public final Switch swPhoneCallPermissions;
    
    
    public final Switch swRecordAudioPermissions;
    
    
    public final Switch swSettingsPermissions;
    
    
    public final Switch swUsageDataPermissions;
    
    
    /**
     * The three text views are required like every other field; if any of them is absent, bind
     * throws instead of returning a partial binding.
     */
    public final TextView tvLoading;
    
    
    public final TextView tvNote;
    
    
    public final TextView tvTitle;
    
    /**
     * Kept private and exposed only through getRoot. Its type is ConstraintLayout because bind
     * casts the passed view to that class.
     */
    private final ConstraintLayout rootView;

    /**
     * The constructor is private, so instances come only from bind, which has already checked
     * every view argument for null before calling it.
     */
    private RequestpermissionsBinding(
        @NonNull
        ConstraintLayout rootView,
        
        
        ConstraintLayout ConstraintLayout,
        
        
        Button btnBackgroundLocationPermissionsHelp,
        
        
        Button btnContactsPermissionHelp,
        
        
        Button btnFilesPermissionsHelp,
        
        
        Button btnLocationPermissionsHelp,
        
        
        Button btnNotificationPermissionsHelp,
        
        
        Button btnPhoneCallPermissionsHelp,
        
        
        Button btnRecordAudioPermissionsHelp,
        
        
        Button btnSettingsPermissionsHelp,
        
        
        Button btnUsageDataPermissionsHelp,
        
        
        Button button,
        
        
        ImageView ivLogo,
        
        
        ConstraintLayout permissionControls,
        
        
        Switch swBackgroundLocationPermissions,
        
        
        Switch swContactPermissions,
        
        
        Switch swFilesPermissions,
        
        
        Switch swLocationPermissions,
        
        
        Switch swNotificationPermissions,
        
        
        Switch swPhoneCallPermissions,
        
        
        Switch swRecordAudioPermissions,
        
        
        Switch swSettingsPermissions,
        
        
        Switch swUsageDataPermissions,
        
        
        TextView tvLoading,
        
        
        TextView tvNote,
        
        
        TextView tvTitle
    ) {
        // Plain field assignment in parameter order; no view is touched, so construction cannot
        // fail once bind reaches it.
        this.rootView = rootView;
        this.ConstraintLayout = ConstraintLayout;
        this.btnBackgroundLocationPermissionsHelp = btnBackgroundLocationPermissionsHelp;
        this.btnContactsPermissionHelp = btnContactsPermissionHelp;
        this.btnFilesPermissionsHelp = btnFilesPermissionsHelp;
        this.btnLocationPermissionsHelp = btnLocationPermissionsHelp;
        this.btnNotificationPermissionsHelp = btnNotificationPermissionsHelp;
        this.btnPhoneCallPermissionsHelp = btnPhoneCallPermissionsHelp;
        this.btnRecordAudioPermissionsHelp = btnRecordAudioPermissionsHelp;
        this.btnSettingsPermissionsHelp = btnSettingsPermissionsHelp;
        this.btnUsageDataPermissionsHelp = btnUsageDataPermissionsHelp;
        this.button = button;
        this.ivLogo = ivLogo;
        this.permissionControls = permissionControls;
        this.swBackgroundLocationPermissions = swBackgroundLocationPermissions;
        this.swContactPermissions = swContactPermissions;
        this.swFilesPermissions = swFilesPermissions;
        this.swLocationPermissions = swLocationPermissions;
        this.swNotificationPermissions = swNotificationPermissions;
        this.swPhoneCallPermissions = swPhoneCallPermissions;
        this.swRecordAudioPermissions = swRecordAudioPermissions;
        this.swSettingsPermissions = swSettingsPermissions;
        this.swUsageDataPermissions = swUsageDataPermissions;
        this.tvLoading = tvLoading;
        this.tvNote = tvNote;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // Returns the stored field directly, which is the same object that was passed to bind.
        return rootView;
    }

    @NonNull
    public static RequestpermissionsBinding inflate(@NonNull LayoutInflater inflater) {
        // This form passes no parent, so the layout params of the XML root are not resolved
        // against any parent and nothing is attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RequestpermissionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here, even when attachToParent is true. Passing the parent
        // still lets the inflater build matching layout params, and false makes inflate return the
        // inflated root rather than the parent, which is the view bind needs.
        View root = inflater.inflate(R.layout.requestpermissions, parent, false);
        // A true attachToParent needs a non-null parent, since addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RequestpermissionsBinding bind(@NonNull View rootView) {
        // Stops at the first required view that is missing and reports its name.
        String id;
        // Labeled block: each failed lookup stores the field name in id and breaks past the
        // return, so control reaches the throw only when a view is missing. For example, if both
        // ivLogo and tvTitle are absent, ivLogo is checked first, and the message ends in ivLogo.
        missingId: {
            // findViewById searches rootView and its descendants. The order of the checks decides
            // only which missing ID gets reported, not whether bind succeeds.
            ConstraintLayout ConstraintLayout = rootView.findViewById(R.id.ConstraintLayout);
            if (ConstraintLayout == null) {
                id = "ConstraintLayout";
                break missingId;
            }
            Button btnBackgroundLocationPermissionsHelp = rootView.findViewById(R.id.btnBackgroundLocationPermissionsHelp);
            if (btnBackgroundLocationPermissionsHelp == null) {
                id = "btnBackgroundLocationPermissionsHelp";
                break missingId;
            }
            Button btnContactsPermissionHelp = rootView.findViewById(R.id.btnContactsPermissionHelp);
            if (btnContactsPermissionHelp == null) {
                id = "btnContactsPermissionHelp";
                break missingId;
            }
            Button btnFilesPermissionsHelp = rootView.findViewById(R.id.btnFilesPermissionsHelp);
            if (btnFilesPermissionsHelp == null) {
                id = "btnFilesPermissionsHelp";
                break missingId;
            }
            Button btnLocationPermissionsHelp = rootView.findViewById(R.id.btnLocationPermissionsHelp);
            if (btnLocationPermissionsHelp == null) {
                id = "btnLocationPermissionsHelp";
                break missingId;
            }
            Button btnNotificationPermissionsHelp = rootView.findViewById(R.id.btnNotificationPermissionsHelp);
            if (btnNotificationPermissionsHelp == null) {
                id = "btnNotificationPermissionsHelp";
                break missingId;
            }
            Button btnPhoneCallPermissionsHelp = rootView.findViewById(R.id.btnPhoneCallPermissionsHelp);
            if (btnPhoneCallPermissionsHelp == null) {
                id = "btnPhoneCallPermissionsHelp";
                break missingId;
            }
            Button btnRecordAudioPermissionsHelp = rootView.findViewById(R.id.btnRecordAudioPermissionsHelp);
            if (btnRecordAudioPermissionsHelp == null) {
                id = "btnRecordAudioPermissionsHelp";
                break missingId;
            }
            Button btnSettingsPermissionsHelp = rootView.findViewById(R.id.btnSettingsPermissionsHelp);
            if (btnSettingsPermissionsHelp == null) {
                id = "btnSettingsPermissionsHelp";
                break missingId;
            }
            Button btnUsageDataPermissionsHelp = rootView.findViewById(R.id.btnUsageDataPermissionsHelp);
            if (btnUsageDataPermissionsHelp == null) {
                id = "btnUsageDataPermissionsHelp";
                break missingId;
            }
            Button button = rootView.findViewById(R.id.button);
            if (button == null) {
                id = "button";
                break missingId;
            }
            ImageView ivLogo = rootView.findViewById(R.id.ivLogo);
            if (ivLogo == null) {
                id = "ivLogo";
                break missingId;
            }
            ConstraintLayout permissionControls = rootView.findViewById(R.id.permissionControls);
            if (permissionControls == null) {
                id = "permissionControls";
                break missingId;
            }
            Switch swBackgroundLocationPermissions = rootView.findViewById(R.id.swBackgroundLocationPermissions);
            if (swBackgroundLocationPermissions == null) {
                id = "swBackgroundLocationPermissions";
                break missingId;
            }
            Switch swContactPermissions = rootView.findViewById(R.id.swContactPermissions);
            if (swContactPermissions == null) {
                id = "swContactPermissions";
                break missingId;
            }
            Switch swFilesPermissions = rootView.findViewById(R.id.swFilesPermissions);
            if (swFilesPermissions == null) {
                id = "swFilesPermissions";
                break missingId;
            }
            Switch swLocationPermissions = rootView.findViewById(R.id.swLocationPermissions);
            if (swLocationPermissions == null) {
                id = "swLocationPermissions";
                break missingId;
            }
            Switch swNotificationPermissions = rootView.findViewById(R.id.swNotificationPermissions);
            if (swNotificationPermissions == null) {
                id = "swNotificationPermissions";
                break missingId;
            }
            Switch swPhoneCallPermissions = rootView.findViewById(R.id.swPhoneCallPermissions);
            if (swPhoneCallPermissions == null) {
                id = "swPhoneCallPermissions";
                break missingId;
            }
            Switch swRecordAudioPermissions = rootView.findViewById(R.id.swRecordAudioPermissions);
            if (swRecordAudioPermissions == null) {
                id = "swRecordAudioPermissions";
                break missingId;
            }
            Switch swSettingsPermissions = rootView.findViewById(R.id.swSettingsPermissions);
            if (swSettingsPermissions == null) {
                id = "swSettingsPermissions";
                break missingId;
            }
            Switch swUsageDataPermissions = rootView.findViewById(R.id.swUsageDataPermissions);
            if (swUsageDataPermissions == null) {
                id = "swUsageDataPermissions";
                break missingId;
            }
            TextView tvLoading = rootView.findViewById(R.id.tvLoading);
            if (tvLoading == null) {
                id = "tvLoading";
                break missingId;
            }
            TextView tvNote = rootView.findViewById(R.id.tvNote);
            if (tvNote == null) {
                id = "tvNote";
                break missingId;
            }
            TextView tvTitle = rootView.findViewById(R.id.tvTitle);
            if (tvTitle == null) {
                id = "tvTitle";
                break missingId;
            }
            // The cast requires the view given to bind to be a ConstraintLayout; any other root
            // class throws ClassCastException here, after every lookup has already succeeded.
            return new RequestpermissionsBinding((ConstraintLayout) rootView, ConstraintLayout,
                    btnBackgroundLocationPermissionsHelp, btnContactsPermissionHelp,
                    btnFilesPermissionsHelp, btnLocationPermissionsHelp,
                    btnNotificationPermissionsHelp, btnPhoneCallPermissionsHelp,
                    btnRecordAudioPermissionsHelp, btnSettingsPermissionsHelp,
                    btnUsageDataPermissionsHelp, button, ivLogo, permissionControls,
                    swBackgroundLocationPermissions, swContactPermissions, swFilesPermissions,
                    swLocationPermissions, swNotificationPermissions, swPhoneCallPermissions,
                    swRecordAudioPermissions, swSettingsPermissions, swUsageDataPermissions,
                    tvLoading, tvNote, tvTitle);
        }
        // Reached only through a break. For example, a missing tvNote gives the message "Missing
        // required view with ID: tvNote".
        throw new NullPointerException("Missing required view with ID: ".concat(id));
    }
}
