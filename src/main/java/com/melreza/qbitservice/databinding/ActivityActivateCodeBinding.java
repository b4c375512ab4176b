/*
 * Inflates or binds the activity_activate_code layout and exposes its ConstraintLayout root, the
 * activate button and the activation-code text field. Both inflate overloads end in bind. bind can
 * also be called on a view that is already inflated. An instance is built only after every
 * required view has been found, so all of its fields hold views once it is returned.
 */
package com.melreza.qbitservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.melreza.qbitservice.R;

/**
 * The constructor is private, so bind is the only way to get an instance; no field is reassigned
 * after construction.
 */
public final class ActivityActivateCodeBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button btnActivate;

    @NonNull
    public final EditText txtEnterActivationCode;

    private ActivityActivateCodeBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnActivate,
            @NonNull EditText txtEnterActivationCode) {
        this.rootView = rootView;
        this.btnActivate = btnActivate;
        this.txtEnterActivationCode = txtEnterActivationCode;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityActivateCodeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityActivateCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent while keeping attach false lets the inflater use the parent's layout
        // parameters without attaching. The returned view is then the layout's own root rather
        // than the parent, which is what bind needs.
        View root = inflater.inflate(R.layout.activity_activate_code, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityActivateCodeBinding bind(@NonNull View rootView) {
        // Looks up each required view in order; the first missing one is reported by name.
        int id;
        String missingId;
        missingId: {
            id = R.id.btnActivate;
            missingId = "btnActivate";
            Button btnActivate = rootView.findViewById(id);
            if (btnActivate == null) {
                break missingId;
            }

            id = R.id.txtEnterActivationCode;
            missingId = "txtEnterActivationCode";
            EditText txtEnterActivationCode = rootView.findViewById(id);
            if (txtEnterActivationCode == null) {
                break missingId;
            }

            // The cast requires the layout's root to be a ConstraintLayout; any other root type
            // throws ClassCastException here.
            return new ActivityActivateCodeBinding((ConstraintLayout) rootView, btnActivate, txtEnterActivationCode);
        }
        // Reached only through a break. missingId holds the name set just before the failed
        // lookup. For example, a layout with no activation-code field gives "Missing required view
        // with ID: txtEnterActivationCode".
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
