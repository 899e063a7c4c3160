// Stand-in for the Vault API, which Maven Central does not serve: only what ItsMyChunk calls.
package net.milkbowl.vault.permission;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.entity.Player;

// Vault's permission provider: answers from the nodes and primary group given to each player
public class Permission {
	private final Map<String, Set<String>> nodes = new HashMap<String, Set<String>>();
	private final Map<String, String> groups = new HashMap<String, String>();

	public void addNodes(String player, String... given) {
		if (!nodes.containsKey(player)) {
			nodes.put(player, new HashSet<String>());
		}
		for (String node : given) {
			nodes.get(player).add(node);
		}
	}

	public void setPrimaryGroup(String player, String group) {
		groups.put(player, group);
	}

	public boolean has(Player player, String node) {
		return nodes.containsKey(player.getName())
				&& nodes.get(player.getName()).contains(node);
	}

	// null when the player has no group
	public String getPrimaryGroup(Player player) {
		return groups.get(player.getName());
	}
}
