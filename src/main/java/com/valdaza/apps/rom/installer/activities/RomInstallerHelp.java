package com.valdaza.apps.rom.installer.activities;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.valdaza.apps.rom.installer.billing.BillingActivity2;
import com.valdaza.apps.rom.installer.upgrade.PlanView;
import com.jrummyapps.rominstaller.R;
import com.squareup.picasso.Picasso;

import app.ui.font.FontHelper;

public class RomInstallerHelp extends BillingActivity2 {

	private StringBuilder htmlBuilder;
	private ScrollView scrollView;

	/**
	 * Each row is {image URL as a String, ImageView id as an Integer}. loadImages casts index 0
	 * and index 1 to exactly those types, so a row with swapped or differently typed entries fails
	 * with a ClassCastException at runtime. Every id must exist in rom_installer_help.
	 */
	private static final Object[][] imageEntries = {
			{"https://media.example/android/apps/rom-installer/graphics/big-banner.png", R.id.help_banner},
			{"https://media.example/android/apps/rom-installer/graphics/rom-details.png", R.id.help_rom_details_image},
			{"https://media.example/android/apps/rom-installer/graphics/download-notification.png", R.id.help_download_notification_image},
			{"https://media.example/android/apps/rom-installer/graphics/download-finished-notification.png", R.id.help_download_finished_image},
			{"https://media.example/android/apps/rom-installer/graphics/rom-update-view.png", R.id.help_rom_update_image}
	};

	/**
	 * This must run after setContentView, since the target views are looked up in the inflated
	 * layout. Picasso fetches asynchronously, so the views stay empty until each download
	 * finishes. A failed download leaves that view without an image.
	 */
	private void loadImages() {
		for (Object[] imageEntry : imageEntries) {
			Picasso.get().load((String) imageEntry[0]).into((ImageView) findViewById((Integer) imageEntry[1]));
		}
	}

	/**
	 * Posting defers the scroll until after the pending layout pass, because before layout
	 * getTop() is still 0 and the scroll would stay at the top. getTop() is measured from the
	 * view's own parent, so a target only lands in the right place when that parent is the
	 * ScrollView's single child. A target nested deeper would scroll to its offset inside its
	 * container instead.
	 */
	private void scrollToView(final int id) {
		scrollView.post(new Runnable() {
			public void run() {
				scrollView.smoothScrollTo(0, findViewById(id).getTop());
			}
		});
	}

	private boolean navigationReady;
	/**
	 * Each row is {string resource for the dropdown label, id of the view to scroll to}. The
	 * dropdown is built from this array in row order, and the selected position indexes it
	 * directly. Adding, removing or reordering a row therefore changes the label and the target
	 * together. Each id must exist in the inflated layout, or findViewById in scrollToView returns
	 * null.
	 */
	private static final int[][] sectionTargets = {
			{R.string.help_section_about, R.id.help_banner},
			{R.string.help_section_roms, R.id.help_roms_title},
			{R.string.help_section_backups, R.id.help_backups_title},
			{R.string.help_section_recovery, R.id.help_recovery_title},
			{R.string.help_section_install, R.id.help_install_title},
			{R.string.help_section_updates, R.id.help_updates_title}
	};

