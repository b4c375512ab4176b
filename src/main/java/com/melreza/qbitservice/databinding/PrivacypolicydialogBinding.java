/*
 * Inflates or binds the privacypolicydialog layout and exposes its ConstraintLayout root. It also
 * exposes accept and decline buttons, two nested ConstraintLayouts and a WebView. inflate always
 * inflates detached, optionally attaches to parent, and then hands the root to bind. bind looks up
 * the five views in declaration order and builds the binding only when every one is found.
 */
package com.melreza.qbitservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.melreza.qbitservice.R;

/**
 * The private constructor is reached only from bind, so a returned instance has all five views
 * set.
 */
public final class PrivacypolicydialogBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button btnAccept;

    @NonNull
    public final Button btnDecline;

    /**
     * The root and these two fields are all ConstraintLayouts. The root is taken from the
     * argument, while constraintLayout and constraintLayout1 are each found by their own ID and
     * can be missing independently.
     */
    @NonNull
    public final ConstraintLayout constraintLayout;

    @NonNull
    public final ConstraintLayout constraintLayout1;

    @NonNull
    public final WebView privacyPolicyWebView;

    private PrivacypolicydialogBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnAccept,
            @NonNull Button btnDecline, @NonNull ConstraintLayout constraintLayout,
            @NonNull ConstraintLayout constraintLayout1, @NonNull WebView privacyPolicyWebView) {
        this.rootView = rootView;
        this.btnAccept = btnAccept;
        this.btnDecline = btnDecline;
        this.constraintLayout = constraintLayout;
        this.constraintLayout1 = constraintLayout1;
        this.privacyPolicyWebView = privacyPolicyWebView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PrivacypolicydialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PrivacypolicydialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Attach is always false in this call, so the returned view is the dialog's root; parent
        // only shapes the layout parameters.
        View root = inflater.inflate(R.layout.privacypolicydialog, parent, false);
        // A true attachToParent with a null parent fails at addView; callers that attach must
        // supply a parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PrivacypolicydialogBinding bind(@NonNull View rootView) {
        // Looks up each required view in order; the first missing one is reported by name.
        int id;
        String missingId;
        missingId: {
            // Each step sets missingId before its lookup, so a break names the exact view. With
            // btnDecline and privacyPolicyWebView both absent, only btnDecline is reported.
            id = R.id.btnAccept;
            missingId = "btnAccept";
            Button btnAccept = rootView.findViewById(id);
            if (btnAccept == null) {
                break missingId;
            }

            id = R.id.btnDecline;
            missingId = "btnDecline";
            Button btnDecline = rootView.findViewById(id);
            if (btnDecline == null) {
                break missingId;
            }

            id = R.id.constraintLayout;
            missingId = "constraintLayout";
            ConstraintLayout constraintLayout = rootView.findViewById(id);
            if (constraintLayout == null) {
                break missingId;
            }

            id = R.id.constraintLayout1;
            missingId = "constraintLayout1";
            ConstraintLayout constraintLayout1 = rootView.findViewById(id);
            if (constraintLayout1 == null) {
                break missingId;
            }

            id = R.id.privacyPolicyWebView;
            missingId = "privacyPolicyWebView";
            WebView privacyPolicyWebView = rootView.findViewById(id);
            if (privacyPolicyWebView == null) {
                break missingId;
            }

            // The cast requires the dialog's root to be a ConstraintLayout; another type throws
            // ClassCastException.
            return new PrivacypolicydialogBinding((ConstraintLayout) rootView, btnAccept, btnDecline, constraintLayout,
                    constraintLayout1, privacyPolicyWebView);
        }
        // Reached only through a break; for example, a layout without constraintLayout1 gives
        // "Missing required view with ID: constraintLayout1".
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
