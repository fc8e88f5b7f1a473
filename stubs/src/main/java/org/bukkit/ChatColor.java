// Stand-in for the Bukkit API (not the real one): the colours the plug-ins use.
package org.bukkit;

public enum ChatColor {
	GREEN('a'), RED('c'), YELLOW('e'), GRAY('7');

	public static final char COLOR_CHAR = '\u00A7';
	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "" + COLOR_CHAR + code;
	}

	/** The text without colour codes. */
	public static String stripColor(String text) {
		// null throws here; Bukkit returns null.
		return text.replaceAll(COLOR_CHAR + ".", "");
	}
}
