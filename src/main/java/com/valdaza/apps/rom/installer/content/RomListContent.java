/*
 * Shows the ROM builds listed for this device's build product, grouped under upper-cased type
 * headers, with an optional section of sponsored websites at the end. loadManifests reuses the
 * static index if one is already loaded. Otherwise it starts two threads: one creeps a fake
 * progress bar forward, and the other fetches the index, builds the flat items list, finishes the
 * bar and shrinks its border. Both paths post updateListRunnable to the main thread, which puts a
 * fresh adapter over items and fades out the loading views. The static manifests and
 * scrollPosition are shared by every instance, so reopening skips the network and can return to
 * the same row. Taps go to a details screen or a sponsored-site dialog, and refreshSettings either
 * reloads or rebuilds when the saved preferences change.
 */
package com.valdaza.apps.rom.installer.content;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.dialog.AlertDialog.Builder;
import app.dialog.AlertDialog.ListItem;
import app.ui.font.FontHelper;

import com.valdaza.apps.rom.installer.activities.RomDetailsActivity;
import com.valdaza.apps.rom.installer.upgrade.PlanView;
import com.valdaza.apps.rom.installer.fragments.RomInfoFragment;
import com.valdaza.apps.rom.installer.manifests.types.RomInfoList;
import com.valdaza.apps.rom.installer.manifests.types.RomManifestInfo;
import com.valdaza.apps.rom.installer.manifests.types.SiteInfo;
import com.valdaza.apps.rom.installer.source.parser.RomManifestLoader;
import com.valdaza.apps.rom.installer.state.BannerState;
import com.valdaza.apps.rom.installer.util.RecoverySettings;
import com.valdaza.apps.util.download.ExampleHosts;
import com.valdaza.apps.util.download.PageFetcher;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.valdaza.apps.views.SquareProgressBar;
import com.jrummyapps.rominstaller.R;
import com.safedk.android.utils.Logger;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own item click listener, so each tap is routed by the tapped object's type to
 * openDetails or showSponsoredDialog.
 */
public class RomListContent extends ContentPanel implements AdapterView.OnItemClickListener {
  private RecoverySettings prefs;

  private View networkBanner;
  private ShimmerTextView statusText;
  private SquareProgressBar progressBar;
  private ListView listView;
  private RomListAdapter adapter;
  /**
   * Set by the loader thread once items are built. The fake progress thread polls it to stop
   * early, and refreshSettings only rebuilds once it is true.
   */
  private boolean loadingDone;
  /**
   * Last progress value handed to setProgressValue; the loader resumes counting from here so the
   * bar does not jump back.
   */
  private int progress;

  /**
   * Flat display list mixing String headers, RomManifestInfo rows and SiteInfo rows in order; the
   * adapter reads it directly, so any change needs notifyDataSetChanged.
   */
  private List<Object> items = new ArrayList<>();

  private String manifestUrl;
  /**
   * -1 keeps the index order; any other value is passed to RomManifestInfo.SortComparator.
   */
  private int sortTypeValue = -1;
  private boolean showSponsored = true;
  /**
   * Controls the premium badge on ROM rows; see the plan switch in initViews.
   */
  private boolean isFreeUser;

  /**
   * Shared by all instances; once set, later loadManifests calls skip the fetch and only rebuild
   * items.
   */
  public static RomInfoList manifests;
  /**
   * First visible row saved before opening details and scrolled back to once the list is shown
   * again.
   */
  public static int scrollPosition;

  /**
   * Inflates rom_list without attaching it; the parent only supplies layout parameters.
   */
  public RomListContent(Activity context, LayoutInflater inflater, ViewGroup view) {
    this(context, inflater.inflate(R.layout.rom_list, view, false));
  }

  public RomListContent(Context context, View view) {
    super(context, view);
    initViews();
  }

