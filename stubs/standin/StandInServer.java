// Stand-in for a Bukkit server with Vault, the host that runs the plugin: no Minecraft in it,
// players, worlds and events are made by the caller. It works in the folder it is started in.
package standin;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server {
	// Vault's permission provider: give players their nodes and group here;
	// null before start() for a server without a permission plugin
	public Permission permission = new Permission();
	public final CommandSender console = new CommandSender("CONSOLE");

	private final ServicesManager servicesManager = new ServicesManager();
	private PluginManager pluginManager;
	private JavaPlugin plugin;
	private Set<String> commands;

	// loads the plugin that plugin.yml names, anew as at each start of a server, and enables it
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		new File("plugins").mkdir();
		URL description = StandInServer.class.getClassLoader().getResource(
				"plugin.yml");
		InputStream in = description.openStream();
		Map<String, Object> yml;
		try {
			yml = new Yaml().load(in);
		} finally {
			in.close();
		}
		commands = ((Map<String, Object>) yml.get("commands")).keySet();
		if (permission != null) {
			servicesManager.register(Permission.class, permission);
		}
		pluginManager = new PluginManager();
		ClassLoader loader = new PluginClassLoader(new URL(description, "."));
		plugin = (JavaPlugin) loader.loadClass((String) yml.get("main"))
				.newInstance();
		plugin.init(this);
		plugin.onEnable();
	}

	// a typed command line, "/imc cc": label "imc", args {"cc"}
	public boolean dispatch(CommandSender sender, String line) {
		String[] words = line.substring(1).split(" ");
		if (!commands.contains(words[0])) {
			sender.sendMessage("Unknown command.");
			return false;
		}
		// Unlike Bukkit, a false return sends no usage line, and the permissions plugin.yml gives
		// commands are not checked.
		return plugin.onCommand(sender, new Command(), words[0],
				Arrays.copyOfRange(words, 1, words.length));
	}

	// after a move that goes through, the player stands where it went
	public <T extends Event> T fire(T event) {
		pluginManager.callEvent(event);
		if (event instanceof PlayerMoveEvent && !event.isCancelled()) {
			event.getPlayer().teleport(((PlayerMoveEvent) event).getTo());
		}
		return event;
	}

	public void stop() {
		plugin.onDisable();
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	// the plugin's own classes, fresh; the server's API is shared
	private static class PluginClassLoader extends URLClassLoader {
		PluginClassLoader(URL root) {
			super(new URL[] { root }, StandInServer.class.getClassLoader());
		}

		protected synchronized Class<?> loadClass(String name, boolean resolve)
				throws ClassNotFoundException {
			Class<?> loaded = findLoadedClass(name);
			if (loaded != null || name.startsWith("org.bukkit.")
					|| name.startsWith("net.milkbowl.")) {
				return loaded != null ? loaded : super.loadClass(name, resolve);
			}
			try {
				return findClass(name);
			} catch (ClassNotFoundException e) {
				return super.loadClass(name, resolve);
			}
		}
	}
}
