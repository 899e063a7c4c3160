// Stand-in for the Bukkit server API, which Maven Central does not serve: only what ItsMyChunk calls.
package org.bukkit.plugin.java;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

// a plugin: the server creates its main class, hands itself to it, then enables it
public abstract class JavaPlugin {
	private Server server;

	public final void init(Server server) {
		this.server = server;
	}

	public final Server getServer() {
		return server;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	// a command that the plugin's plugin.yml declares, typed by sender
	public boolean onCommand(CommandSender sender, Command command,
			String label, String[] args) {
		return false;
	}
}
