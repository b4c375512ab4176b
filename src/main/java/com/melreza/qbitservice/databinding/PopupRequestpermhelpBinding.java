/*
 * Inflates or binds the popup_requestpermhelp layout and exposes its ConstraintLayout root, an OK
 * button, an image and two TextViews, title and description. inflate always inflates without
 * attaching, optionally adds the root to parent, then calls bind. bind resolves the four views in
 * order and returns an instance only once all have been found.
 */
package com.melreza.qbitservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.melreza.qbitservice.R;

/**
 * Only bind constructs instances, so the four view fields are never unset on a returned binding.
 */
public final class PopupRequestpermhelpBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button btnOk;

    @NonNull
    public final ImageView ivImage;

    @NonNull
    public final TextView tvDescription;

    @NonNull
    public final TextView tvTitle;

    private PopupRequestpermhelpBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnOk,
            @NonNull ImageView ivImage, @NonNull TextView tvDescription, @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.btnOk = btnOk;
        this.ivImage = ivImage;
        this.tvDescription = tvDescription;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PopupRequestpermhelpBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PopupRequestpermhelpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Attach is always false here, so the inflater returns the popup's root rather than the
        // parent; parent is used only for layout parameters.
        View root = inflater.inflate(R.layout.popup_requestpermhelp, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PopupRequestpermhelpBinding bind(@NonNull View rootView) {
        // Looks up each required view in order; the first missing one is reported by name.
        int id;
        String missingId;
        missingId: {
            // missingId is updated before each findViewById, so after a break it names the view
            // that was absent.
            id = R.id.btnOk;
            missingId = "btnOk";
            Button btnOk = rootView.findViewById(id);
            if (btnOk == null) {
                break missingId;
            }

            id = R.id.ivImage;
            missingId = "ivImage";
            ImageView ivImage = rootView.findViewById(id);
            if (ivImage == null) {
                break missingId;
            }

            id = R.id.tvDescription;
            missingId = "tvDescription";
            TextView tvDescription = rootView.findViewById(id);
            if (tvDescription == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            missingId = "tvTitle";
            TextView tvTitle = rootView.findViewById(id);
            if (tvTitle == null) {
                break missingId;
            }

            // The cast requires the root to be a ConstraintLayout; another type throws
            // ClassCastException here.
            return new PopupRequestpermhelpBinding((ConstraintLayout) rootView, btnOk, ivImage, tvDescription,
                    tvTitle);
        }
        // Reached only through a break. A layout missing ivImage and tvTitle reports ivImage,
        // since lookups stop at the first miss.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
