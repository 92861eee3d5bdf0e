/*
 * Builds the plan picker shown in the upgrade dialog. It works out the user's tier from stored
 * purchase flags, chooses which product key each of the three rows will sell, and fills each
 * button with the purchase manager's price or fixed fallback text. Tapping a label opens an info
 * dialog. Tapping a button closes the upgrade dialog and starts a purchase with that row's key.
 * Static fields hold the last resolved plan, the sale and developer flags, and a weak reference to
 * the open upgrade dialog; showUpgradeDialog builds the view first, so the title uses the plan
 * that was just resolved.
 */
package com.valdaza.apps.rom.installer.upgrade;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.dialog.AlertDialog;
import app.prefs.SharedPrefs;
import app.ui.font.FontHelper;
import com.valdaza.apps.rom.installer.billing.PurchaseManager;
import com.valdaza.apps.rom.installer.billing.PurchaseManagerProvider;
import com.valdaza.apps.views.BaseLayoutView;
import com.jrummyapps.rominstaller.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PlanView extends BaseLayoutView implements View.OnClickListener {

    /**
     * Developer counts as free: isFreeTier returns true for it, and the constructor's default
     * branch treats it like Free.
     */
    public static enum PlanType { Free, Developer, Basic, Premium, Gold }
    /**
     * Each call to resolvePlan overwrites this, so it only reflects the most recent resolution;
     * showUpgradeDialog reads it right after the constructor has refreshed it.
     */
    public static PlanType currentPlan = PlanType.Free;
    /**
     * Read only in the constructor's default branch, so the sale keys replace the full-price keys
     * only for Free or Developer users.
     */
    public static boolean onSale = false;
    /**
     * Checked only after every purchase flag is false, so a bought tier always takes precedence
     * over developer mode.
     */
    public static boolean developerMode = false;

    // Basic
    private TextView basicLabel;
    private Button basicButton;
    /**
     * The constructor replaces this initial value before any use; null later means the user
     * already owns this tier and the row is hidden.
     */
    private String basicPlanKey = "rom_installer_basic_plan";

    // Premium
    private TextView premiumLabel;
    private Button premiumButton;
    private String premiumPlanKey = "rom_installer_premium_plan";

    // Gold
    private TextView goldLabel;
    private Button goldButton;
    private String goldPlanKey = "rom_installer_gold_plan";

    // Footer
    private TextView footerLabel;

    /**
     * When this is null, every price falls back to the fixed text and a button tap only closes the
     * upgrade dialog.
     */
    @Nullable private PurchaseManager billingClient;

    /**
     * Looks up the views in root, wires all six as click targets, then picks the product keys from
     * the resolved plan and fills in labels, prices and fonts; the keys stay on the instance for
     * later button taps.
     */
    public PlanView(Context c, ViewGroup root, PurchaseManager billingClient) {
        super(c, root);
        this.billingClient = billingClient;

        basicLabel = (TextView) findView(R.id.basic_label);
        premiumLabel = (TextView) findView(R.id.premium_label);
        goldLabel = (TextView) findView(R.id.gold_label);
        basicButton = (Button) findView(R.id.basic_button);
        premiumButton = (Button) findView(R.id.premium_button);
        goldButton = (Button) findView(R.id.gold_button);
        footerLabel = (TextView) findView(R.id.footer_label);

        basicLabel.setOnClickListener(this);
        premiumLabel.setOnClickListener(this);
        goldLabel.setOnClickListener(this);
        basicButton.setOnClickListener(this);
        premiumButton.setOnClickListener(this);
        goldButton.setOnClickListener(this);

        String footer = "<strong><font color=\"#0099CC\">Click on a plan to learn more about it</font></strong>" +
                "<br>Upgrading is a one time purchase.<br><big><b>Thank you</b> for your support.</big>";
        Typeface roboto = FontHelper.getRobotoLight(getContext().getAssets());
        Typeface robotoRegular = FontHelper.getRobotoRegular(getContext().getAssets());

        // A Basic owner gets no basic key and the two upgrade keys for premium and gold, so those
        // buttons sell the upgrade product instead of the full plan; a Premium owner only sees the
        // gold upgrade.
        final PlanType plan = resolvePlan(c);
        switch (plan) {
            case Basic:
                basicPlanKey = null;
                premiumPlanKey = "rom_installer_basic_upgrade_to_premium";
                goldPlanKey = "rom_installer_basic_upgrade_to_gold";
                break;

            case Premium:
                basicPlanKey = null;
                premiumPlanKey = null;
                goldPlanKey = "rom_installer_premium_upgrade_to_gold";
                break;

            case Gold:
                basicPlanKey = null;
                premiumPlanKey = null;
                goldPlanKey = null;
                break;

            default:
                if (onSale) {
                    basicPlanKey = "rom_installer_basic_sale";
                    premiumPlanKey = "rom_installer_premium_sale";
                    goldPlanKey = "rom_installer_gold_sale";
                } else {
                    basicPlanKey = "rom_installer_basic_plan";
                    premiumPlanKey = "rom_installer_premium_plan";
                    goldPlanKey = "rom_installer_gold_plan";
                }
                break;
        }

        // Basic
        String basicPrice = billingClient != null ? billingClient.getPrice(basicPlanKey) : null;
        // Each row follows the same pattern: hide the row when its key is null, otherwise show the
        // store price, or the fixed fallback text when that price is empty. Sale keys also relabel
        // the row with a red discount line.
        if (basicPlanKey == null) {
            // User has basic or higher plan
            findView(R.id.basic_plan_row).setVisibility(View.GONE);
        } else if (basicPlanKey.equals("rom_installer_basic_plan")) {
            // Full price
            basicButton.setText(Html.fromHtml(TextUtils.isEmpty(basicPrice) ? "<small>$</small>1<b>.</b><small>99</small>" : basicPrice));
        } else if (basicPlanKey.equals("rom_installer_basic_sale")) {
            // 25% off
            basicButton.setText(Html.fromHtml(TextUtils.isEmpty(basicPrice) ? "<small>$</small>1<b>.</b><small>50</small>" : basicPrice));
            basicLabel.setText(Html.fromHtml("BASIC <br><small><font color=\"#cc0000\">25% OFF</font></small>"));
        }

        // Premium
        String premiumPrice = billingClient != null ? billingClient.getPrice(premiumPlanKey) : null;

        // Premium-or-higher owners lose both lower rows, which leaves only the gold row.
        if (premiumPlanKey == null) {
            // User has premium or higher plan
            findView(R.id.basic_plan_row).setVisibility(View.GONE);
            findView(R.id.premium_plan_row).setVisibility(View.GONE);
        } else if (premiumPlanKey.equals("rom_installer_premium_plan")) {
            // Full price
            premiumButton.setText(Html.fromHtml(TextUtils.isEmpty(premiumPrice) ? "<small>$</small>4<b>.</b><small>99</small>" : premiumPrice));
        } else if (premiumPlanKey.equals("rom_installer_premium_sale")) {
            // 40% off
            premiumButton.setText(Html.fromHtml(TextUtils.isEmpty(premiumPrice) ? "<small>$</small>2<b>.</b><small>99</small>" : premiumPrice));
            premiumLabel.setText(Html.fromHtml("PREMIUM <br><small><font color=\"#cc0000\">40% OFF</font></small>"));
        } else if (premiumPlanKey.equals("rom_installer_basic_upgrade_to_premium")) {
            // Upgrade from basic
            premiumButton.setText(Html.fromHtml(TextUtils.isEmpty(premiumPrice) ? "<small>$</small>3<b>.</b><small>00</small>" : premiumPrice));
        }

        // Gold
        String goldPrice = billingClient != null ? billingClient.getPrice(goldPlanKey) : null;

        // For Gold owners the gold row becomes a donation row. goldPlanKey is reassigned to the
        // donate key, so the gold button buys a donation and onClick skips the gold info dialog.
        if (goldPlanKey == null) {
            // User has gold plan
            findView(R.id.basic_plan_row).setVisibility(View.GONE);
            findView(R.id.premium_plan_row).setVisibility(View.GONE);

            // Now they can donate if they really want
            String donationPrice = billingClient != null ? billingClient.getPrice("rom_installer_donate") : null;
            goldButton.setText(Html.fromHtml(TextUtils.isEmpty(donationPrice) ? "<small>$</small>5<b>.</b><small>00</small>" : donationPrice));
            goldLabel.setText(Html.fromHtml("DONATE"));
            goldLabel.setTextColor(Color.WHITE);
            goldPlanKey = "rom_installer_donate";
            footer = "<b>Thank you</b> for becoming a Gold Member.<br>Donations are greatly appreciated!";
        } else if (goldPlanKey.equals("rom_installer_gold_plan")) {
            // Full price
            goldButton.setText(Html.fromHtml(TextUtils.isEmpty(goldPrice) ? "<small>$</small>9<b>.</b><small>99</small>" : goldPrice));
        } else if (goldPlanKey.equals("rom_installer_gold_sale")) {
            // 50% off
            goldButton.setText(Html.fromHtml(TextUtils.isEmpty(goldPrice) ? "<small>$</small>4<b>.</b><small>99</small>" : goldPrice));
            goldLabel.setText(Html.fromHtml("GOLD <br><small><font color=\"#cc0000\">50% OFF</font></small>"));
        } else if (goldPlanKey.equals("rom_installer_basic_upgrade_to_gold")) {
            // Upgrade from basic
            goldButton.setText(Html.fromHtml(TextUtils.isEmpty(goldPrice) ? "<small>$</small>8<b>.</b><small>00</small>" : goldPrice));
        } else if (goldPlanKey.equals("rom_installer_premium_upgrade_to_gold")) {
            // Upgrade from premium
            goldButton.setText(Html.fromHtml(TextUtils.isEmpty(goldPrice) ? "<small>$</small>5<b>.</b><small>00</small>" : goldPrice));
        }

        // The footer is the default promotional text unless the Gold branch above replaced it with
        // the thank-you message.
        footerLabel.setText(Html.fromHtml(footer));

        basicLabel.setTypeface(roboto);
        premiumLabel.setTypeface(roboto);
        goldLabel.setTypeface(roboto);
        basicButton.setTypeface(robotoRegular);
        premiumButton.setTypeface(robotoRegular);
        goldButton.setTypeface(robotoRegular);
        footerLabel.setTypeface(roboto);
    }

    /**
     * Builds a new list on every call with each product key this view can sell, including the
     * donate key, so callers may modify their copy.
     */
    public static List<String> getPlanKeys() {
        final List<String> keys = new ArrayList<>();
        keys.add("rom_installer_basic_plan");
        keys.add("rom_installer_premium_plan");
        keys.add("rom_installer_gold_plan");
        keys.add("rom_installer_donate");
        keys.add("rom_installer_basic_upgrade_to_premium");
        keys.add("rom_installer_basic_upgrade_to_gold");
        keys.add("rom_installer_premium_upgrade_to_gold");
        keys.add("rom_installer_basic_sale");
        keys.add("rom_installer_premium_sale");
        keys.add("rom_installer_gold_sale");
        return keys;
    }

    /**
     * Checks the stored flags from the highest tier down, using the product keys as preference
     * names. For example, if both rom_installer_basic_plan and rom_installer_basic_upgrade_to_gold
     * are true, the result is Gold. The result is also written to currentPlan.
     */
    public static final PlanType resolvePlan(Context context) {
        SharedPrefs prefs = new SharedPrefs(context);
        // This exact package name is given Gold whatever flags are stored.
        if (context.getPackageName().equals("com.example.toolboxpro")) {
            currentPlan = PlanType.Gold;
        } else if (prefs.getBoolean("rom_installer_gold_plan", false)
                || prefs.getBoolean("rom_installer_gold_sale", false)
                || prefs.getBoolean("rom_installer_basic_upgrade_to_gold", false)
                || prefs.getBoolean("rom_installer_premium_upgrade_to_gold", false)) {
            currentPlan = PlanType.Gold;
        } else if (prefs.getBoolean("rom_installer_premium_plan", false)
                || prefs.getBoolean("rom_installer_premium_sale", false)
                || prefs.getBoolean("rom_installer_basic_upgrade_to_premium", false)) {
            currentPlan = PlanType.Premium;
        } else if (prefs.getBoolean("rom_installer_basic_plan", false)
                || prefs.getBoolean("rom_installer_basic_sale", false)) {
            currentPlan = PlanType.Basic;
        } else if (developerMode) {
            currentPlan = PlanType.Developer;
        } else {
            currentPlan = PlanType.Free;
        }
        return currentPlan;
    }

    /**
     * Held weakly so this static field does not keep the dialog alive by itself; onDismiss clears
     * it.
     */
    private static WeakReference<AlertDialog> dialogRef;

    /**
     * Closes the upgrade dialog first if it is still showing, then passes the key to the billing
     * client; with no billing client only the dismissal happens.
     */
    private void purchase(String productKey) {
        AlertDialog dialog = dialogRef != null ? dialogRef.get() : null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (billingClient != null) {
            billingClient.purchase(productKey);
        }
    }

    @SuppressLint("InflateParams")
    public static void showUpgradeDialog(Activity context) {
        // Only activities that supply a PurchaseManager get a dialog; any other caller returns
        // without showing anything.
        if (!(context instanceof PurchaseManagerProvider)) {
            return;
        }
        ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.plan_upgrade_dialog, null, false);
        // The instance is not stored; its click listeners on root's views keep it reachable.
        // Creating it also refreshes currentPlan before the title check below.
        new PlanView(context, root, ((PurchaseManagerProvider) context).getPurchaseManager());

        AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.styleDefault)
                .setCanceledOnTouchOutside(false).setCancelable(false)
                .setIcon(R.drawable.upgrade_dialog_icon)
                .setTitle(currentPlan == PlanType.Gold ? "DONATE" : "UPGRADE")
                .customView(root)
                .setPositiveButton(R.string.upgrade_dialog_button, AlertDialog.dismissListener)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialogRef = null;
                    }
                }).create();
        // Recolored after create(), since the positive button is only available once the dialog
        // has been built.
        dialog.getPositiveButton().setTextColor(0x88FFFFFF);
        // Stored before show() so that purchase() can find and close this dialog when a plan
        // button is tapped.
        dialogRef = new WeakReference<>(dialog);
        dialog.show();
    }

    /**
     * Reads the preferences again on every call through resolvePlan, so a purchase recorded since
     * the last call is picked up. This also updates currentPlan as a side effect.
     */
    public static final boolean isFreeTier(Context context) {
        switch (resolvePlan(context)) {
            case Developer:
            case Free:
                return true;

            default:
                return false;
        }
    }

    /**
     * Reads the donation flag directly; it does not depend on the resolved plan, and a Gold owner
     * who never donated gets false.
     */
    public static boolean hasDonated(Context context) {
        SharedPrefs prefs = new SharedPrefs(context);
        return prefs.getBoolean("rom_installer_donate", false);
    }

    /**
     * Finds the tapped view by identity among the six registered views. Labels open a short
     * feature dialog, and buttons buy the key chosen for their row in the constructor.
     */
    @Override
    public void onClick(View v) {
        if (v == basicLabel) {
            final Dialog dialog = new AlertDialog.Builder(getDialogContext(), AlertDialog.styleHolo)
                    .setTitle("BASIC")
                    .setMessage("★ Remove ads" + "\n★ Support future development")
                    .setPositiveButton(R.string.plan_info_button, AlertDialog.dismissListener).show();
            // Title text and divider in dark gray
            TextView dtvTitle = ((AlertDialog) dialog).getTitleView();
            dtvTitle.setTextColor(0xff1d1d1d);
            View dtvTitleDivider = ((AlertDialog) dialog).getTitleDivider();
            dtvTitleDivider.setBackgroundColor(0xff1d1d1d);
        } else if (v == premiumLabel) {
            String message = "★ Premium ROMs"
                    + "\n★ OTA Updates"
                    + "\n★ Remove ads"
                    + "\n★ Support future development";
            final Dialog dialog = new AlertDialog.Builder(getDialogContext(), AlertDialog.styleHolo)
                    .setTitle("PREMIUM").setMessage(message)
                    .setPositiveButton(R.string.plan_info_button, AlertDialog.dismissListener).show();
            // Title text in blue
            TextView dtvTitle = ((AlertDialog) dialog).getTitleView();
            dtvTitle.setTextColor(0xff0099cc);
        } else if (v == goldLabel) {
            // On the donation row the label is only a caption, so tapping it does nothing.
            if (goldPlanKey.equals("rom_installer_donate")) {
                return;
            }
            String message = "★ Nandroid Extractor"
                    + "\n★ Premium ROMs"
                    + "\n★ OTA Updates"
                    + "\n★ Remove ads"
                    + "\n★ Support future development";
            final Dialog dialog = new AlertDialog.Builder(getDialogContext(), AlertDialog.styleHolo)
                    .setTitle("GOLD").setMessage(message)
                    .setPositiveButton(R.string.plan_info_button, AlertDialog.dismissListener).show();
            // Title text and divider in gold
            TextView dtvTitle = ((AlertDialog) dialog).getTitleView();
            dtvTitle.setTextColor(0xffffd200);
            View dtvTitleDivider = ((AlertDialog) dialog).getTitleDivider();
            dtvTitleDivider.setBackgroundColor(0xffffd200);
        } else if (v == basicButton) {
            // Uses the key chosen in the constructor, so the purchase matches what the row showed:
            // full price, sale or upgrade product.
            purchase(basicPlanKey);
        } else if (v == premiumButton) {
            purchase(premiumPlanKey);
        } else if (v == goldButton) {
            purchase(goldPlanKey);
        }
    }

}
