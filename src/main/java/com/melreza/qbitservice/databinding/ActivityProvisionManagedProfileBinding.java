/*
 * Inflates or binds the activity_provision_managed_profile layout and exposes only its
 * ConstraintLayout root, because the layout has no views with IDs that need lookups. inflate feeds
 * the freshly inflated root to bind, which checks it and wraps it.
 */
package com.melreza.qbitservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.melreza.qbitservice.R;

public final class ActivityProvisionManagedProfileBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    private ActivityProvisionManagedProfileBinding(@NonNull ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityProvisionManagedProfileBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityProvisionManagedProfileBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_provision_managed_profile, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityProvisionManagedProfileBinding bind(@NonNull View rootView) {
        // With no lookups, nothing else would dereference rootView, and casting null succeeds.
        // This explicit check is therefore what makes a null rootView fail here instead of
        // producing a binding with a null root.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The cast requires the root to be a ConstraintLayout; another type throws
        // ClassCastException.
        return new ActivityProvisionManagedProfileBinding((ConstraintLayout) rootView);
    }
}
