package lib.common.core.apps.manager.premium;

import android.content.Context;

import com.valdaza.apps.rom.installer.upgrade.PlanView;

/** The app manager's paid features: open with the Premium or Gold plan (PlanView). */
public class PremiumChecks {

    public static boolean isPremium(Context context) {
        PlanView.PlanType plan = PlanView.resolvePlan(context);
        return plan == PlanView.PlanType.Premium || plan == PlanView.PlanType.Gold;
    }

    /** The locked operation types need the highest plan, as last resolved. */
    public static boolean isUnlocked() {
        return PlanView.currentPlan == PlanView.PlanType.Gold;
    }
}
