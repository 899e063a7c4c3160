// Stand-in for the Bukkit server API, which Maven Central does not serve: only what ItsMyChunk calls.
package org.bukkit;

public enum ChatColor {
	RED('c'), GREEN('a');

	private final char code;

	private ChatColor(char code) {
		this.code = code;
	}

	// the colour code that goes before the text
	public String toString() {
		return "\u00a7" + code;
	}
}