  /**
   * Runs from the constructor; the view lookups must come before updateNetworkBanner, and the
   * saved product, sort and sponsored settings are read here so the first build uses them.
   */
  protected void initViews() {
    progressBar = (SquareProgressBar) findViewById(R.id.progress_bar);
    listView = (ListView) findViewById(android.R.id.list);
    statusText = (ShimmerTextView) findViewById(R.id.status_text);
    networkBanner = findViewById(R.id.banner);

    prefs = new RecoverySettings(getContext());

    manifestUrl = prefs.getBuildProduct();
    sortTypeValue = prefs.getInt("rom_list_sort_type", -1);
    showSponsored = prefs.getBoolean("show_sponsored_websites", true);

    listView.setOnItemClickListener(this);

    // Free, Basic and Developer count as free for the badge; any plan not named here leaves
    // isFreeUser at its default of false.
    switch (PlanView.resolvePlan(context)) {
      case Free:
      case Basic:
      case Developer:
        isFreeUser = true;
        break;

      case Gold:
      case Premium:
        isFreeUser = false;
        break;
    }

    updateNetworkBanner();
  }

  /**
   * Visibility follows BannerState each time this is called; a layout without the banner view is
   * tolerated.
   */
  public void updateNetworkBanner() {
    if (networkBanner != null) {
      if (BannerState.isEnabled()) {
        networkBanner.setVisibility(View.VISIBLE);
      } else {
        networkBanner.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Cached path: items are rebuilt on the calling thread and only the adapter setup is posted to
   * the main thread.
   */
  public void loadManifests() {
    if (manifests != null) {
      buildItems();
      loadingDone = true;
      mainHandler.post(updateListRunnable);
      return;
    }

    // Resets the loading screen: list hidden, bar at 0 with its border at width 5, and shimmering
    // loading text.
    listView.setVisibility(View.GONE);
    progressBar.setImage(R.drawable.progress_image);
    progressBar.setColor(getColor(R.color.progress_color));
    progressBar.setWidth(5);
    progressBar.setProgress(0.0);
    progressBar.setVisibility(View.VISIBLE);
    loadingDone = false;
    progress = 0;
    statusText.setText(R.string.loading);
    statusText.setTypeface(FontHelper.getRobotoThin(getAssets()), Typeface.BOLD);
    statusText.setTextSize(32);
    statusText.setVisibility(View.VISIBLE);
    new Shimmer().setRepeatCount(0).setDuration(1100).start(statusText);

    // Fake progress: advances one step every 10 ms up to 97 and stops as soon as loadingDone is
    // set. For example, a fetch taking about 400 ms leaves the bar near 39.
    new Thread() {
      @Override
      public void run() {
        for (int i = 0; i < 98; i++) {
          RomListContent.this.sleep(10);
          if (loadingDone) break;
          setProgressValue(i);
        }
      }
    }.start();

    new Thread() {
      @Override
      public void run() {
        try {
          // Assigns the static field, so every instance reuses this index afterwards.
          manifests = RomManifestLoader.fetchManifestIndex(
              "https://roms.example/android/ROM/manifests/master_rom_manifest.js");
          buildItems();

          // Set before the finishing loop so the fake thread stops posting values while this loop
          // counts on.
          loadingDone = true;
          // Counts from the current value to 100 at 10 ms per step; from 39 that is 62 steps,
          // roughly 0.6 s.
          for (int i = progress; i <= 100; i++) {
            RomListContent.this.sleep(10);
            setProgressValue(i);
          }

          // shrink the progress border down to nothing
          int width = (int) progressBar.getSquareProgressView().getWidthInDp();
          // Sleep per step is chosen so the shrink lasts about 100 ms; a width of 5 gives 20 ms
          // per step over six steps from 5 down to 0.
          int sleep = (100 / width);
          for (int i = width; i >= 0; i--) {
            RomListContent.this.sleep(sleep);
            final int finalI = i;
            // Each width change is posted because views may only be touched on the main thread.
            mainHandler.post(
                new Runnable() {
                  @Override
                  public void run() {
                    progressBar.setWidth(finalI);
                  }
                });
          }
        } catch (Exception e) {
          // On any failure loadingDone stays false, so the fake thread runs on to 97, and the list
          // step below still runs with whatever items holds.
          ;
        }

        // Reached on success and on failure; with no items the runnable shows the no-ROMs message.
        mainHandler.post(updateListRunnable);
      }
    }.start();
  }

  /**
   * Header order is the three fixed type names first, then any other upper-cased types found for
   * this product in first-seen order. Each type with at least one build becomes a header followed
   * by its builds.
   */
  private void buildItems() {
    // Cleared first so the method can be rerun by refreshSettings and by the cached path.
    items.clear();
    List<String> types = new ArrayList<>();
    types.add(getStringById(R.string.first_rom_type));
    types.add(getStringById(R.string.second_rom_type));
    types.add(getStringById(R.string.third_rom_type));
    for (RomManifestInfo info : manifests.findByPath(manifestUrl)) {
      String type = info.type.toUpperCase();
      if (!types.contains(type)) types.add(type);
    }
    for (String type : types) {
      // Skips a type whose header string is already in items, so a header never appears twice.
      if (items.contains(type)) continue;
      // This local shadows the static field, which is why the index is reached through
      // RomListContent.manifests.
      List<RomManifestInfo> manifests = RomListContent.manifests.findByPathIn(manifestUrl, type);
      // A type with no builds for this product gets no header.
      if (manifests.isEmpty()) continue;
      items.add(type);
      if (sortTypeValue != -1) {
        Collections.sort(manifests, new RomManifestInfo.SortComparator(sortTypeValue));
      }
      for (RomManifestInfo manifest : manifests) {
        items.add(manifest);
      }
    }

    // The local list is out of scope here, so manifests is the static index again; the sponsored
    // section gets its own header and goes last.
    if (showSponsored && !manifests.bundles.isEmpty()) {
      items.add(getStringById(R.string.sponsored_websites));
      items.addAll(manifests.bundles);
    }
  }

  /**
   * Runs on the main thread and builds a new adapter over the shared items list each time.
   */
  private Runnable updateListRunnable =
      new Runnable() {
        @Override
        public void run() {
          adapter = new RomListAdapter(getContext());
          listView.setAdapter(adapter);
          listView.setFastScrollEnabled(true);

          // Empty result: the loading views stay up and only the text changes to the no-ROMs
          // message at a smaller size.
          if (items.isEmpty()) {
            statusText.setText(R.string.no_roms_found);
            statusText.setTextSize(24);
          } else {
            scrollToSavedPosition();

            // One animation is started on both views; its end listener swaps visibility, so the
            // list appears only after the fade finishes.
            Animation fadeOut =
                AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
            fadeOut.setAnimationListener(
                new Animation.AnimationListener() {
                  @Override
                  public void onAnimationStart(Animation animation) { }

                  @Override
                  public void onAnimationEnd(Animation animation) {
                    progressBar.setVisibility(View.GONE);
                    statusText.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                  }

                  @Override
                  public void onAnimationRepeat(Animation animation) { }
                });

            progressBar.startAnimation(fadeOut);
            statusText.startAnimation(fadeOut);
          }
        }
      };

  /**
   * Static field, so this affects every instance.
   */
  public void resetScrollPosition() {
    scrollPosition = 0;
  }

  public void refreshSettings() {
    String url = prefs.getBuildProduct();
    // Defaults to the current sort, so a missing key reads as no change.
    int newSortTypeValue = prefs.getInt("rom_list_sort_type", sortTypeValue);
    boolean newShowSponsored =
        prefs.getBoolean("show_sponsored_websites", true);
    // A changed build product needs a different subset of the index. That path takes the sort and
    // sponsored settings first and returns early, so the rebuild it triggers uses them.
    if (!manifestUrl.equals(url)) {
      manifestUrl = url;
      sortTypeValue = newSortTypeValue;
      showSponsored = newShowSponsored;
      loadManifests();
      return;
    }

    boolean refresh = false;
    // A sort change is adopted only after loading finished; before that the field keeps its old
    // value, so a later call still sees the difference.
    if (newSortTypeValue != sortTypeValue && loadingDone) {
      sortTypeValue = newSortTypeValue;
      refresh = true;
    }
    // A sponsored change is adopted at any time; a load still in flight reads the new value when
    // its buildItems runs.
    if (newShowSponsored != showSponsored) {
      showSponsored = newShowSponsored;
      refresh = true;
    }
    if (loadingDone && refresh) {
      buildItems();
      // The adapter reads items directly, so notifying is enough to redraw.
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Scrolls smoothly to the static position after a 100 ms delay queued on the list view.
   */
  public void scrollToSavedPosition() {
    listView.postDelayed(
        new Runnable() {
          @Override
          public void run() {
            listView.smoothScrollToPosition(scrollPosition);
          }
        },
        100);
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    // Header rows hold Strings and match neither branch below, so tapping them does nothing.
    Object o = adapter.getItem(i);
    ImageView iconView = (ImageView) view.findViewById(R.id.item_icon);
    // The row's icon is passed on for the dialog's first entry; it is null when the row has no
    // item_icon.
    Drawable icon = iconView == null ? null : iconView.getDrawable();

    if (o instanceof SiteInfo) {
      showSponsoredDialog((SiteInfo) o, icon);
    } else if (o instanceof RomManifestInfo) {
      openDetails((RomManifestInfo) o, icon);
    }
  }

  private void openDetails(RomManifestInfo info, Drawable icon) {
    // Saved first so returning from details can restore the list to this row.
    scrollPosition = listView.getFirstVisiblePosition();

    Intent intent = new Intent(getContext(), RomDetailsActivity.class);
    intent.putExtra(RomDetailsActivity.EXTRA_ROM, info);

    try {
      // If starting the activity throws, the details are shown as a RomInfoFragment in
      // content_frame instead, added to the back stack so Back returns to the list. The cast needs
      // the host activity to be a SlidingFragmentActivity.
      startActivityWithFlags(intent);
    } catch (Exception e) {
      FragmentTransaction transaction =
          ((com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity) getActivity())
              .getSupportFragmentManager()
              .beginTransaction();
      transaction.setCustomAnimations(
          R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
      transaction.replace(R.id.content_frame, new RomInfoFragment(info));
      transaction.addToBackStack(null);
      transaction.commit();
    }
  }

  /**
   * Interruption is swallowed, so the progress loops simply continue.
   */
  private void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      ;
    }
  }

  /**
   * The posted runnable reads the shared field when it runs, so it may show a later value than the
   * one passed here.
   */
  private void setProgressValue(int value) {
    progress = value;
    mainHandler.post(
        new Runnable() {
          @Override
          public void run() {
            progressBar.setProgress(progress);
          }
        });
  }

  private void showSponsoredDialog(final SiteInfo site, Drawable icon) {
    final String facebookId = site.facebookUrl;
    final String twitter = site.twitterUrl;
    final String github = site.githubUrl;
    final String homepage = site.homepageUrl;
    final String packageName = site.packageName;

    // A homepage alone does not count here, so a site with only a homepage opens site.url directly
    // below.
    boolean emptyLinks =
        TextUtils.isEmpty(twitter)
            && TextUtils.isEmpty(facebookId)
            && TextUtils.isEmpty(github)
            && TextUtils.isEmpty(packageName);

    if (!emptyLinks) {
      final List<ListItem> options = new ArrayList<>();
      Resources res = getResources();

      // First entry is the site itself with the row's icon; choosing it opens site.url.
      options.add(new ListItem(icon, site.name));

      if (!TextUtils.isEmpty(facebookId)) {
        Drawable i = res.getDrawable(R.drawable.ic_facebook);
        options.add(new ListItem(i, getActivity().getString(R.string.facebook)));
      }

      if (!TextUtils.isEmpty(twitter)) {
        Drawable i = res.getDrawable(R.drawable.ic_twitter);
        options.add(new ListItem(i, getActivity().getString(R.string.twitter)));
      }

      if (!TextUtils.isEmpty(github)) {
        Drawable i = res.getDrawable(R.drawable.ic_github);
        options.add(new ListItem(i, getActivity().getString(R.string.github)));
      }

      if (!TextUtils.isEmpty(homepage)) {
        Drawable i = res.getDrawable(R.drawable.ic_homepage);
        options.add(new ListItem(i, getActivity().getString(R.string.homepage)));
      }

      if (!TextUtils.isEmpty(packageName)) {
        Drawable i = res.getDrawable(R.drawable.ic_app);
        options.add(new ListItem(i, getActivity().getString(R.string.open_app)));
      }

      // The click handler tells rows apart by comparing the chosen row's text with the same string
      // resources, so a site named like one of those labels takes the first branch.
      new Builder(context)
          .setTitle(site.name)
          .setSubtitle(site.description)
          .setCanceledOnTouchOutside(true)
          .setItems(
              options,
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int index) {
                  dialogInterface.dismiss();
                  String option = options.get(index).text;

                  if (option.equals(site.name)) {
                    startActivityWithFlags(new Intent(Intent.ACTION_VIEW, Uri.parse(site.url)));
                  } else if (option.equals(getStringById(R.string.homepage))) {
                    startActivityWithFlags(new Intent(Intent.ACTION_VIEW, Uri.parse(homepage)));
                  } else if (option.equals(getStringById(R.string.facebook))) {
                    try {
                      // check if the facebook app is installed
                      if (getPackageManager().getPackageInfo("com.facebook.katana", 0) != null) {
                        new Thread() {
                          @Override
                          public void run() {
                            try {
                              // Get the page id from the facebook server
                              String pageUrl = site.facebookUrl.replaceFirst("www", "graph");
                              JSONObject json = new JSONObject(PageFetcher.fetchPage(pageUrl));
                              String pageId = json.getString("id");
                              // Written back to the SiteInfo, so later taps start from this URL;
                              // if the lookup throws, the stored URL is left as it was and opened.
                              site.facebookUrl = "fb://page/" + pageId;
                            } catch (Exception e) {
                              ;
                            }

                            // Open the page
                            postOnUiThread(
                                new Runnable() {
                                  @Override
                                  public void run() {
                                    startActivityWithFlags(
                                        new Intent(Intent.ACTION_VIEW, Uri.parse(site.facebookUrl)));
                                  }
                                });
                          }
                        }.start();
                      }
                    } catch (PackageManager.NameNotFoundException ex) {
                      // App not installed: the stored URL is opened directly.
                      startActivityWithFlags(
                          new Intent(Intent.ACTION_VIEW, Uri.parse(site.facebookUrl)));
                    }
                  } else if (option.equals(getStringById(R.string.twitter))) {
                    startActivityWithFlags(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(site.twitterUrl)));
                  } else if (option.equals(getStringById(R.string.github))) {
                    startActivityWithFlags(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(site.githubUrl)));
                  } else if (option.equals(getStringById(R.string.open_app))) {
                    try {
                      // Launches the app; if that throws, the store details page for the package
                      // is tried, and if no activity handles it nothing happens.
                      startActivityWithFlags(
                          getContext().getPackageManager().getLaunchIntentForPackage(packageName));
                    } catch (Exception e) {
                      try {
                        startActivityWithFlags(
                            new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + packageName)));
                      } catch (ActivityNotFoundException ex) {
                        ;
                      }
                    }
                  }
                }
              })
          .show();

