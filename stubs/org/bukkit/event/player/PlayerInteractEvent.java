// Stand-in for the Bukkit server API, which Maven Central does not serve: only what ItsMyChunk calls.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

// a player uses a block (button, container...) or clicks air
public class PlayerInteractEvent extends Event {
	private final Block clickedBlock;

	public PlayerInteractEvent(Player player, Block clickedBlock) {
		super(player);
		this.clickedBlock = clickedBlock;
	}

	// null when the player clicked air
	public Block getClickedBlock() {
		return clickedBlock;
	}
}
