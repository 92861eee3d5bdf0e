package lib.app.core.ui.screens.market;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jrummyapps.rominstaller.R;

/** Shows a package's Google Play details page (layout activity_market_details). */
public class MarketDetailsController {

    private static final String detailsUrl = "https://play.google.com/store/apps/details?id=";

    private final Activity activity;
    private WebView webView;

    public MarketDetailsController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Call this after the activity's layout is set, because it looks views up by id. A null name
     * shows am_market_no_package and loads nothing, but webView is still set, so pause and resume
     * reach it.
     */
    public void load(String packageName) {
        TextView title = (TextView) activity.findViewById(R.id.market_package);
        webView = (WebView) activity.findViewById(R.id.market_web);
        if (packageName == null) {
            title.setText(R.string.am_market_no_package);
            return;
        }
        title.setText(packageName);
        activity.setTitle(packageName);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // links into the store app (market://) go to it
                if (!url.startsWith("market://")) return false;
                activity.startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)));
                return true;
            }
        });
        // The package name is appended to the query as it is, without encoding.
        webView.loadUrl(detailsUrl + packageName);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void pause() {
        // webView is null until load has run.
        if (webView != null) webView.onPause();
    }

    public void resume() {
        if (webView != null) webView.onResume();
    }
}