	/**
	 * The labels are resolved from resources here, so the dropdown follows the device locale. The
	 * list has one entry per sectionTargets row, in the same order.
	 */
	private void setupNavigation() {
		String[] sections = new String[sectionTargets.length];
		for (int i = 0; i < sections.length; i++) {
			sections[i] = getString(sectionTargets[i][0]);
		}
		ArrayAdapter<String> list = new ArrayAdapter<>(getBaseContext(),
				android.R.layout.simple_spinner_item, sections);

		list.setDropDownViewResource(R.layout.spinner_dropdown_item);

		// This assumes the activity theme supplies an action bar; getSupportActionBar returns null
		// when it does not. List navigation mode replaces the title, which is why the title is
		// hidden just below.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setHomeButtonEnabled(true);
		// Enabling the up affordance makes taps on it arrive as android.R.id.home in
		// onOptionsItemSelected, which finishes the activity.
		actionBar.setDisplayHomeAsUpEnabled(true);

		actionBar.setListNavigationCallbacks(list, new ActionBar.OnNavigationListener() {

			@Override
			public boolean onNavigationItemSelected(int itemPosition, long itemId) {
				// Ignore the initial selection made when the list is attached
				if (!navigationReady) {
					navigationReady = true;
					return false;
				}
				// itemPosition always lies within sectionTargets, because the adapter was built
				// from that same array.
				scrollToView(sectionTargets[itemPosition][1]);
				return true;
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rom_installer_help);

		// setupNavigation runs before scrollView is assigned. This only works because the first
		// selection callback returns before scrollToView is reached. A change that lets that first
		// callback scroll would have to move the scrollView lookup above this call.
		setupNavigation();

		scrollView = (ScrollView) findViewById(R.id.help_scroll_view);

		TextView title = (TextView) findViewById(R.id.help_title);
		TextView desc01 = (TextView) findViewById(R.id.help_about_text);
		TextView title0 = (TextView) findViewById(R.id.help_roms_title);
		TextView desc0 = (TextView) findViewById(R.id.help_roms_text);
		TextView title1 = (TextView) findViewById(R.id.help_backups_title);
		TextView desc1 = (TextView) findViewById(R.id.help_backups_text);
		TextView desc1b = (TextView) findViewById(R.id.help_roms_how_to);
		TextView desc1c = (TextView) findViewById(R.id.help_roms_tips);
		TextView title2 = (TextView) findViewById(R.id.help_recovery_title);
		TextView desc2 = (TextView) findViewById(R.id.help_recovery_text);
		TextView title3 = (TextView) findViewById(R.id.help_install_title);
		TextView desc3 = (TextView) findViewById(R.id.help_install_text);
		TextView title4 = (TextView) findViewById(R.id.help_updates_title);
		TextView desc4 = (TextView) findViewById(R.id.help_updates_text);
		TextView desc4b = (TextView) findViewById(R.id.help_updates_how_to);

		// The two typefaces are loaded once here and reused: the regular face in bold for section
		// titles, and the light face for body text.
		AssetManager as = getAssets();
		Typeface tf = FontHelper.getRobotoRegular(as);
		Typeface tf2 = FontHelper.getRobotoLight(as);

		title.setTypeface(tf, Typeface.BOLD);
		title0.setTypeface(tf, Typeface.BOLD);
		title1.setTypeface(tf, Typeface.BOLD);
		title2.setTypeface(tf, Typeface.BOLD);
		title3.setTypeface(tf, Typeface.BOLD);
		title4.setTypeface(tf, Typeface.BOLD);
		desc01.setTypeface(tf2);
		desc0.setTypeface(tf2);
		desc1b.setTypeface(tf2);
		desc1c.setTypeface(tf2);
		desc1.setTypeface(tf2);
		desc2.setTypeface(tf2);
		desc3.setTypeface(tf2);
		desc4.setTypeface(tf2);
		desc4b.setTypeface(tf2);

		loadImages();

		// A long press on the help title opens WelcomeActivity. Returning true consumes the press
		// so no normal click follows it.
		title.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Intent info = new Intent(RomInstallerHelp.this, WelcomeActivity.class);
				startActivity(info);
				return true;
			}
		});

		// A fresh builder is started for each block of text. Each block is rendered with
		// Html.fromHtml into exactly one TextView, so appending to the previous builder would
		// repeat earlier sections in the next view.
		htmlBuilder = new StringBuilder();

		htmlBuilder.append("<p>ROM Installer, by Northwind Software, is the best way to find " + "and install custom ROMs and ZIPs. It is a must have app for " + "any root user.</p>");
		htmlBuilder.append("<p>You will find more ROMs available than any other app on " + "the Google Play Store. It has many of the same features you will " + "find in Goo Manager, ROM Manager, ZipInstaller and other similar " + "products.</p>");
		htmlBuilder.append("<p>Installing ROMs like Android Open Kang Project (AOKP), " + "CyanogenMod, Paranoid Android, Miui and others is easy. Some " + "devices will not show as many ROMs because of the lack of " + "support for that specific device. Please contact your ROM developer " + "to add their ROM to ROM Installer or goo.im</p>");
		htmlBuilder.append("<p>ROM Installer also offers the fastest way to install the most " + "recent recovery. All TWRP recoveries are hosted on our fast server " + "and updated on a constant basis. No other app offers an easier way.</p>");

