/*
 * Shows batch app operations on two panes: a sliding menu of nine option groups, and a list of the
 * operations in the chosen group, each with its current app count. The menu rows and the list are
 * linked through two parallel static tables. The label id in optionResources picks the group at
 * the same index in optionValues, and that label id is saved so the same group returns on the next
 * launch. Choosing an operation checks premium status, collects the matching apps, hands them to
 * BatchListActivity and then finishes this activity. onCreate must read the saved selection before
 * building the menu, because the menu highlights it.
 */
package com.valdaza.apps.app.manager.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.app.manager.types.AppInfo;
import com.valdaza.apps.views.BaseListView;
import com.valdaza.apps.views.ViewUtils;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import lib.common.core.apps.manager.lists.BatchOptions;
import lib.common.core.apps.manager.premium.PremiumChecks;
import lib.common.core.apps.manager.support.Analytics;
import lib.apps.common.billing.purchases.PurchaseHandler;
import lib.common.core.utils.fonts.TypefaceLoader;

import java.util.ArrayList;
import java.util.List;

public class BatchActivity extends SlidingFragmentActivity {

    /**
     * These are static so the nested OptionsView adapter can read them. Every onCreate reloads all
     * three from assets, so they hold whatever the most recent instance loaded.
     */
    private static Typeface labelTypeface;
    private static Typeface countTypeface;
    private static Typeface titleTypeface;

    // Each menu entry: label string and icon drawable
    private static final int[][] optionResources = {
            {R.string.batch_option_first, R.drawable.ic_batch_option_first},
            {R.string.batch_option_second, R.drawable.ic_batch_option_second},
            {R.string.batch_option_third, R.drawable.ic_batch_option_third},
            {R.string.batch_option_fourth, R.drawable.ic_batch_option_fourth},
            {R.string.batch_option_fifth, R.drawable.ic_batch_option_fifth},
            {R.string.batch_option_sixth, R.drawable.ic_batch_option_sixth},
            {R.string.batch_option_seventh, R.drawable.ic_batch_option_seventh},
            {R.string.batch_option_eighth, R.drawable.ic_batch_option_eighth},
            {R.string.batch_option_ninth, R.drawable.ic_batch_option_ninth},
    };

    /**
     * Parallel to optionResources: menu row i shows optionResources[i] and, when picked, loads
     * optionValues[i], so both tables must keep the same length and order.
     */
    private static final int[][] optionValues = {
            BatchOptions.Groups.GROUP_1,
            BatchOptions.Groups.GROUP_2,
            BatchOptions.Groups.GROUP_3,
            BatchOptions.Groups.GROUP_4,
            BatchOptions.Groups.GROUP_5,
            BatchOptions.Groups.GROUP_6,
            BatchOptions.Groups.GROUP_7,
            BatchOptions.Groups.GROUP_8,
            BatchOptions.Groups.GROUP_9
    };

    /**
     * Runs the delayed first toggle posted in onCreate.
     */
    private static final Handler handler = new Handler();

    private PurchaseHandler prefs;
    private OptionsView optionsView;
    /**
     * Holds one slot per menu row, filled by createBehindView; each row's click handler walks the
     * whole array to clear the highlight on the other rows.
     */
    private View[] optionViews = new View[optionResources.length];

    /**
     * Holds a label string id from optionResources, not an index. This is the value saved under
     * "last_selected_batch_option".
     */
    private int selectedOption;

