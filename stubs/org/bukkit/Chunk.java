// Stand-in for the Bukkit server API, which Maven Central does not serve: only what ItsMyChunk calls.
package org.bukkit;

// 16x16 blocks of a world
public class Chunk {
	private final World world;
	private final int x, z;

	public Chunk(World world, int x, int z) {
		this.world = world;
		this.x = x;
		this.z = z;
	}

	public int getX() {
		return x;
	}

	public int getZ() {
		return z;
	}

	public World getWorld() {
		return world;
	}
}
