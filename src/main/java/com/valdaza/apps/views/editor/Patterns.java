/*
 * Holds the precompiled regular expressions used for text cleanup and shell syntax colouring; all
 * are static and compiled once.
 */
package com.valdaza.apps.views.editor;

import java.util.regex.Pattern;

public class Patterns {
	/**
	 * MULTILINE lets $ match before every line break, and the class excludes newlines, so "ls
	 * \nx" becomes "ls\nx" with the line breaks kept.
	 */
	public static final Pattern trailingWhitespace = Pattern.compile(
			"[\\t ]+$", Pattern.MULTILINE);

	public static class ShellPatterns {
		public static final Pattern operators = Pattern
				.compile("\\b(\\d*[.]?\\d+)\\b|\\[|\\]|;;|/|`|\\$|\\(|\\)|&&|\\?|#|\\{|\\}|=|!|>|<|\\|");

		/**
		 * The numeric tests need their leading space, and "if " needs a trailing one, so "if" at
		 * the very end of the text is not matched.
		 */
		public static final Pattern keywords = Pattern
				.compile(" -gt| -lt| -eq| -ne |\\b(break|case|cd|continue|"
						+ "do|done|elif|else|endif|esac|exit|export|false|fi|for|if |in|"
						+ "read|return|shift|then|true|until|while)\\b");

		/**
		 * Without MULTILINE, ^ anchors only at the start of the input, so only a first-line
		 * shebang matches.
		 */
		public static final Pattern header = Pattern.compile("^#!.*|TODO: ");

		/**
		 * The last alternative also matches a dash, one non-space character and a space, such as
		 * "-l ".
		 */
		public static final Pattern commands = Pattern
				.compile("\\b(am|ash|awk|base64|basename|bash|bc|blkid|bunzip2|"
						+ "bzcat|bzip2|busybox |cal|cat|chat|chattr|chgrp|chmod|chown|"
						+ "chroot|chrt|cksum|clear|comm|cp|crond|crontab|cut|date|dd|depmod|"
						+ "devmem|df|diff|dirname|dmesg|dnsd|dnsdomainname|dos2unix|du|echo|"
						+ "egrep|env|ether-wake|expand|expr|fakeidentd|fbset|fdflush|fdformat|"
						+ "fgrep|find|fold|free|freeramdisk|fsck|fsync|ftpd|ftpget|ftpput|function|"
						+ "fuser|getopt|grep|groups|gunzip|gzip|hd|head|hexdump|hostid|hostname|httpd|"
						+ "hwclock|id|ifconfig|ifenslave|inotifyd|insmod|install|ionice|iostat|ip|ipaddr|"
						+ "ipcalc|iplink|iproute|iprule|iptunnel|kill|killall|killall5|less|ln|logname|"
						+ "losetup|ls|lsattr|lsmod|lsof|lsusb|lzop|lzopcat|md5sum|microcom|mkdir|"
						+ "mkdosfs|mke2fs|mkfifo|mkfs.ext2|mkfs.vfat|mknod|mkswap|modinfo|modprobe|more|mount|"
						+ "mountpoint|mt|mv|nameif|nanddump|nandwrite|nc|netstat|nice|nmeter|nohup|nslookup|"
						+ "ntpd|od|patch|pgrep|pidof|ping|pkill|pm|pmap|powertop|printenv|printf|ps|pscan|"
						+ "pwd|rdate|rdev|readlink|realpath|renice|reset|rev|rfkill|"
						+ "reboot|"
						+ "rm|rmdir|rmmod|route|run-parts|script|scriptreplay|sed|seq|setkeycodes|"
						+ "setlogcons|setsid|sha1sum|sha256sum|sha3sum|sha512sum|showkey|sleep|smemcap|"
						+ "sort|split|start-stop-daemon|stat|strings|stty|sum|swapoff|swapon|sync|"
						+ "sysctl|tac|tail|tar|tee|telnet|telnetd|"
						+ "test|"
						+ "tftp|tftpd|time|timeout|top|toolbox|touch|tr|traceroute|tty|"
						+ "ttysize|tunctl|umount|uname|uncompress|unexpand|uniq|unix2dos|"
						+ "unlzop|unzip|uptime|usleep|uudecode|uuencode|vconfig|vi|"
						+ "watch|wc|wget|which|whoami|whois|xargs|yes|zcat|getopts|wait|getprop|"
						+ "setprop)\\b|-\\S ");

		/**
		 * A lone # needs whitespace before it unless it is at the very start of the input; the ":
		 * '...'" form matches lazily across line breaks.
		 */
		public static final Pattern comments = Pattern
				.compile("\\s#.*|\\s: '([\r\n]|.)*?'|^#.*");

		public static final Pattern variables = Pattern
				.compile("\\$[a-zA-Z0-9_]+");

		public static final Pattern variableBraces = Pattern
				.compile("\\$\\{\\S+?\\}");

		public static final Pattern strings = Pattern
				.compile("\".*?\"|'.*?'");

		/**
		 * Covers backtick commands, $((...)) arithmetic and $(...) substitutions; the backtick and
		 * $( forms may span lines.
		 */
		public static final Pattern substitutions = Pattern
				.compile("`((.[\r\n])|(.))*?`|\\$\\(\\(.*\\)\\)|\\$\\(((.[\r\n])|(.))*?\\)");
	}
}
