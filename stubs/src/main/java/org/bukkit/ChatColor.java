// Stand-in for Bukkit's ChatColor: only the colours the plugin uses.
package org.bukkit;

public enum ChatColor {
	DARK_RED('4'), WHITE('f'), RED('c'), GREEN('a');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
