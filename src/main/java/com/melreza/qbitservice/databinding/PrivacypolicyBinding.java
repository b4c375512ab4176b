/*
 * Inflates or binds the privacypolicy layout and exposes its LinearLayout root, a toolbar and a
 * WebView. inflate inflates detached, attaches to parent only on request, and then calls bind.
 * bind finds the toolbar first and the WebView second, and builds the object only when both exist.
 */
package com.melreza.qbitservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.melreza.qbitservice.R;

/**
 * Created only through bind, so both view fields are set whenever an instance exists.
 */
public final class PrivacypolicyBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Toolbar privacypolicyToolbar;

    @NonNull
    public final WebView privacypolicyWebview;

    private PrivacypolicyBinding(@NonNull LinearLayout rootView, @NonNull Toolbar privacypolicyToolbar,
            @NonNull WebView privacypolicyWebview) {
        this.rootView = rootView;
        this.privacypolicyToolbar = privacypolicyToolbar;
        this.privacypolicyWebview = privacypolicyWebview;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PrivacypolicyBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PrivacypolicyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // parent only supplies layout parameters; attaching is done separately so bind receives
        // the layout root, not the parent.
        View root = inflater.inflate(R.layout.privacypolicy, parent, false);
        // A true attachToParent needs a non-null parent, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PrivacypolicyBinding bind(@NonNull View rootView) {
        // Looks up each required view in order; the first missing one is reported by name.
        int id;
        String missingId;
        missingId: {
            // The resource ID is privacypolicy_toolbar, but the reported name is
            // privacypolicyToolbar, the field name; the WebView lookup below follows the same
            // mapping.
            id = R.id.privacypolicy_toolbar;
            missingId = "privacypolicyToolbar";
            Toolbar privacypolicyToolbar = rootView.findViewById(id);
            if (privacypolicyToolbar == null) {
                break missingId;
            }

            id = R.id.privacypolicy_webview;
            missingId = "privacypolicyWebview";
            WebView privacypolicyWebview = rootView.findViewById(id);
            if (privacypolicyWebview == null) {
                break missingId;
            }

            // The cast requires a LinearLayout root; another root type throws ClassCastException.
            return new PrivacypolicyBinding((LinearLayout) rootView, privacypolicyToolbar, privacypolicyWebview);
        }
        // Reached only through a break. If both views are absent, the message names
        // privacypolicyToolbar, because that lookup runs first.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