		String introductionText = htmlBuilder.toString();
		// This block has no links, so no movement method is set on it. If a link is added here, it
		// would not respond to taps until one is set.
		desc01.setText(Html.fromHtml(introductionText));

		htmlBuilder = new StringBuilder();
		htmlBuilder.append("<p><b><big>What is a ROM?</big></b></p>");
		htmlBuilder.append("<p>A ROM is a modified version of the Android OS. ROMs are often " + "built from the Android Open Source Project (AOSP) with added " + "features. ROM Installer offers many popular ROMs to " + "download for supported devices, including <a href=\"http://www.cyanogenmod.org/\">CyanogenMod</a>, " + "<a href=\"http://www.paranoid-rom.com/\">Paranoid Android</a>, <a href=\"http://en.miui.com/\">MIUI</a> and <a href=\"http://aokp.co/\">AOKP</a> (Android " + "Open Kang Project). There are countless other ROMs and ZIPs you can install too.</p>");

		htmlBuilder.append("<br>");

		htmlBuilder.append("<p><b><big>ROM Downloads &amp; Details</big></b></p>");
		htmlBuilder.append("<p>When you first open ROM Installer a list of supported device " + "will be loaded. You must have an internet connection to list the " + "most recent ROMs. Wifi is highly recommended when downloading ROMs " + "because they are usually large ZIP files.</p>");
		htmlBuilder.append("<p>When clicking on a ROM in the list you will be presented with the ROM details " + "page. This page offers screenshots, comments, likes, view counts, descriptions, a list of files to download and install " + "and links to the ROM developer's social media sites. </p>");

		String romDownloadDetails = htmlBuilder.toString();
		desc0.setText(Html.fromHtml(romDownloadDetails));
		// LinkMovementMethod is what makes the <a> spans in this text respond to taps. Without it
		// the links render but do nothing. Every block that contains an anchor sets it after its
		// text.
		desc0.setMovementMethod(LinkMovementMethod.getInstance());

		htmlBuilder = new StringBuilder();
		// The leading <br> adds a gap between this block and the text view above it, because each
		// section is split across several TextViews.
		htmlBuilder.append("<br><p><b><big><font color=\"#888888\">How To:</font> Download &amp; Install a ROM</big></b></p>");

		// The <small> opened here closes after the last step, so the whole numbered list renders
		// at reduced size. Each How To list repeats this open and close pair.
		htmlBuilder.append("<small>");
		// The &#160; is a non-breaking space that indents each numbered step. Html.fromHtml
		// collapses a plain leading space, so it would not produce the indent. Each step is its
		// own <p>, so the steps render as separate paragraphs.
		htmlBuilder.append("<p>&#160;<font color=\"#0099CC\">1.</font> Download and install <a href=\"http://play.google.com/store/apps/details?id=com.example.rom.installer\"><b>ROM Installer</b></a> from Google Play.</p>");
		htmlBuilder.append("<p>&#160;<font color=\"#0099CC\">2.</font> Click on the ROM Developer of your choice.</p>");
		htmlBuilder.append("<p>&#160;<font color=\"#0099CC\">3.</font> Under the 'Download' section click the 'Download' button from the quickaction menu.</p>");
		htmlBuilder.append("<p>&#160;<font color=\"#0099CC\">4.</font> The file will be downloaded in a background service and notify you when completed.</p>");
		htmlBuilder.append("<p>&#160;<font color=\"#0099CC\">5.</font> Once the download is complete, click the notification and it will open a new ROM Install activity.</p>");
		htmlBuilder.append("<p>&#160;<font color=\"#0099CC\">6.</font> In the ROM Installer select the option to wipe and backup your current ROM " + "(optional but suggested).</p>");
		htmlBuilder.append("<p>&#160;<font color=\"#0099CC\">7.</font> Click install and confirm to reboot your device into recovery mode.</p>");
		htmlBuilder.append("</small>");

		String romDownloadHowTo = htmlBuilder.toString();
		desc1b.setText(Html.fromHtml(romDownloadHowTo));
		desc1b.setMovementMethod(LinkMovementMethod.getInstance());