      return;
    }

    // Used when none of the linked services or a package is set.
    startActivityLogged(context, new Intent(Intent.ACTION_VIEW, Uri.parse(site.url)));
  }

  /** Logs the call and starts the activity; does nothing for a null intent. */
  public static void startActivityLogged(Context context, Intent intent) {
    // Written before the null check, so the line is logged even when nothing is started.
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
    if (intent == null) {
      return;
    }
    context.startActivity(intent);
  }

  /**
   * Two view types: 0 for ROM, site and any other rows, 1 for String headers.
   */
  private class RomListAdapter extends BaseAdapter {
    protected Context context;
    protected LayoutInflater inflater;

    protected Typeface titleTypeface, bodyTypeface;

    public RomListAdapter(Context context) {
      this.context = context;
      inflater = LayoutInflater.from(context);
      AssetManager am = context.getAssets();
      titleTypeface = FontHelper.getRobotoRegular(am);
      bodyTypeface = FontHelper.getRobotoLight(am);
    }

    @Override
    public int getCount() {
      return items.size();
    }

    @Override
    public Object getItem(int i) {
      return items.get(i);
    }

    @Override
    public long getItemId(int i) {
      // Derived from the item's hashCode.
      return getItem(i).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
      Object o = getItem(position);
      if (o instanceof RomManifestInfo) return 0;
      else if (o instanceof SiteInfo) return 0;
      else if (o instanceof String) return 1;
      else return 0;
    }

    @Override
    public int getViewTypeCount() {
      return 2;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
      try {
        Object o = getItem(i);
        int id = 0;

        if (o instanceof RomManifestInfo || o instanceof SiteInfo) {
          id = R.layout.rom_list_item;
        } else if (o instanceof String) {
          id = R.layout.rom_list_header;
        }

        Object holder = null;

        // Layout resource ids double as view ids, marking which layout a recycled view holds; a
        // mismatch or a null view inflates afresh, and an unknown item type yields null.
        if (view == null || view.getId() != id) {
          if (id == R.layout.rom_list_item) {
            view = inflater.inflate(id, null);
            holder = new ItemHolder();
            ItemHolder item = (ItemHolder) holder;
            item.icon = (ImageView) view.findViewById(R.id.item_icon);
            item.title = (TextView) view.findViewById(R.id.item_title);
            item.description = (TextView) view.findViewById(R.id.item_description);
            item.badge = (TextView) view.findViewById(R.id.item_badge);
          } else if (id == R.layout.rom_list_header) {
            view = inflater.inflate(id, null);
            holder = new HeaderHolder();
            HeaderHolder header = (HeaderHolder) holder;
            header.title = (TextView) view.findViewById(R.id.header_title);
          } else {
            return null;
          }
          view.setId(id);
          // The holder is cached in the tag so rebinding a recycled view skips findViewById.
          view.setTag(holder);
        }

        if (o instanceof RomManifestInfo) {
          ItemHolder item = (ItemHolder) view.getTag();
          RomManifestInfo build = (RomManifestInfo) o;

          if (TextUtils.isEmpty(build.iconUrl)) {
            // Cancelling any pending load on the recycled ImageView keeps an older request from
            // replacing the default icon.
            Picasso.get().cancelRequest(item.icon);
            item.icon.setImageResource(R.drawable.ic_default_rom);
          } else {
            Picasso.get()
                .load(ExampleHosts.resolve(build.iconUrl))
                .placeholder(R.drawable.ic_default_rom)
                .into(item.icon);
          }

          if (TextUtils.isEmpty(build.description)) {
            item.description.setVisibility(View.GONE);
          } else {
            // Newlines become <br> because Html.fromHtml treats plain newlines as spaces.
            String text = build.description.replaceAll("\n", "<br>");
            item.description.setText(Html.fromHtml(text));
            item.description.setVisibility(View.VISIBLE);
          }

          // The badge shows only on premium builds for free-plan users; a layout without a badge
          // view is tolerated.
          if (item.badge != null) {
            item.badge.setVisibility(
                (build.premium && isFreeUser) ? View.VISIBLE : View.GONE);
          }

          item.title.setText(build.name);
          item.title.setTypeface(titleTypeface);
          item.description.setTypeface(bodyTypeface);
        } else if (o instanceof SiteInfo) {
          ItemHolder item = (ItemHolder) view.getTag();
          // Hidden explicitly because a recycled view may come from a premium ROM row.
          if (item.badge != null) {
            item.badge.setVisibility(View.GONE);
          }

          SiteInfo site = (SiteInfo) o;

          if (TextUtils.isEmpty(site.iconUrl)) {
            Picasso.get().cancelRequest(item.icon);
            item.icon.setImageResource(R.drawable.ic_default_rom);
          } else {
            Picasso.get()
                .load(ExampleHosts.resolve(site.iconUrl))
                .placeholder(R.drawable.ic_default_rom)
                .into(item.icon);
          }

          if (TextUtils.isEmpty(site.description)) {
            item.description.setVisibility(View.GONE);
          } else {
            String text = site.description.replaceAll("\n", "<br>");
            item.description.setText(Html.fromHtml(text));
            item.description.setVisibility(View.VISIBLE);
          }

          item.title.setText(site.name);
          item.title.setTypeface(titleTypeface);
          item.description.setTypeface(bodyTypeface);
        } else if (o instanceof String) {
          HeaderHolder item = (HeaderHolder) view.getTag();
          // Headers are upper-cased again at display time, including the fixed and sponsored
          // header strings.
          String text = ((String) o).toUpperCase();
          item.title.setText(text);
          item.title.setTypeface(titleTypeface);
        }
      } catch (Exception e) {
        // Any failure while binding yields a null view.
        return null;
      }

      return view;
    }

    /**
     * Cached view references for ROM and site rows, stored in the row's tag.
     */
    class ItemHolder {
      TextView title;
      TextView description;
      TextView badge;
      ImageView icon;
    }

    class HeaderHolder {
      TextView title;
    }
  }
}
