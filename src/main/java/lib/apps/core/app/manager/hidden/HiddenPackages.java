/*
 * Reads and extends the set of package names kept as one comma-separated string under
 * hidden_packages.
 */
package lib.apps.core.app.manager.hidden;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import app.prefs.SharedPrefs;

/** Packages the app lists leave out ("hidden_packages", comma separated). */
public class HiddenPackages {

    public static Set<String> get(SharedPrefs preferences) {
        String saved = preferences.getString("hidden_packages", "");
        // Splitting an empty value would give one empty name, so an empty value maps to an empty
        // set instead.
        return new HashSet<String>(Arrays.asList(saved.isEmpty() ? new String[0] : saved.split(",")));
    }

    public static void add(SharedPrefs preferences, String[] packages) {
        Set<String> hidden = get(preferences);
        hidden.addAll(Arrays.asList(packages));
        // Duplicates collapse in the set, and the saved order follows the HashSet rather than the
        // order in which names were added.
        preferences.putString("hidden_packages", String.join(",", hidden));
    }
}