		htmlBuilder = new StringBuilder();
		htmlBuilder.append("<br><p><b><big>Tips and Tricks:</big></b></p>");
		htmlBuilder.append("<p>Before installing a ROM you should always know how to " + "'unbrick' your device incase anything should go wrong. Installing " + "custom operating systems can be dangerous and rooting most likely " + "voids your warranty. Northwind Software claims no responsibility for any " + "damaged or 'bricked' devices, loss of data or any other damage that could " + "come from installing third party operating systems.</p>");

		htmlBuilder.append("<p>Always remember to have a current backup and keep your apps " + "and data backed up. Forum members at websites like <a href=\"https://www.google.com/url?sa=t&amp;rct=j&amp;q=&amp;esrc=s&amp;source=web&amp;cd=1&amp;cad=rja&amp;ved=0CC8QFjAA&amp;url=http%3A%2F%2Fwww.xda-developers.com%2F&amp;ei=5LFTUpK3L4fJiQLNnIGYBg&amp;usg=AFQjCNH62mgLmJgIdCDZ6REAyACSY8PpUA&amp;sig2=U5EG8Nm7JYsgZnB-rHepJw&amp;bvm=bv.53760139,d.cGE\">XDA-Developers</a> or <a href=\"https://www.google.com/url?sa=t&amp;rct=j&amp;q=&amp;esrc=s&amp;source=web&amp;cd=1&amp;cad=rja&amp;ved=0CC0QFjAA&amp;url=http%3A%2F%2Frootzwiki.com%2F&amp;ei=A7JTUoevMcPiiwLk4YGgDw&amp;usg=AFQjCNFv0tJ5pMRvEsE4UsHHNo8SeDE5Hg&amp;sig2=-xt_ok-5AIRL8XOh7FkfyQ&amp;bvm=bv.53760139,d.cGE\">RootzWiki</a> are helpful tools when you have questions about " + "flashing a new ROM or ZIP.</p>");

		String romDownloadandInstallTips = htmlBuilder.toString();
		desc1c.setText(Html.fromHtml(romDownloadandInstallTips));
		desc1c.setMovementMethod(LinkMovementMethod.getInstance());

		htmlBuilder = new StringBuilder();
		htmlBuilder.append("<p><b><big>What is a nandroid backup?</big></b></p>");

		htmlBuilder.append("<p>A Nandroid backup is a backup of your " + "entire Android system saved to your SDcard. Due to the possibility " + "of anything going wrong when changing aspects of the Android system, " + "we highly recommend that you have a current Nandroid Backup. By having " + "a current Nandroid backup you can manually restore your device through " + "recovery.</p>");

		htmlBuilder.append("<br><p><b><big><font color=\"#888888\">How To:</font> Create a Nandroid Backup</big></b></p>");
		htmlBuilder.append("<small>");
		htmlBuilder.append("<p>&#160;<font color=\"#0099CC\">1.</font> Download and install <a href=\"http://play.google.com/store/apps/details?id=com.example.rom.installer\"><b>ROM Installer</b></a> from Google Play.</p>");
		htmlBuilder.append("<p>&#160;<font color=\"#0099CC\">2.</font> Click menu -> Create Backup</p>");
		htmlBuilder.append("<p>&#160;<font color=\"#0099CC\">3.</font> Enter the desired name of the backup (no spaces allowed)</p>");
		htmlBuilder.append("<p>&#160;<font color=\"#0099CC\">4.</font> Click 'OK' and then confirm to reboot into recovery mode.</p>");
		htmlBuilder.append("</small>");

		htmlBuilder.append("<br><p><b><big><font color=\"#888888\">How To:</font> Restore a Nandroid Backup</big></b></p>");
		htmlBuilder.append("<small>");
		htmlBuilder.append("<p>&#160;<font color=\"#0099CC\">1.</font> Download and install <a href=\"http://play.google.com/store/apps/details?id=com.example.rom.installer\"><b>ROM Installer</b></a> from Google Play.</p>");
		htmlBuilder.append("<p>&#160;<font color=\"#0099CC\">2.</font> Slide from left to right to open the sliding drawer.</p>");
		htmlBuilder.append("<p>&#160;<font color=\"#0099CC\">3.</font> Click 'BACKUP &amp; RESTORE'</p>");
		htmlBuilder.append("<p>&#160;<font color=\"#0099CC\">4.</font> Select the backup you want to manage or restore</p>");
		htmlBuilder.append("<p>&#160;<font color=\"#0099CC\">5.</font> Click 'Restore' and then confirm to reboot into recovery mode.</p>");
		htmlBuilder.append("</small>");

