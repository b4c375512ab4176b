/*
 * Binds the splashpermissions layout to typed references for its logo image and its permissions
 * text. Either inflate method leads to bind, which checks that both views exist, throws a
 * NullPointerException naming the first one absent, and otherwise builds the binding around the
 * RelativeLayout root.
 */
package com.melreza.qbitservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.melreza.qbitservice.R;

public final class SplashpermissionsBinding implements ViewBinding {

    
    
    public final ImageView fmlogo;
    
    
    public final TextView permissionsText;
    
    private final RelativeLayout rootView;

    private SplashpermissionsBinding(
        @NonNull
        RelativeLayout rootView,
        
        
        ImageView fmlogo,
        
        
        TextView permissionsText
    ) {
        this.rootView = rootView;
        this.fmlogo = fmlogo;
        this.permissionsText = permissionsText;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SplashpermissionsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SplashpermissionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // false is passed so that inflate returns the inflated root itself; attaching, when
        // requested, is done separately below.
        View root = inflater.inflate(R.layout.splashpermissions, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SplashpermissionsBinding bind(@NonNull View rootView) {
        // Stops at the first required view that is missing and reports its name.
        String id;
        missingId: {
            ImageView fmlogo = rootView.findViewById(R.id.fmlogo);
            if (fmlogo == null) {
                id = "fmlogo";
                break missingId;
            }
            // The resource ID is permissions_text, but the error message uses the field name
            // permissionsText, so the text does not match the XML ID.
            TextView permissionsText = rootView.findViewById(R.id.permissions_text);
            if (permissionsText == null) {
                id = "permissionsText";
                break missingId;
            }
            // Throws ClassCastException if the view passed to bind is not a RelativeLayout.
            return new SplashpermissionsBinding((RelativeLayout) rootView, fmlogo, permissionsText);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(id));
    }
}
