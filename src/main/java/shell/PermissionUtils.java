/*
 * Converts an ls-style permission string into a four-digit octal mode string. Special bits come
 * first, then owner, group and other, each from one three-character slice. Example: "-rwsr-xr-t"
 * gives special 4 + 1 = 5, owner 7, group 5 and other 5, so the result is "5755".
 */
package shell;

import shell.exception.CommandException;

public class PermissionUtils {

  public static String toNumericMode(String mode) throws CommandException {
    int l = mode.length();
    // A 9-character string gets a leading "-" so that indexes 1 to 9 line up; any other length
    // throws CommandException.
    if (l == 9) mode = "-" + mode;
    else if (l != 10) throw new CommandException("Expecting 9 or 10 characters in this String");
    int s = parseSpecialBits(mode);
    int u = parseTriplet(mode.substring(1, 4));
    int g = parseTriplet(mode.substring(4, 7));
    int o = parseTriplet(mode.substring(7, 10));
    return String.format("%d%d%d%d", s, u, g, o);
  }

  public static int parseTriplet(String triplet) throws CommandException {
    // Case is ignored, except that only lower-case s or t in the execute slot adds 1. Any other
    // character adds 0.
    char exec = triplet.length() == 3 ? triplet.charAt(2) : ' ';
    triplet = triplet.toLowerCase();
    if (triplet.length() != 3) throw new CommandException("Expecting 9 or 10 characters in this String");
    int result = 0;
    result += triplet.charAt(0) == 'r' ? 4 : 0;
    result += triplet.charAt(1) == 'w' ? 2 : 0;
    result += triplet.charAt(2) == 'x' || exec == 's' || exec == 't' ? 1 : 0;
    return result;
  }

  public static int parseSpecialBits(String mode) throws CommandException {
    int l = mode.length();
    if (l == 9) mode = "-" + mode;
    else if (l != 10) throw new CommandException("Expecting 9 or 10 characters in this String");
    mode = mode.toLowerCase();
    int result = 0;
    // Indexes 3, 6 and 9 are the execute slots of owner, group and other; because of the earlier
    // lower-casing, an upper-case S or T also sets these bits.
    result += mode.charAt(3) == 's' ? 4 : 0;
    result += mode.charAt(6) == 's' ? 2 : 0;
    result += mode.charAt(9) == 't' ? 1 : 0;
    return result;
  }

}