		htmlBuilder.append("<br><p><b><big><font color=\"#888888\">How To:</font> Extract Files from a Nandroid</big></b></p>");
		htmlBuilder.append("<small>");
		htmlBuilder.append("<p>&#160;<font color=\"#0099CC\">1.</font> Download and install <a href=\"http://play.google.com/store/apps/details?id=com.example.rom.installer\"><b>ROM Installer</b></a> from Google Play.</p>");
		htmlBuilder.append("<p>&#160;<font color=\"#0099CC\">2.</font> Slide from left to right to open the sliding drawer.</p>");
		htmlBuilder.append("<p>&#160;<font color=\"#0099CC\">3.</font> Click 'BACKUP &amp; RESTORE'</p>");
		htmlBuilder.append("<p>&#160;<font color=\"#0099CC\">4.</font> Select the backup you want to extract files from</p>");
		htmlBuilder.append("<p>&#160;<font color=\"#0099CC\">5.</font> Click 'Extract' and then select which tar file you would like work with.</p>");
		htmlBuilder.append("<p>&#160;<font color=\"#0099CC\">6.</font> You will see two tabs (Files, Apps). You can extract and restore app data and files from previous backups.</p>");
		htmlBuilder.append("</small>");

		htmlBuilder.append("<br><p><b><big>Tips and Tricks:</big></b></p>");
		htmlBuilder.append("<p>ROM Installer supports both TWRP and CWMR backups. You need to have the " + "correct recovery installed to restore a backup (TWRP backups cannot be restored " + "in CWMR). If you update your recovery manually don't forget to update the " + "recovery settings in ROM Installer.</p>");
		htmlBuilder.append("<p>Upgrading ROM Installer enabled the 'Extract' feature. This can be used to " + "restore apps and old system files quickly. More features and planned in this section for " + "the future.</p>");

		htmlBuilder.append("<br><p><b><big>Things You Should Know:</big></b></p>");
		htmlBuilder.append("<p>Creating a backup requires you to install a custom recovery. ROM Installer " + "supports TWRP and CWM recovery. Please read more about recoveries in the 'FLASH " + "RECOVERY' section.</p>");

		htmlBuilder.append("");

		String backupRestoreText = htmlBuilder.toString();
		desc1.setText(Html.fromHtml(backupRestoreText));
		desc1.setMovementMethod(LinkMovementMethod.getInstance());

		htmlBuilder = new StringBuilder();
		htmlBuilder.append("<p><b><big>Things You Should Know:</big></b></p>");
		htmlBuilder.append("<p>After rooting your Android device, installing a " + "recovery is the most important next step. <strong>What is recovery?</strong> " + "In Android, recovery refers to the dedicated, bootable partition that has the " + "recovery console installed. A custom recovery offers much more than the default " + "recovery that comes pre-installed on your device. It allows you to install " + "custom ROMs, wipe partitions and restore your phone when 'soft bricked'. Before " + "rooting and changing anything you should become familiar with a custom recovery.</p>");

		htmlBuilder.append("<p>ROM Installer goes to great lengths to get you the most recent recovery " + "for your device. It has thousands of recoveries hosted on our fast servers to meet " + "your rooting needs. ROM Installer is the easiest way to install your favorite " + "custom recovery.</p>");

		htmlBuilder.append("<br><p><b><big><font color=\"#888888\">How To:</font> Install a Custom Recovery</big></b></p>");
		htmlBuilder.append("<small>");
		htmlBuilder.append("<p>&#160;<font color=\"#0099CC\">1.</font> Download and install <a href=\"http://play.google.com/store/apps/details?id=com.example.rom.installer\"><b>ROM Installer</b></a> from Google Play.</p>");
		htmlBuilder.append("<p>&#160;<font color=\"#0099CC\">2.</font> Slide from left to right to open the sliding drawer.</p>");
		htmlBuilder.append("<p>&#160;<font color=\"#0099CC\">3.</font> Click 'FLASH RECOVERY'. A list of supported recoveries for your device will be listed.</p>");
		htmlBuilder.append("<p>&#160;<font color=\"#0099CC\">4.</font> Select the recovery of your choice and click 'Yes' to confirm your install.</p>");
		htmlBuilder.append("<p>&#160;<font color=\"#0099CC\">5.</font> The recovery will download to your SDcard and be installed.</p>");
		htmlBuilder.append("<p>&#160;<font color=\"#0099CC\">6.</font> To reboot into recovery mode you can click the menu -> Reboot Recovery.</p>");
		htmlBuilder.append("</small>");

