/*
 * Shows a six-page swipeable tutorial in a JazzyViewPager with a tablet transition, plus a circle
 * page indicator and a close button that finishes the activity. A footer line shows the app title
 * in bold and the version name in italics. When launched with the extra "start_app_manager" set to
 * true, it opens AppManagerActivity from onDestroy, so leaving the tutorial leads on to the app
 * manager.
 */
package com.valdaza.apps.app.manager.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.views.ViewUtils;
import com.safedk.android.utils.Logger;
import com.viewpagerindicator.CirclePageIndicator;

import app.ui.font.FontHelper;
import lib.app.core.ui.screens.tutorial.TutorialPageFragment;

public class Tutorial extends AppCompatActivity {
    private boolean startAppManager;
    private CirclePageIndicator pageIndicator;
    private ImageView closeButton;
    private TutorialPagerAdapter pagerAdapter;
    private JazzyViewPager viewPager;

    // Logs the call and starts the activity unless the intent is null.
    public static void safeStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        // Colours the root content view behind the inflated layout.
        findViewById(android.R.id.content).setBackgroundColor(0xff1d1d1d);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // With no extras, or with the key absent, startAppManager stays false.
            startAppManager = extras.getBoolean("start_app_manager", false);
        }

        viewPager = (JazzyViewPager) findViewById(R.id.view_pager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.page_indicator);
        closeButton = (ImageView) findViewById(R.id.close_button);

        // The page count is fixed at six; TutorialPageFragment.newInstance builds each page from
        // its position.
        pagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager(), 6);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
        viewPager.setPageMargin(ViewUtils.toPixelSize(getBaseContext(), 10));
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setCurrentItem(0);
        // Keeps two pages on each side of the current one alive, so neighbouring pages stay built
        // during the tablet transition.
        viewPager.setOffscreenPageLimit(2);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView versionTextView = (TextView) findViewById(R.id.version_text);
        StringBuilder builder = new StringBuilder();
        builder.append("<b>" + getString(R.string.am_app_title) + "</b>");
        builder.append(" ");
        // If the package lookup fails, the footer shows only the bold title and the trailing
        // space. Html.fromHtml renders the b and i tags as styled text.
        try {
            builder.append("<i>version "
                    + getPackageManager().getPackageInfo(getPackageName(), 0).versionName
                    + "</i>");
        } catch (PackageManager.NameNotFoundException e) {
            // Do nothing.
        }
        versionTextView.setText(Html.fromHtml(builder.toString()));
        versionTextView.setTypeface(FontHelper.getRobotoLight(getAssets()));
        versionTextView.setTextColor(0xff848484);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The launch happens in onDestroy, so it follows any way the tutorial ends, whether by the
        // close button or by Back.
        if (startAppManager) {
            Intent intent = new Intent(this, AppManagerActivity.class);
            safeStartActivity(this, intent);
        }
    }

    protected class TutorialPagerAdapter extends FragmentPagerAdapter {
        private int count;

        /**
         * count is whatever the caller passes; onCreate passes six.
         */
        public TutorialPagerAdapter(FragmentManager fm, int count) {
            super(fm);

            this.count = count;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Fragment getItem(int pos) {
            // FragmentPagerAdapter calls getItem only when no fragment for pos exists yet. The
            // callback registers each created page view with the pager at its position, so the
            // transition effect can find that view.
            Fragment fragment = TutorialPageFragment.newInstance(new TutorialPageFragment.PageCallback() {
                @Override
                public void onPageCreated(View view, int pos) {
                    viewPager.setObjectForPosition(view, pos);
                }
            }, pos);

            return fragment;
        }
    }
}
