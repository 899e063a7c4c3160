// Stand-in for the Bukkit server API, which Maven Central does not serve: only what ItsMyChunk calls.
package org.bukkit;

public class World {
	private final String name;

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