		htmlBuilder.append("<br><p><b><big>Supported Recoveries:</big></b></p>");

		htmlBuilder.append("<br><strong><b>Team Win Recovery Project (TWRP)</strong></b>");
		htmlBuilder.append("<p>We recommend that you use <a href=\"http://teamw.in/project/twrp2\">Team Win Recovery (TWRP)</a>. " + "TWRP will allow you to easily install any ROM using ROM Installer. TWRP is a " + "custom recovery built with ease of use and customization in mind. TWRP is built " + "off AOSP recovery and has the standard recovery options and much more. It's a " + "fully touch driven user interface - no more volume rocker or power buttons to mash. " + "The GUI is also fully XML driven and completely theme-able. You can change just " + "about every aspect of the look and feel.</p>");

		htmlBuilder.append("<br><strong><b>Clockworkmod Recovery (CWMR)</strong></b>");
		htmlBuilder.append("<p><a href=\"http://www.clockworkmod.com/rommanager\">ClockworkMod Recovery</a> " + "is popular and has been around for years. Unfortunately this developer " + "blocked all other apps from using the official version of ClockworkMod " + "recovery unless ROM Manager Premium is installed on the device. If you " + "choose to use CWMR then ROM Installer needs <a href=\"https://play.google.com/store/apps/details?id=com.example.rommanager&amp;hl=en\">ROM Manager</a> " + "to install custom ROMs.</p>");

		htmlBuilder.append("<p>After you have selected the recovery you would like to use just tap on " + "it. The recovery will download and install.</p>");

		String romInstallerRecoveriesText = htmlBuilder.toString();
		desc2.setText(Html.fromHtml(romInstallerRecoveriesText));
		desc2.setMovementMethod(LinkMovementMethod.getInstance());

		htmlBuilder = new StringBuilder();
		htmlBuilder.append("<p><b><big>Things You Should Know:</big></b></p>");
		htmlBuilder.append("<p>Installing multiple ZIP packages at once has never been easier with ROM Installer. " + "You can drag and drop files to order when each flashable ZIP will be installed. " + "Before your recovery installs any packages, you can choose to backup your current " + "ROM and wipe data and cache partitions.</p>");

		htmlBuilder.append("<br><p><b><big><font color=\"#888888\">How To:</font> Install a Custom ROM</big></b></p>");
		htmlBuilder.append("<small>");
		htmlBuilder.append("<p>&#160;<font color=\"#0099CC\">1.</font> Download and install <a href=\"http://play.google.com/store/apps/details?id=com.example.rom.installer\"><b>ROM Installer</b></a> from Google Play.</p>");
		htmlBuilder.append("<p>&#160;<font color=\"#0099CC\">2.</font> Download the ROM and any extra packages (Like GAPPS). Use the ROM list to navigate and install your favorite ROM.</p>");
		htmlBuilder.append("<p>&#160;<font color=\"#0099CC\">3.</font> Once the ROM download is finished click on the notification to open the ROM Installer</p>");
		htmlBuilder.append("<p>&#160;<font color=\"#0099CC\">4.</font> Select to backup your current ROM and wipe data and cache if desired/required.</p>");
		htmlBuilder.append("<p>&#160;<font color=\"#0099CC\">5.</font> Click \"INSTALL\" and confirm to reboot into recovery mode and install your ROM</p>");
		htmlBuilder.append("</small>");

		htmlBuilder.append("<br><p><b><big>ROM PRE-INSTALLATION:</big></b></p>");
		htmlBuilder.append("<p><strong><b>Backup Existing ROM:</strong></b> This will create a backup in your recoveries default backup directory " + "that you can restore later. You can locate your backup in the 'BACKUP & RESTORE' section after you " + "install your ROM/ZIPs.</p>");

