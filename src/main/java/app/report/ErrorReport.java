/*
 * Carries error and warning messages with a numeric result code, and renders the errors as
 * newline-separated text.
 */
package app.report;

import androidx.annotation.NonNull;

import java.util.List;

public class ErrorReport {
    @NonNull public final List<String> errors;
    @NonNull public final List<String> warnings;
    public final int code;

    public ErrorReport(@NonNull List<String> errors,
                       @NonNull List<String> warnings,
                       int code) {
        this.errors = errors;
        this.warnings = warnings;
        this.code = code;
    }

    /**
     * Joins with no trailing newline: ["a", "b"] gives "a\nb", and a null or empty list gives "".
     */
    private static String joinLines(List<String> lines){
        StringBuilder sb = new StringBuilder();
        if (lines != null) {
            String newline = "";
            for (String str : lines) {
                sb.append(newline);
                sb.append(str);
                newline = "\n";
            }
        }
        return sb.toString();
    }

    public String getErrorText(){
        return joinLines(errors);
    }

    /**
     * Success depends only on the code, so a report with code 0 is OK even when its lists contain
     * messages.
     */
    public boolean isOk() {
        return code == 0;
    }

    @Override
    public String toString() {
        // Warnings are left out of this text.
        return getErrorText();
    }
}
