/*
 * Inflates or binds the popup_proximitywarning layout and exposes its ConstraintLayout root. It
 * also exposes two buttons, mute and OK, an image and two TextViews, title and danger. inflate
 * inflates detached, attaches to parent only when asked, and then calls bind. bind finds the five
 * views in declaration order and builds the object only when all are present.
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
 * The private constructor is reached only from bind, so a returned instance holds all five views.
 */
public final class PopupProximitywarningBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button btnMute;

    @NonNull
    public final Button btnOk;

    @NonNull
    public final TextView proxDanger;

    @NonNull
    public final ImageView proxImage;

    @NonNull
    public final TextView proxTitle;

    private PopupProximitywarningBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnMute,
            @NonNull Button btnOk, @NonNull TextView proxDanger, @NonNull ImageView proxImage,
            @NonNull TextView proxTitle) {
        this.rootView = rootView;
        this.btnMute = btnMute;
        this.btnOk = btnOk;
        this.proxDanger = proxDanger;
        this.proxImage = proxImage;
        this.proxTitle = proxTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PopupProximitywarningBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PopupProximitywarningBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // parent is given only so the inflater can build matching layout parameters; the view is
        // attached below, if at all, so bind works on the popup's own root.
        View root = inflater.inflate(R.layout.popup_proximitywarning, parent, false);
        // attachToParent true with a null parent fails at addView; callers that attach must pass a
        // parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PopupProximitywarningBinding bind(@NonNull View rootView) {
        // Looks up each required view in order; the first missing one is reported by name.
        int id;
        String missingId;
        missingId: {
            // Lookups follow field order. If btnMute and proxImage are both absent, only btnMute
            // is reported, because the first break skips the remaining lookups.
            id = R.id.btnMute;
            missingId = "btnMute";
            Button btnMute = rootView.findViewById(id);
            if (btnMute == null) {
                break missingId;
            }

            id = R.id.btnOk;
            missingId = "btnOk";
            Button btnOk = rootView.findViewById(id);
            if (btnOk == null) {
                break missingId;
            }

            id = R.id.proxDanger;
            missingId = "proxDanger";
            TextView proxDanger = rootView.findViewById(id);
            if (proxDanger == null) {
                break missingId;
            }

            id = R.id.proxImage;
            missingId = "proxImage";
            ImageView proxImage = rootView.findViewById(id);
            if (proxImage == null) {
                break missingId;
            }

            id = R.id.proxTitle;
            missingId = "proxTitle";
            TextView proxTitle = rootView.findViewById(id);
            if (proxTitle == null) {
                break missingId;
            }

            // The cast requires a ConstraintLayout root; another root type throws
            // ClassCastException.
            return new PopupProximitywarningBinding((ConstraintLayout) rootView, btnMute, btnOk, proxDanger, proxImage,
                    proxTitle);
        }
        // Reached only through a break, with missingId naming the failed lookup, e.g. "Missing
        // required view with ID: proxTitle".
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
