// Stand-in for the Bukkit server API, which Maven Central does not serve: only what ItsMyChunk calls.
package org.bukkit;

import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;

public interface Server {
	PluginManager getPluginManager();

	ServicesManager getServicesManager();
}