		htmlBuilder.append("<p><strong><b>Wipe Data and Cache:</strong></b> This will wipe any apps and data. It is important to backup your apps and data before installing " + "a ROM. You can use ROM Toolbox's App Manager or another of your favorite backup apps to easily restore app data afterward. </p>");

		htmlBuilder.append("<p><strong><b>Install Queue:</strong></b> To add ZIP packages to the install queue click on the 'ADD ZIP' button. You can either add a flashable ZIP package via " + "a built in file browser or from the files saved in the download database that ROM Installer manages. " + "Once you have added your ZIP packages you can re-order them using the drag and drop " + "feature, slide them to the right or left to remove them from the list and click them to see more " + "information about the file.</p>");

		htmlBuilder.append("<br><p><b><big>Installing ROMs & ZIPs:</big></b></p>");
		htmlBuilder.append("<p>The ROM Installation depends on your custom recovery. When you click on the 'INSTALL' button " + "(located at the bottom of the screen) it will ask you to confirm to reboot into recovery and install " + "the ZIP package. </p>");

		htmlBuilder.append("<p>If you are using an officially built version of ClockworkMod recovery then ROM Manager is needed to install a single " + "ZIP package. If you want to install multiple ZIP packages and also use the official version of CWMR then " + "ROM Manager Premium also needs to be installed in order for ROM Installer to work correctly in recovery mode. </p>");

		String installingRomsAndZipsText = htmlBuilder.toString();
		desc3.setText(Html.fromHtml(installingRomsAndZipsText));
		desc3.setMovementMethod(LinkMovementMethod.getInstance());

		htmlBuilder = new StringBuilder();
		htmlBuilder.append("<p><b><big>Receiving notifications for ROM updates:</big></b></p>");
		htmlBuilder.append("<p>Installing the latest build of your ROM can become exciting and addicting to see the new " + "features. The ROM Update service provided in ROM Installer checks for new ROMs on <a href=\"http://goo.im/\">goo.im</a> and " + "the individual developer's server (if enabled).</p>");

		String romUpdatesText = htmlBuilder.toString();
		desc4.setText(Html.fromHtml(romUpdatesText));
		desc4.setMovementMethod(LinkMovementMethod.getInstance());

		htmlBuilder = new StringBuilder();
		htmlBuilder.append("<br><p><b><big><font color=\"#888888\">How To:</font> Enable ROM Notifications</big></b></p>");
		htmlBuilder.append("<small>");
		htmlBuilder.append("<p>&#160;<font color=\"#0099CC\">1.</font> Download and install <a href=\"http://play.google.com/store/apps/details?id=com.example.rom.installer\"><b>ROM Installer</b></a> from Google Play.</p>");
		htmlBuilder.append("<p>&#160;<font color=\"#0099CC\">2.</font> Open the sliding drawer and select 'ROM UPDATES'</p>");
		htmlBuilder.append("<p>&#160;<font color=\"#0099CC\">3.</font> Select the time interval (from the dropdown menu) and the time of day to run the service.</p>");
		htmlBuilder.append("<p>&#160;<font color=\"#0099CC\">4.</font> Make sure the Switch is set to 'ON'</p>");
		htmlBuilder.append("<p>&#160;<font color=\"#0099CC\">5.</font> If an update is available you will see a notification in your app drawer. Clicking on the notification will start " + "a new activity to download the ZIP from ROM Installer or goo.im.</p>");
		htmlBuilder.append("</small>");

		// The builder is passed straight in here rather than through a named string. The result is
		// the same as in the other blocks.
		desc4b.setText(Html.fromHtml(htmlBuilder.toString()));
		desc4b.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is matched by case 1 in onOptionsItemSelected, so the two values have to
		// change together.
		menu.add(0, 1, 0, R.string.plans).setIcon(R.drawable.ic_plans)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		// The superclass result is returned so that menu items contributed by BillingActivity2 are
		// kept alongside the Plans item.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// This is the Plans menu item added in onCreateOptionsMenu.
		case 1:
			PlanView.showUpgradeDialog(RomInstallerHelp.this);
			return true;
		// This id comes from the up affordance enabled in setupNavigation. Finishing returns to
		// whatever activity started this one.
		case android.R.id.home:
			finish();
			return true;
		default:
			// Any other ids are handed to the superclass, so items it adds keep their own
			// handling.
			return super.onOptionsItemSelected(item);
		}
	}
}
