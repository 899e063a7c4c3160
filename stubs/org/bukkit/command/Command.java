// Stand-in for the Bukkit server API, which Maven Central does not serve: only what ItsMyChunk calls.
package org.bukkit.command;

// the command a plugin's plugin.yml declares; ItsMyChunk reads only the label it was typed with
public class Command {
}
