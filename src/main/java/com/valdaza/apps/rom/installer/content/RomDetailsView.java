/*
 * Shows the details page for one ROM manifest entry: description, screenshots, downloadable
 * packages grouped into sections, companion apps and social links. setRomInfo is the entry point
 * and must run first, because it sets the inflater, the device id and the bound view fields that
 * every later step reads. The description, the remote manifest and the action bar icon are fetched
 * on worker threads, and the view work is then posted back through mainHandler or postOnUiThread.
 * loadRemoteDetails fills remoteInfo and fallbackInfo, and loadItemList and populateSocialLinks
 * read them afterwards. The static cachedIcon is shared by every instance and reused until
 * clearCachedIcon resets it.
 */
package com.valdaza.apps.rom.installer.content;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.dialog.AlertDialog;
import popup.ActionItem;
import popup.ActionPopup;
import popup.QuickPopup;
import file.util.FileUtils;
import app.ui.font.FontHelper;
import app.prefs.ImageLoader;

import com.devspark.appmsg.AppMsg;
import com.valdaza.apps.rom.installer.activities.RomDetailsActivity;
import com.valdaza.apps.rom.installer.activities.RomInstallerActivity;
import com.valdaza.apps.rom.installer.launch.DownloadQueueBuilder;
import com.valdaza.apps.rom.installer.manifests.types.MarketApp;
import com.valdaza.apps.rom.installer.manifests.types.ModuleGroup;
import com.valdaza.apps.rom.installer.manifests.types.ModuleSource;
import com.valdaza.apps.rom.installer.manifests.types.RomManifest;
import com.valdaza.apps.rom.installer.manifests.types.RomManifestInfo;
import com.valdaza.apps.rom.installer.manifests.types.RomPackage;
import com.valdaza.apps.rom.installer.source.parser.RomManifestLoader;
import com.valdaza.apps.rom.installer.util.RecoverySettings;
import com.valdaza.apps.screenshots.ScreenshotViewer;
import com.valdaza.apps.util.download.ExampleHosts;
import com.valdaza.apps.util.download.PageFetcher;
import com.valdaza.apps.views.BaseLayoutView;
import com.jrummyapps.rominstaller.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RomDetailsView extends ContentPanel {
	/**
	 * Entry passed to setRomInfo; it is the second source for link lookups, and loadRemoteDetails
	 * may replace its screenshot list.
	 */
	private RomManifestInfo manifestInfo;
	/**
	 * remoteInfo is the manifest fetched from manifestInfo.manifestUrl and stays null until that
	 * fetch succeeds; fallbackInfo is an override manifest whose sources and groups replace those
	 * of remoteInfo.
	 */
	private RomManifest fallbackInfo, remoteInfo;
	
	private LayoutInflater inflater;
	private RecoverySettings deviceHelper;
	/**
	 * Build product name from RecoverySettings; loadItemList lists only packages whose
	 * supportsDevice accepts it.
	 */
	private String deviceId;

    private HorizontalScrollView screenshotScroll;
    private ProgressBar screenshotProgress;
    private LinearLayout screenshotContainer;
    private LinearLayout listContainer;

    /**
     * Static, so the icon fetched for one details page is reused by every later instance until
     * clearCachedIcon sets it back to null.
     */
    public static Drawable cachedIcon;

	public RomDetailsView(Activity activity) {
		this(activity, BaseLayoutView.createContentView(activity));
	}

	public RomDetailsView(Activity activity, LayoutInflater inflater, ViewGroup parent) {
		this(activity, (ViewGroup) inflater.inflate(R.layout.rom_details, parent, false));
	}

	public RomDetailsView(Context context, ViewGroup contentView) {
		super(context, contentView);
	}

    /**
     * Appends a "show more" row after the fifth row of a group; loadItemList hides the rows that
     * come after it.
     */
    private void addExpandButton() {
        TextView btnExpand = new TextView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, dpToPx(4));
        btnExpand.setLayoutParams(lp);
        btnExpand.setMinHeight(dpToPx(45));
        btnExpand.setGravity(Gravity.CENTER);
        btnExpand.setTextSize(24);
        btnExpand.setTypeface(FontHelper.getRobotoLight(getAssets()));
        btnExpand.setClickable(true);
        btnExpand.setText(R.string.show_more);
        btnExpand.setBackgroundResource(R.drawable.selectable_background);
        listContainer.addView(btnExpand);

        btnExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Becomes true once the loop reaches the clicked button. Each GONE view after it
                // is shown, and the first visible view (the next section header) ends the loop.
                // Example: in a group of 7, rows 6 and 7 are revealed and the next header stops
                // the scan.
                boolean expand = false;

                // Reveal the hidden rows that follow this button, up to the next visible one
                for (int i = 0; i < listContainer.getChildCount(); i++) {
                    View innerView = listContainer.getChildAt(i);

                    if (innerView == view) {
                        expand = true;
                    } else if (innerView.getVisibility() == View.GONE && expand) {
                        innerView.setVisibility(View.VISIBLE);
                    } else if (expand) {
                        break;
                    }
                }

                // The button is removed once it has been used, so the group stays fully expanded.
                listContainer.removeView(view);
            }
        });
    }
	
	/**
	 * Title and divider share the same translucent gray, and the key is shown in upper case.
	 */
	private void addSectionHeader(String key) {
		View sectionView = inflater.inflate(R.layout.list_section_header, listContainer, false);
		TextView keyView = (TextView) sectionView.findViewById(R.id.section_title);
		keyView.setText(key.toUpperCase());
		keyView.setTextColor(0x888A8A8A);
		sectionView.findViewById(R.id.section_divider).setBackgroundColor(0x888A8A8A);
		listContainer.addView(sectionView);
	}
	
	/**
	 * Must run before populateScreenshots and loadItemList, which use these fields without a null
	 * check.
	 */
	private void bindViews() {
        screenshotScroll = (HorizontalScrollView) findViewById(R.id.screenshots_scroll);
        screenshotProgress = (ProgressBar) findViewById(R.id.screenshots_progress);
        screenshotContainer = (LinearLayout) findViewById(R.id.screenshots_container);
        listContainer = (LinearLayout) findViewById(R.id.items_container);
	}
	
	/**
	 * With google true it builds a market: scheme URI that a store app handles; with false it
	 * builds the web URL of the same listing, used as the last fallback.
	 */
	private Intent buildStoreIntent(MarketApp app, boolean google) {
		Uri image = Uri.parse(google ? "market://details?id=" + app.packageName : "https://play.google.com/store/apps/details?id=" + app.packageName);
		return new Intent(Intent.ACTION_VIEW, image);
	}
	
    /**
     * Picks a target in order: the installed app's launch intent, overridden by the first entry in
     * app.links when one exists, or else the store listing. If starting it fails, it tries the
     * market URI, then the web URL, and last shows an alert message for 5000 ms.
     */
    private void launchApp(MarketApp app) {
        Intent launcherIntent = null;

        // Any exception here leaves launcherIntent null, which the store fallback below handles.
        try {
            launcherIntent = context.getPackageManager().getLaunchIntentForPackage(app.packageName);
        } catch (Exception e) {}

        // A listed link takes precedence even when the app is installed.
        if (app.links != null && !app.links.isEmpty())
                launcherIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(app.links.get(0)));
        if (launcherIntent == null)
                launcherIntent = buildStoreIntent(app, true);

        // FLAG_ACTIVITY_NEW_TASK is added before each attempt because each retry builds a new
        // Intent.
        try {
                (launcherIntent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityWithFlags((launcherIntent));
        } catch (ActivityNotFoundException e1) {
                try {
                        launcherIntent = buildStoreIntent(app, true);
                        launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivityWithFlags(launcherIntent);
                } catch (ActivityNotFoundException e2) {
                        try {
                                launcherIntent = buildStoreIntent(app, false);
                                launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivityWithFlags(launcherIntent);
                        } catch (ActivityNotFoundException e3) {
	                	    String message = "Error launching any activity for " + app.name;
	                	    AppMsg toast = AppMsg.makeText(getActivity(), message, AppMsg.STYLE_ALERT);
	                	    toast.setParent((ViewGroup) getRootView());
	                	    toast.setDuration(5000);
	                	    toast.show();
                        }
                }
        }
    }
	
	/**
	 * Collects the companion apps and the device-matching packages into one list, then builds one
	 * section per group in first-seen order. App groups come before package groups because apps
	 * are added first.
	 */
	private void loadItemList() {
		List<Object> sourcesList = new ArrayList<Object>();
		List<String> groupsList = new ArrayList<String>();
		HashMap<String, Integer> groupCount = new HashMap<String, Integer>();
        Typeface robotoLightTypeface = FontHelper.getRobotoLight(getAssets());
        Typeface robotoRegularTypeface = FontHelper.getRobotoRegular(getAssets());

        // options may be null, in which case only packages are listed.
        if (remoteInfo.options != null) {
            for (MarketApp app : remoteInfo.options) {
                // The entry whose package name equals this app's own package is skipped, so the
                // app never lists itself.
                if (app.packageName.equals(getContext().getPackageName()))
					continue;
				else
					sourcesList.add(app);

				if (!groupsList.contains(app.group))
					groupsList.add(app.group);
			}
		}

		// Packages are grouped by their checksum value. A package whose supportsDevice rejects
		// deviceId is neither listed nor allowed to create a group.
		for (RomPackage pack : remoteInfo.packages) {
			if (pack.supportsDevice(deviceId)) {
				sourcesList.add(pack);

				if (!groupsList.contains(pack.checksum))
					groupsList.add(pack.checksum);
			}
		}
		
		// Counts the items per group before any row is built, so the expand button can be added at
		// the fifth row without looking ahead.
		for (String group: groupsList) {
			int groupIndex = 0;
			
			for (Object source : sourcesList) {
				if (source instanceof RomPackage && ((RomPackage) source).checksum.equals(group))
					groupIndex++;
				else if (source instanceof MarketApp && ((MarketApp) source).group.equals(group))
					groupIndex++;
			}
			
			groupCount.put(group, groupIndex);
		}
		
		// Each group rescans the whole source list and keeps only its own members, so the row
		// order inside a group follows the source order.
		for (String group: groupsList) {
			addSectionHeader(group);
			int row = 0;
			
			for (int i = 0; i < sourcesList.size(); i++) {
				Object source = sourcesList.get(i);
				// Total size of this group, compared below with the five rows shown by default.
				int packages = groupCount.get(group);
				String groupName = null, fileName = null, fileDesc = null, fileIcon = null;
				
				if (source instanceof RomPackage) {
					groupName = ((RomPackage) source).checksum;
					fileName = ((RomPackage) source).name;
					fileDesc = ((RomPackage) source).description;
					fileIcon = ((RomPackage) source).url;
				} else if (source instanceof MarketApp) {
					groupName = ((MarketApp) source).group;
					fileName = ((MarketApp) source).name;
					fileDesc = ((MarketApp) source).description;
					fileIcon = ((MarketApp) source).iconUrl;
				}
				
				// Items of other groups are skipped here, and row only advances for rows that were
				// added.
				if (group.equals(groupName)) {
					View packageView = inflater.inflate(R.layout.list_item_package, listContainer, false);
					RelativeLayout titleContainer = (RelativeLayout) packageView.findViewById(R.id.item_title_layout);
					LinearLayout desContainer = (LinearLayout) packageView.findViewById(R.id.item_description_layout);
					TextView fileNameView = (TextView) packageView.findViewById(R.id.item_name);
					TextView fileDesView = (TextView) packageView.findViewById(R.id.item_description);
					ImageView fileImgView = (ImageView) packageView.findViewById(R.id.item_icon);
					
					fileNameView.setText(fileName);
					// Newlines become <br> before HTML parsing, because Html.fromHtml would
					// otherwise fold them into spaces.
					fileDesView.setText(Html.fromHtml(fileDesc.replaceAll("\n", "<br>")));
					
					// For a package the icon comes from its url field and for an app from iconUrl.
					// An empty value leaves the ImageView in its layout default state.
					if (!TextUtils.isEmpty(fileIcon)) {
						Picasso.get().load(ExampleHosts.resolve(fileIcon))
						.placeholder(R.drawable.ic_rom_placeholder)
						.into(fileImgView);
						fileImgView.setVisibility(View.VISIBLE);
					}
					
					fileNameView.setTypeface(robotoLightTypeface);
					fileDesView.setTypeface(robotoRegularTypeface);
					// The description part of each row starts hidden.
					desContainer.setVisibility(View.GONE);

					final Object finalSource = source;

					// A package title opens the action menu and an app title launches or opens the
					// app.
					titleContainer.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (finalSource instanceof RomPackage)
								showItemMenu((RomPackage) finalSource, fileNameView);
							else if (finalSource instanceof MarketApp)
								launchApp((MarketApp) finalSource);
						}
					});
					
					// Rows alternate between two dark shades by their index within the group.
					packageView.setBackgroundColor(row % 2 == 0 ? 0xFF191919 : 0xFF1D1D1D);
					listContainer.addView(packageView);
					
					// Only the first five rows of a group are shown until expanded
					if (row == 4 && packages > 5)
						addExpandButton();
					// Example: a group of 7 gives rows 0 to 4 visible, the expand button after row
					// 4, then rows 5 and 6 hidden. A group of exactly 5 gets no button and hides
					// nothing.
					if (row > 4)
						packageView.setVisibility(View.GONE);
					
					row++;
				}
			}
		}
		
		// The list spinner is hidden after all sections are built, including when no section was
		// built.
		findViewById(R.id.items_progress).setVisibility(View.GONE);
	}

    /**
     * A Facebook link opens in the Facebook app when that package is installed; any other link, or
     * the same link without the app, is opened as a plain VIEW intent.
     */
    private void openLink(final String link) {
        if (link.contains("facebook") && ImageLoader.isPackageInstalled(context, "com.facebook.katana")) {
            (new Thread() {
                @Override
                public void run() {
                    String pageId = null;

                    try {
                        String resultJson = PageFetcher.fetchPage(link.replaceFirst("www.", "graph."));
                        pageId = (new JSONObject(resultJson)).getString("id");
                    } catch (Exception e) {}

                    // Any failure leaves pageId null, so the original web link is opened instead.
                    final String finalUrl = pageId == null ? link : "fb://page/" + pageId;

                    // The activity is started from a Runnable posted to mainHandler, not from the
                    // worker thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                startActivityWithFlags(new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl)));
                            } catch (Exception e) {}
                        }
                    });
                }
            }).start();
        } else {
            try {
                startActivityWithFlags(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            } catch (Exception e) {}
        }
    }

    /**
     * The menu always has the install or download entry and the description entry. Screenshots,
     * delete and changelog appear only when there are tags, when the local file exists, and when
     * category is set.
     */
    private void showItemMenu(final RomPackage info, View view) {
        final File localFile = new File(info.resolvePath(info.pickFile()));
        QuickPopup menu = new ActionPopup(context, 0);
        ActionItem installItem = new ActionItem();
        installItem.setImageResId(R.drawable.ic_action_download);
        // The title reads install when the resolved local file already exists and download
        // otherwise; both start the same download queue.
        installItem.setTitleResId(localFile.exists() ? R.string.install : R.string.download);
        menu.addItem(installItem);

        if (info.getTags().size() > 0) {
            ActionItem screenshotsItem = new ActionItem();
            screenshotsItem.setImageResId(R.drawable.ic_action_screenshots);
            screenshotsItem.setTitleResId(R.string.screenshots);
            menu.addItem(screenshotsItem);
        }

        ActionItem descriptionItem = new ActionItem();
        descriptionItem.setImageResId(R.drawable.ic_action_info);
        descriptionItem.setTitleResId(R.string.description);
        menu.addItem(descriptionItem);

        if (localFile.exists()) {
            ActionItem deleteItem = new ActionItem();
            deleteItem.setImageResId(R.drawable.ic_action_delete);
            deleteItem.setTitleResId(R.string.delete);
            menu.addItem(deleteItem);
        }

        if (!TextUtils.isEmpty(info.category)) {
            ActionItem changelogItem = new ActionItem();
            changelogItem.setImageResId(R.drawable.ic_action_changelog);
            changelogItem.setIconColor(getColor(R.color.changelog_icon_tint));
            changelogItem.setTitleResId(R.string.changelog);
            menu.addItem(changelogItem);
        }

        // Entries are told apart by title resource id rather than position, because the optional
        // entries shift the positions.
        menu.setItemClickListener(new QuickPopup.ItemClickListener() {
            @Override
            public void onItemClick(QuickPopup menu, int pos, int actionId) {
                ActionItem item = menu.getItem(pos);
                int titleResId = item.getTitleResId();

                if (titleResId == R.string.install || titleResId == R.string.download) {
                    new DownloadQueueBuilder(getContext()).start(info);
                } else if (titleResId == R.string.description) {
                    showDescriptionDialog(info);
                } else if (titleResId == R.string.delete) {
                    // Deletes the file resolved when the menu was built; the menu is not rebuilt
                    // afterwards.
                    localFile.delete();
                } else if (titleResId == R.string.screenshots) {
                    Intent intent = new Intent(context, ScreenshotViewer.class);
                    // The package tags are passed as the screenshot URL list, opened at the first
                    // image.
                    intent.putExtra("screenshot_urls", info.getTags().toArray(new String[]{}));
                    intent.putExtra("screenshot_position", 0);
                    startActivityWithFlags(intent);
                } else if (titleResId == R.string.changelog) {
                    try {
                        startActivityWithFlags(new Intent(Intent.ACTION_VIEW, Uri.parse(info.category)));
                    } catch (ActivityNotFoundException e) {
                        showToast("Failed loading the changelog.");
                    }
                }
            }
        });

        menu.show(view);
    }

    /**
     * Shows a progress dialog, builds an HTML summary on a worker thread, then swaps the progress
     * dialog for a dialog with clickable links.
     */
    private void showDescriptionDialog(RomPackage info) {
        final String fileName = info.name;
        final RomPackage r = info;
        final AlertDialog progressDialog = new AlertDialog.Builder(getContext(), AlertDialog.styleDefault)
                .setIndeterminateProgress(getStringById(R.string.loading)).show();

        (new Thread() {
            public void run() {
                final StringBuilder descriptionHtml = new StringBuilder();
                // pickFile is called once here, and the same value is used for the URL section and
                // the HTTP lookup.
                String fileUrl = r.pickFile();

                descriptionHtml.append("<font color=\"#0099CC\"><big>Description:</big></font><br>");
                descriptionHtml.append("<small>" + r.description.replaceAll("\n", "<br>") + "</small><br><br>");

                // The URL section is left out when the file URL contains one particular host
                // string.
                if (!fileUrl.contains("carbonrom.org")) {
                    descriptionHtml.append("<font color=\"#0099CC\"><big>URL:</big></font><br>");
                    descriptionHtml.append("<small>" + fileUrl + "</small><br><br>");
                }

                try {
                    HttpURLConnection.setFollowRedirects(true);
                    // Only response headers are read. Last-Modified gives the upload date and
                    // Content-Length the size.
                    HttpURLConnection conn = (HttpURLConnection) new URL(ExampleHosts.resolve(fileUrl)).openConnection();
                    long lastModified = conn.getLastModified();
                    long fileLength = conn.getContentLength();

                    // A length of 1024 or less, including the -1 returned when the length is
                    // unknown, throws into the empty catch. Date and size are then left out and
                    // the remaining sections are still built.
                    if (fileLength <= 1024) {
                        conn.disconnect();
                        throw new Exception("");
                    }

                    String dateString = DateFormat.getLongDateFormat(getContext()).format(lastModified);
                    String timeString = DateFormat.getTimeFormat(context).format(lastModified);
                    dateString += " " + timeString;
                    String sizeString = FileUtils.humanReadableSize(fileLength);
                    descriptionHtml.append("<font color=\"#0099CC\"><big>Upload Date:</big></font><br><small>" + dateString + "</small><br><br>");
                    descriptionHtml.append("<font color=\"#0099CC\"><big>File Size:</big></font><br><small>" + sizeString + "</small><br><br>");
                    conn.disconnect();
                } catch (Exception e) {}

                // Each module group is listed by name with its sources numbered from 1, and each
                // source links to the option chosen by pickOption.
                if (r.getGroups() != null && !r.getGroups().isEmpty()) {
                    descriptionHtml.append("<font color=\"#0099CC\"><big>ROM Choices:</big></font><br>");

                    for (ModuleGroup g: r.getGroups()) {
                        descriptionHtml.append("Name: " + g.groupName + "<br>");

                        for (int i = 0; i < g.sources.size(); i++) {
                            ModuleSource o = g.sources.get(i);
                            descriptionHtml.append((i + 1) + ") <a href=\"" + o.pickOption() + "\">" + o.name + "</a><br>");
                        }

                        descriptionHtml.append("<br>");
                    }

                    descriptionHtml.append("<br>");
                }

                // Addons are numbered from 1 in list order, in the same link format as the group
                // sources.
                if (r.getSources() != null && !r.getSources().isEmpty()) {
                    descriptionHtml.append("<font color=\"#0099CC\"><big>ROM Addons:</big></font><br>");

                    for (int i = 0; i < r.getSources().size(); i++) {
                        ModuleSource source = r.getSources().get(i);
                        descriptionHtml.append((i + 1) + ") <a href=\"" + source.pickOption() + "\">" + source.name + "</a><br>");
                    }

                    descriptionHtml.append("<br>");
                }

                // The StringBuilder is only read here, after the worker has finished appending to
                // it.
                postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();

                        // Show the new description dialog
                        AlertDialog descriptionDialog = new AlertDialog.Builder(getContext(), AlertDialog.styleDefault)
                                .setTitle(fileName)
                                .setMessageHtml(descriptionHtml.toString())
                                .setPositiveButton(R.string.ok, AlertDialog.dismissListener)
                                .create();

                        descriptionDialog.getMessageView().setTypeface(FontHelper.getRobotoLight(getAssets()));
                        descriptionDialog.getMessageView().setEnabled(true);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                            descriptionDialog.getMessageView().setTextIsSelectable(true);

                        descriptionDialog.getPositiveButton().setTextColor(getColor(R.color.dialog_button_text));
                        descriptionDialog.getTitleView().setTextSize(16);
                        // LinkMovementMethod makes the anchors built above open when tapped, and
                        // selectable text allows copying.
                        descriptionDialog.getMessageView().setMovementMethod(LinkMovementMethod.getInstance());
                        descriptionDialog.show();
                    }
                });
            }
        }).start();
    }

    /**
     * The fetched manifest takes precedence over the local entry. Empty strings count as absent,
     * and null is returned when neither has a value; the five getters below follow the same order.
     */
    public String getDonateUrl() {
        if (remoteInfo != null && !TextUtils.isEmpty(remoteInfo.donateUrl))
            return remoteInfo.donateUrl;
        if (manifestInfo != null && !TextUtils.isEmpty(manifestInfo.donateUrl))
            return manifestInfo.donateUrl;

        return null;
    }

    public String getFacebookUrl() {
        if (remoteInfo != null && !TextUtils.isEmpty(remoteInfo.facebookUrl))
            return remoteInfo.facebookUrl;
        if (manifestInfo != null && !TextUtils.isEmpty(manifestInfo.facebookUrl))
            return manifestInfo.facebookUrl;

        return null;
    }

    public String getGithubUrl() {
        if (remoteInfo != null && !TextUtils.isEmpty(remoteInfo.githubUrl))
            return remoteInfo.githubUrl;
        if (manifestInfo != null && !TextUtils.isEmpty(manifestInfo.githubUrl))
            return manifestInfo.githubUrl;

        return null;
    }

    public String getGooglePlusUrl() {
        if (remoteInfo != null && !TextUtils.isEmpty(remoteInfo.googlePlusUrl))
            return remoteInfo.googlePlusUrl;
        if (manifestInfo != null && !TextUtils.isEmpty(manifestInfo.googlePlusUrl))
            return manifestInfo.googlePlusUrl;

        return null;
    }

    public String getHomepageUrl() {
        if (remoteInfo != null && !TextUtils.isEmpty(remoteInfo.homepageUrl))
            return remoteInfo.homepageUrl;
        if (manifestInfo != null && !TextUtils.isEmpty(manifestInfo.homepageUrl))
            return manifestInfo.homepageUrl;

        return null;
    }

    public String getTwitterUrl() {
        if (remoteInfo != null && !TextUtils.isEmpty(remoteInfo.twitterUrl))
            return remoteInfo.twitterUrl;
        if (manifestInfo != null && !TextUtils.isEmpty(manifestInfo.twitterUrl))
            return manifestInfo.twitterUrl;

        return null;
    }
	
	/**
	 * Returns a {url, iconUrl} pair for one label from linkLabels, or null when either part is
	 * empty or the label is unknown.
	 */
	public String[] getSocialLink(String name) {
		String url = null, iconUrl = null;

		if (name.equals("Homepage")) {
			url = getHomepageUrl();
            // The homepage uses the ROM's own icon and reads manifestInfo directly, so it must
            // already be set.
            iconUrl = manifestInfo.iconUrl;
		} else if (name.equals("Facebook")) {
			url = getFacebookUrl();
            // The other labels build the icon URL from the label itself; "Twitter", for example,
            // yields images/Twitter.png.
            iconUrl = "https://manifests.example/android/ROM/manifests/images/" + name + ".png";
		} else if (name.equals("Twitter")) {
			url = getTwitterUrl();
            iconUrl = "https://manifests.example/android/ROM/manifests/images/" + name + ".png";
		} else if (name.equals("Google+")) {
			url = getGooglePlusUrl();
            iconUrl = "https://manifests.example/android/ROM/manifests/images/" + name + ".png";
		} else if (name.equals("Github")) {
			url = getGithubUrl();
            iconUrl = "https://manifests.example/android/ROM/manifests/images/" + name + ".png";
		} else if (name.equals("Donate")) {
			url = getDonateUrl();
            iconUrl = "https://manifests.example/android/ROM/manifests/images/" + name + ".png";
		}

		return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(iconUrl) ? new String[] { url, iconUrl } : null;
	}
	
	/**
	 * The order below matters. The inflater and device id are used by loadItemList; bindViews sets
	 * the fields populateScreenshots reads; populateScreenshots shows local screenshots at once,
	 * and loadRemoteDetails may call it again later.
	 */
	public void setRomInfo(RomManifestInfo info) {
		manifestInfo = info;
		inflater = LayoutInflater.from(getContext());
		deviceHelper = new RecoverySettings(getContext());
		deviceId = deviceHelper.getBuildProduct();
		
		bindViews();
		setupActionBar();
		populateScreenshots();
		loadDescription();
		loadRemoteDetails();

        FontHelper.applyTypefaceToIds(
                (ViewGroup) getRootView(), FontHelper.getRobotoLight(getAssets()),
                R.id.description_header, R.id.screenshots_header, R.id.links_header);
	}
	
	/**
	 * Social icons are added in this order, and only labels whose link resolves get an icon.
	 */
	private static final String[] linkLabels = {"Homepage", "Facebook", "Twitter", "Google+", "Github", "Donate"};
	
	/**
	 * Asks the manifest service for a description URL for this ROM id. If one comes back, that
	 * page becomes the description; otherwise the local manifest description is used.
	 */
	protected void loadDescription() {
		(new Thread() {
			public void run() {
                String descriptionUrl = PageFetcher.fetchPage(String.format("https://manifests.example/android/ROM/manifests/get_description_url.php?id=%s", manifestInfo.id));
				final StringBuilder descriptionText = new StringBuilder();

                if (!TextUtils.isEmpty(descriptionUrl))
                    descriptionText.append(PageFetcher.fetchPage(descriptionUrl));
                else
                    descriptionText.append(manifestInfo.description);

				mainHandler.post(new Runnable() {
					public void run() {
						final LinearLayout descriptionContainer = (LinearLayout) findViewById(R.id.description_layout);
			    		final TextView descriptionView = (TextView) findViewById(R.id.description_text);
			    		final ImageView expandIcon = (ImageView) findViewById(R.id.description_expand);
			    		// The length checks below count the HTML string after newlines become
			    		// <br>, so each newline adds three characters.
			    		final String description = descriptionText.toString().replaceAll("\n", "<br>");
			    		
			    		descriptionView.setText(Html.fromHtml(description));
			    		descriptionView.setTypeface(FontHelper.getRobotoLight(getAssets()));
			    		int length = description.length();
			    		
			    		// Descriptions of 50 characters or fewer hide the whole section and leave
			    		// no click handler.
			    		if (length <= 50) {
			    			descriptionContainer.setVisibility(View.GONE);
			    			return;
			    		} else if (descriptionContainer.getVisibility() != View.VISIBLE) {
			    			descriptionContainer.setVisibility(View.VISIBLE);
			    		}
			    		
				    	// Between 51 and 185 characters the section is shown without the expand
				    	// icon, but the click handler is still attached.
				    	if (length <= 185)
				    		expandIcon.setVisibility(View.GONE);
				    	
				    	// The icon's tag holds a Boolean that each click flips; it chooses between
				    	// 1000 and 5 max lines and the matching icon.
				    	expandIcon.setTag(false);
				    	
				    	descriptionContainer.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								boolean expanded = (Boolean) expandIcon.getTag();

								if (expanded) {
									descriptionView.setMaxLines(1000);
									expandIcon.setImageResource(R.drawable.ic_collapse);
								} else {
									descriptionView.setMaxLines(5);
									expandIcon.setImageResource(R.drawable.ic_expand);
								}
								
								expandIcon.setTag(!expanded);
							}
				    	});
					}
				});
			}}).start();
	}
	
	/**
	 * Fetches the override manifest and the main manifest off the main thread, merges them, fills
	 * in missing screenshots, then posts list and link building back to the UI.
	 */
	protected void loadRemoteDetails() {
		(new Thread() {
            public void run() {
            	try {
					// The override URL on the local entry is fetched first; the remote manifest's
					// own override URL is used only if this one gave nothing.
					if (!TextUtils.isEmpty(manifestInfo.overrideManifestUrl))
						fallbackInfo = RomManifestLoader.fetchRomDetails(manifestInfo.overrideManifestUrl);

					if (!TextUtils.isEmpty(manifestInfo.manifestUrl)) {
						remoteInfo = RomManifestLoader.fetchRomDetails(manifestInfo.manifestUrl);

						if (fallbackInfo == null && !TextUtils.isEmpty(remoteInfo.overrideManifestUrl))
							fallbackInfo = RomManifestLoader.fetchRomDetails(remoteInfo.overrideManifestUrl);
						// Non-null sources and groups from the override replace those of the main
						// manifest, so showItemMenu and the description dialog show the override's
						// data.
						if (fallbackInfo != null) {
							if (fallbackInfo.getSources() != null)
								remoteInfo.setSources(fallbackInfo.getSources());
							if (fallbackInfo.getGroups() != null)
								remoteInfo.setGroups(fallbackInfo.getGroups());
						}
						
						// Screenshots are only filled in when the local entry has none. The remote
						// list is used if it has any, otherwise the package tags are collected.
						if (manifestInfo.screenshots == null || manifestInfo.screenshots.isEmpty()) {
							if (remoteInfo.screenshots == null || remoteInfo.screenshots.isEmpty()) {
								manifestInfo.screenshots = new ArrayList<>();
								
								// Collect package screenshots until there are at least eight
								for (RomPackage pack: remoteInfo.packages) {
									if (pack.getTags() != null && !pack.getTags().isEmpty())
										manifestInfo.screenshots.addAll(pack.getTags());
									// Whole tag lists are added before the count is checked, so
									// the total can pass 8. Example: packages with 3, 3 and 4 tags
									// give 10, and the loop stops after the third.
									if (manifestInfo.screenshots.size() >= 8)
										break;
								}
							} else {
								manifestInfo.screenshots = remoteInfo.screenshots;
							}
							
							if (manifestInfo.screenshots != null || !manifestInfo.screenshots.isEmpty()) {
								mainHandler.post(new Runnable() {
				 					public void run() {
						        		populateScreenshots();
									}});
							}
						}
					}
				} catch (IOException ioException) {
				} catch (JSONException jsonException) {
				}
				
				// Runs whether or not the fetch threw. IOException and JSONException are swallowed
				// above, so failure shows up only as a null remoteInfo.
				postOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (remoteInfo != null) {
							loadItemList();
						} else {
							findViewById(R.id.items_progress).setVisibility(View.GONE);
							// The failure message appears only when a manifest URL was set; with
							// no URL the list is just left empty.
							if (!TextUtils.isEmpty(manifestInfo.manifestUrl))
								showToast("Failed loading the ROM details.");
						}
						// Links are built in every case and fall back to the local entry when
						// remoteInfo is null.
						populateSocialLinks();
					}
				});
            }}).start();
	}
	
	/**
	 * Hides the strip when there are no screenshots, otherwise rebuilds it from
	 * manifestInfo.screenshots.
	 */
	protected void populateScreenshots() {
		if (manifestInfo.screenshots == null || manifestInfo.screenshots.isEmpty()) {
			screenshotScroll.setVisibility(View.GONE);
			return;
		}
		
		screenshotScroll.setVisibility(View.VISIBLE);
		screenshotProgress.setVisibility(View.VISIBLE);
		// Old views are cleared first, so the second call after remote loading does not duplicate
		// images.
		screenshotContainer.removeAllViews();

        int padding = (int) BaseLayoutView.convertDpToPixel(3.0f, getContext());
        int paddingV = (int) BaseLayoutView.convertDpToPixel(1.0f, getContext());
        final int total = manifestInfo.screenshots.size();

        for (int i = 0; i < total; i++) {
            ImageView screenView = new ImageView(getContext());
            screenView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            screenView.setAdjustViewBounds(true);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // Example: with 3 images the first has no left padding, the last has no right padding,
            // and the middle has both. A single image takes the first branch.
            if (i == 0) {
                screenView.setPadding(0, paddingV, padding, paddingV);
            } else if (i == total - 1) {
                screenView.setPadding(padding, paddingV, 0, paddingV);
            } else {
                screenView.setPadding(padding, paddingV, padding, paddingV);
            }

            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            screenView.setLayoutParams(layoutParams);
            screenView.setBackgroundResource(R.drawable.selectable_background);
            screenView.setClickable(true);
            screenshotContainer.addView(screenView);

            final int position = i;

            screenView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ScreenshotViewer.class);
                    intent.putExtra("screenshot_urls", manifestInfo.screenshots.toArray(new String[] {}));
                    intent.putExtra("screenshot_position", position);
                    startActivityWithFlags(intent);
                }
            });

            Picasso.get().load(ExampleHosts.resolve(manifestInfo.screenshots.get(i))).into(screenView);
        }

        // The spinner is hidden 250 ms after the loads are queued, whether or not the images have
        // arrived.
        screenshotProgress.postDelayed(new Runnable() {
            @Override
            public void run() {
                screenshotProgress.setVisibility(View.GONE);
            }}, 250);
	}
	
	/**
	 * Adds one clickable icon per label in linkLabels that has both a link and an icon, and each
	 * click goes through openLink.
	 */
	protected void populateSocialLinks() {
		LinearLayout linksContainer = (LinearLayout) findViewById(R.id.links_layout);
    	final LinearLayout linkItemsContainer = (LinearLayout) findViewById(R.id.links_container);
    	// Clearing first keeps a repeated call from duplicating icons.
    	linkItemsContainer.removeAllViews();
    	
    	int padding = BaseLayoutView.dipToPixels(getContext(), 4);
    	int iconSize = BaseLayoutView.dipToPixels(getContext(), 48);
    	int socialItemsPopulated = 0;
    	
    	for (String name: linkLabels) {
    		String[] info = getSocialLink(name);
    		
    		if (info != null) {
    			final String link = info[0];
    			String icon = info[1];
    			final LinearLayout linkItemContainer = new LinearLayout(getContext());
    			final ImageView itemImageView = new ImageView(getContext());
    			itemImageView.setPadding(padding, padding, padding, padding);
    			linkItemContainer.setOrientation(LinearLayout.HORIZONTAL);
    			linkItemContainer.setBackgroundResource(R.drawable.selectable_background);
    			linkItemContainer.setClickable(true);
    			linkItemContainer.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					openLink(link);
    				}});
    			linkItemContainer.addView(itemImageView);
    			linkItemsContainer.addView(linkItemContainer);

                Picasso.get().load(ExampleHosts.resolve(icon)).resize(iconSize, iconSize).centerCrop().into(itemImageView);

                socialItemsPopulated++;
    		}
    	}
    	
    	// The section is shown only when at least one icon was added and it is not INVISIBLE. An
    	// INVISIBLE section with icons, or any section without icons, is set to GONE.
    	if (socialItemsPopulated > 0 && linksContainer.getVisibility() != View.INVISIBLE)
    		linksContainer.setVisibility(View.VISIBLE);
    	else if (linksContainer.getVisibility() != View.GONE)
    		linksContainer.setVisibility(View.GONE);
	}
	
	/**
	 * Needed before showing a different ROM; while cachedIcon is non-null, setupActionBar reuses
	 * it.
	 */
	public void clearCachedIcon() {
		cachedIcon = null;
	}
	
	/**
	 * Configures the support action bar for the two host activities shown here; any other host is
	 * left unchanged.
	 */
	protected void setupActionBar() {
		if (getActivity() instanceof RomInstallerActivity) {
            final RomInstallerActivity activity = (RomInstallerActivity) getActivity();
            final ActionBar bar = activity.getSupportActionBar();

            bar.setDisplayUseLogoEnabled(false);
            bar.setDisplayShowTitleEnabled(true);
            bar.setTitle(manifestInfo.name);
            bar.setHomeButtonEnabled(true);
            bar.setDisplayHomeAsUpEnabled(false);
            // The sliding menu is disabled while the details page is shown in the installer
            // activity.
            activity.getSlidingMenu().setSlidingEnabled(false);

            // A cached icon is applied at once. Otherwise it is loaded on a worker thread and
            // applied to the bar through postOnUiThread.
            if (cachedIcon != null) {
                bar.setIcon(cachedIcon);
                return;
            } else {
                (new Thread() {
                    @Override
                    public void run() {
                        try {
                            // Picasso's synchronous get() blocks, so it runs on this worker
                            // thread.
                            Bitmap bitmap = Picasso.get().load(ExampleHosts.resolve(manifestInfo.iconUrl)).get();
                            cachedIcon = new BitmapDrawable(getResources(), bitmap);
                        } catch (Exception e) {
                            // Any load failure caches the placeholder, so later pages also reuse
                            // it until clearCachedIcon is called.
                            cachedIcon = getDrawable(R.drawable.ic_rom_placeholder);
                        }

                        postOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bar.setIcon(cachedIcon);
                            }
                        });
                    }
                }).start();
            }
        } else if (getActivity() instanceof RomDetailsActivity) {
            // In the standalone details activity the bar shows an up button; the title is not set
            // here.
            final ActionBar bar = ((RomDetailsActivity) getActivity()).getSupportActionBar();
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeButtonEnabled(true);

            if (cachedIcon != null) {
                bar.setIcon(cachedIcon);
                return;
            } else {
                (new Thread() {
                    @Override
                    public void run() {
                        try {
                            Bitmap bitmap = Picasso.get().load(ExampleHosts.resolve(manifestInfo.iconUrl)).get();
                            cachedIcon = new BitmapDrawable(getResources(), bitmap);
                        } catch (Exception e) {
                            cachedIcon = getDrawable(R.drawable.ic_rom_placeholder);
                        }

                        postOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bar.setIcon(cachedIcon);
                            }
                        });
                    }
                }).start();
            }
        }
	}
}