    /**
     * Passes each touch to DetectTouchUtils before normal dispatch; the return value still comes
     * from the framework.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        DetectTouchUtils.activityOnTouch("com.jeremyfeinstein.slidingmenu", ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new PurchaseHandler(this);
        // Defaults to the first row's label id when nothing has been saved.
        selectedOption = prefs.getInt("last_selected_batch_option", optionResources[0][0]);
        // Loaded before setupSlidingMenu because createBehindView applies labelTypeface to each
        // row as it builds it.
        labelTypeface = TypefaceLoader.loadLabelTypeface(getAssets());
        titleTypeface = TypefaceLoader.loadTitleTypeface(getAssets());
        countTypeface = TypefaceLoader.loadCountTypeface(getAssets());

        setContentView(R.layout.batch_content);
        // Must run after selectedOption is read, since createBehindView uses it to highlight the
        // saved row. optionsView is still null at this point, which the row click handler checks
        // for.
        setupSlidingMenu();

        // Hidden until the sliding menu has been toggled
        final ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content).getRootView();
        rootView.setVisibility(View.INVISIBLE);

        // Maps the saved label id back to its group by scanning for the matching index. If no
        // label matches, the first group is kept; for example, a saved id equal to
        // optionResources[3][0] loads GROUP_4.
        int[] opts = BatchOptions.Groups.GROUP_1;
        for (int i = 0; i < optionResources.length; i++) {
            if (selectedOption == optionResources[i][0]) {
                opts = optionValues[i];
                break;
            }
        }

        // Built after the menu, so the saved group already fills the list on first display.
        optionsView = new OptionsView(this);
        optionsView.setOptions(opts);

        Analytics.trackEvent(this, "premium_app_batch_operations");

        // After 100 ms the menu is toggled, and only then is the root made visible, so the first
        // visible frame already shows the toggled state.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                toggle();
                rootView.setVisibility(View.VISIBLE);
            }
        }, 100);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home/up, the hardware menu key and a menu-row click all call toggle().
        if (item.getItemId() == android.R.id.home) {
            toggle();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Installs the view from createBehindView as a left-side menu that full-screen swipes can
     * slide, with its shadow and offset taken from resources.
     */
    private void setupSlidingMenu() {
        SlidingMenu sm = getSlidingMenu();
        ActionBar actionBar = getSupportActionBar();
        setBehindContentView(createBehindView());
        setSlidingActionBarEnabled(true);
        sm.setMode(SlidingMenu.LEFT);
        sm.setSecondaryShadowDrawable(R.drawable.shadow_right);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.behind_offset);
        sm.setBehindScrollScale(0.25f);
        // Shows the up arrow, which onOptionsItemSelected turns into a menu toggle.
        actionBar.setDisplayHomeAsUpEnabled(true);
        setSlidingActionBarEnabled(false);
    }

    /**
     * Builds the menu as a scroll view of inflated rows, each followed by a divider, so nine
     * options give eighteen children in itemsLayout. Each row's click handler captures that row's
     * own label id, icon and group.
     */
    private View createBehindView() {
        // Computed once and shared by every divider.
        final int dividerHeight = ViewUtils.dpToPx(getBaseContext(), 1.0f);

        LinearLayout root = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(params);
        root.setBackgroundResource(R.drawable.batch_menu_background);

        final ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setBackgroundColor(0xff1c1c1c);

        final LinearLayout itemsLayout = new LinearLayout(this);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        itemsLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        root.addView(scrollView);
        scrollView.addView(itemsLayout);

        for (int i = 0; i < optionResources.length; i++) {
            final View item = View.inflate(this, R.layout.batch_menu_item, null);
            final ImageView icon = (ImageView) item.findViewById(R.id.batch_menu_icon);
            final TextView labelView = (TextView) item.findViewById(R.id.batch_menu_title);
            final int labelId = optionResources[i][0];
            final int iconId = optionResources[i][1];
            final int[] values = optionValues[i];
            // The loop fills every slot before any row can be clicked, so the clearing loop in the
            // click handler never meets a null entry.
            optionViews[i] = item;

            item.setClickable(true);
            item.setBackgroundResource(R.drawable.selectable_background);
            icon.setImageResource(iconId);
            labelView.setText(labelId);
            labelView.setTypeface(labelTypeface);

            View divider = new View(this);
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, dividerHeight);
            divider.setBackgroundColor(0xff171616);
            divider.setLayoutParams(dividerParams);
            itemsLayout.addView(item);
            itemsLayout.addView(divider);

            // Restores the highlight for the saved choice, using the selected state plus the same
            // blue icon tint that a click applies.
            if (labelId == selectedOption) {
                item.setSelected(true);
                icon.setColorFilter(0xff0099cc);
            }

            // A click highlights this row, resets the other rows to a white tint, shows this row's
            // group in the list, closes the menu with toggle() and saves the label id for the next
            // launch.
            item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    item.setSelected(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                        icon.setColorFilter(0xff0099cc);
                    for (View view : optionViews)
                        if (view != item) {
                            view.setSelected(false);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                                ((ImageView) view.findViewById(R.id.batch_menu_icon))
                                        .setColorFilter(0xffffffff);
                        }
                    // optionsView is assigned in onCreate only after the menu is built, hence the
                    // null check.
                    if (optionsView != null) {
                        optionsView.setOptions(values);
                    }
                    toggle();
                    prefs.putInt("last_selected_batch_option", labelId);
                }
            });
        }

        return root;
    }

    /**
     * The hardware menu key opens and closes the sliding menu; the key is consumed, so the
     * framework's default handling does not run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggle();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Lists the operations of one group. Each value is used three ways: as the type id given to
     * the app provider, as the string resource shown as the row title, and as the "stringId" extra
     * passed on.
     */
    static class OptionsView extends BaseListView implements AdapterView.OnItemClickListener {

        private BatchOptions.AppProvider appProvider = new BatchOptions.AppProvider(activity);

        private List<Integer> options = new ArrayList<Integer>();
        private OptionsAdapter adapter = new OptionsAdapter();

        public OptionsView(Activity context) {
            super(context);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        }

        /**
         * Replaces the list contents rather than appending, then refreshes the list so each count
         * is fetched again for the new group.
         */
        public void setOptions(int... options) {
            this.options.clear();
            for (int option : options)
                this.options.add(option);
            adapter.notifyDataSetChanged();
        }

        /**
         * Rejects a tap in two stages. A user without premium gets the premium dialog. A premium
         * user who picks either of the two premium types must also have them unlocked; otherwise a
         * toast appears and nothing starts.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int typeId = options.get(position);

            if (!PremiumChecks.isPremium(activity)) {
                Analytics.showPremiumDialog(activity);
                return;
            } else if (typeId == BatchOptions.Types.PREMIUM_TYPE_1 || typeId == BatchOptions.Types.PREMIUM_TYPE_2) {
                if (!PremiumChecks.isUnlocked()) {
                    Toast.makeText(activity, R.string.batch_option_locked, Toast.LENGTH_LONG).show();
                    return;
                }
            }

            // An empty result ends the tap silently, with no change of screen.
            List<AppInfo> apps = appProvider.getApps(typeId);

            if (apps.isEmpty())
                return;

            // Copied into an ArrayList because putParcelableArrayListExtra accepts only that type.
            ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
            appList.addAll(apps);

            Intent it = new Intent(activity, BatchListActivity.class);
            it.putParcelableArrayListExtra("applist", appList);
            it.putExtra("stringId", typeId);
            startActivity(it);
            // This activity is finished after the launch, so leaving BatchListActivity does not
            // return here.
            getActivity().finish();
        }

        class OptionsAdapter extends BaseAdapter {

            private LayoutInflater inflater;

            public OptionsAdapter() {
                inflater = LayoutInflater.from(activity);
            }

            @Override
            public int getCount() {
                return options.size();
            }

            @Override
            public Object getItem(int position) {
                return options.get(position);
            }

            /**
             * An Integer's hashCode is its own value, so each row's id equals its option value.
             */
            @Override
            public long getItemId(int position) {
                return options.get(position).hashCode();
            }

            /**
             * A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only on
             * first inflation. The app count is fetched from the provider on every bind, so
             * scrolling queries it again.
             */
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                ViewHolder holder;

                if (view == null) {
                    holder = new ViewHolder();
                    view = inflater.inflate(R.layout.batch_option_item, null);
                    holder.titleView = (TextView) view.findViewById(R.id.option_title);
                    holder.countView = (TextView) view.findViewById(R.id.option_count);
                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }

                int stringId = (Integer) getItem(position);
                holder.titleView.setText(stringId);
                holder.titleView.setTypeface(titleTypeface);
                holder.countView.setTypeface(countTypeface);
                List<AppInfo> apps = appProvider.getApps(stringId);
                holder.countView.setText(Integer.toString(apps.size()));

                return view;
            }

            class ViewHolder {
                private TextView titleView;
                private TextView countView;
            }

        }

    }
}
