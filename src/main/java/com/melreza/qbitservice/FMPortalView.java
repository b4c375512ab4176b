/*
 * Activity that shows the web portal in a full-screen WebView. show() starts or brings forward the
 * single view from any context and sets isViewOpen, which onDestroy clears again. onCreate sets up
 * JavaScript, scaling, in-view navigation and native alert dialogs. It then stores a hex form of
 * Config.trid in Config.webID and loads one of two fixed portal addresses, chosen by
 * Config.server. That URL carries the id from Config.getTRID() and an optional device id taken
 * from the launching intent.
 */
package com.melreza.qbitservice;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class FMPortalView extends AppCompatActivity {

    private static String TAG = "FMPortalView";
    private static boolean isViewOpen = false;
    private static Context context;

    public static void show(Context ctx) {
        context = ctx;
        Intent intent = new Intent(context, FMPortalView.class);
        // NEW_TASK allows starting from a non-Activity context; REORDER_TO_FRONT reuses an open
        // portal instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
        isViewOpen = true;
    }

    /**
     * Returns the WebView initial scale in percent that fits contentLength CSS pixels to the
     * screen width, e.g. a width of 1080 px and 600 gives (1080 / 600) * 100 = 180.
     */
    protected int getScale (Double contentLength){
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        display.getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        return Double.valueOf((width / contentLength) * 100).intValue();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webview = new WebView(this);
        setContentView(webview);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Compatibility mode lets the page load some plain-HTTP resources while served over HTTPS.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        webview.setInitialScale(getScale(600d));

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Loads each requested link in this same WebView, so portal navigation stays
                // inside the activity.
                view.loadUrl(request.getUrl().toString());
                return false;
            }
        });

        webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                Log.d(TAG, "onJsAlert url: " + url + "; message: " + message);

                // Shows the page's alert() text in a native dialog whose only button closes it.
                new AlertDialog.Builder(FMPortalView.this)
                        .setMessage(message)
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                // The JavaScript alert is ended at once, without waiting for the dialog; returning
                // true tells the WebView this alert was handled.
                result.cancel();
                return true;
            }

        });

        String trid;
        try {
            // A decimal id becomes lower-case hex, e.g. "255" becomes "ff"; any id that does not
            // parse as a long is kept unchanged.
            trid = Long.toHexString(Long.parseLong(Config.trid));
        } catch (Exception e) {
            trid = Config.trid;
        }
        Config.webID = trid;

        // Picks the portal page matching the configured server, otherwise falls back to the second
        // fixed address.
        String baseUrl = Config.server.equals("https://positioning.customer.example") ? "https://positioning.customer.example/mobile/portal/search.aspx" : "https://forms.vendor.example/mobile/portal/search.aspx";

        String url = baseUrl + "?trid=" + Config.getTRID();

        // adding a deviceID, if appended by a url...
        Intent intent = getIntent();
        intent.getAction();
        Uri data = intent.getData();
        // Only a non-empty "did" query parameter of the launching URI is appended to the portal
        // URL.
        if (data != null) {
            String did = data.getQueryParameter("did");
            if (!TextUtils.isEmpty(did)) {
                url += "&did="+did;
            }
        }

        webview.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isViewOpen = false;
    }

}
