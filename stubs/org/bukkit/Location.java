// Stand-in for the Bukkit server API, which Maven Central does not serve: only what ItsMyChunk calls.
package org.bukkit;

import org.bukkit.block.Block;

public class Location {
	private final World world;
	private final double x, y, z;

	public Location(World world, double x, double y, double z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	// the block this location stands in
	public Block getBlock() {
		return new Block(world, (int) Math.floor(x), (int) Math.floor(y),
				(int) Math.floor(z));
	}

	public World getWorld() {
		return world;
	}

	public Chunk getChunk() {
		return getBlock().getChunk();
	}
}
