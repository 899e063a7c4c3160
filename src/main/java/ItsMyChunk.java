/*
 * Protects Minecraft chunks for the players who claim them and keeps the claims, friend lists,
 * limits and messages in .etv files under plugins/ItsMyChunk. onEnable loads those files into
 * three index-aligned lists of owner, world and "X;Z" key, plus a map from owner to friend names.
 * The /imc command changes these in memory, and onDisable writes them back to disk. The block
 * break, place and interact handlers cancel actions in a chunk whose owner is neither the player
 * nor has the player as a friend. The move handler tells players when they enter or leave claimed
 * land.
 */
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Both the plugin and its own event listener; onEnable registers this same instance with the
 * plugin manager.
 */
public class ItsMyChunk extends JavaPlugin implements Listener {

	/**
	 * save holds one list of "world;X;Z" entries per owner, savefriends one list of friend names
	 * per owner, config the chunk limits and debug flag, and lang one sentence per Lang constant
	 * name.
	 */
	ETVFile save, savefriends, config, lang;

	// list of all languages sentences
	static enum Lang {

		/**
		 * Defaults, written to lang.etv only on first run; "$world" and "$owner" are filled in
		 * with String.replace when the message is sent.
		 */
		BELONGS_SOMEONE("This chunk already belongs to someone!"), NOW_YOUR_CHUNK("It's your chunk now!"), TOO_MANY(
				"You have too many chunks!"), NO_CHUNK(
				"It's not your chunk or it not belongs to someone."), UNCLAIMED(
				"Chunk unclaimed!"), FRIEND_ADDED("Friend added!"), FRIEND_REMOVED(
				"Friend removed!"), NOT_FRIEND(
				"You don't have any friend with that name!"), CLEARED(
				"Chunks cleared!"), CLEARED_WORLD("Chunks cleared for $world!"), DESTROY(
				"Sorry, but you can't destroy here!"), PLACE(
				"Sorry, but you can't place here!"), TOUCH(
				"Sorry, but you can't touch this block!"), LEAVE(
				"You left a claimed chunk"), ENTER(
				"You entered in a chunk owned by $owner");

		/**
		 * Mutable and shared by the whole server, because onEnable overwrites it from lang.etv;
		 * every sender checks it for null and sends nothing when it is null.
		 */
		private String sentence;

		private Lang(String sentence) {
			this.sentence = sentence;
		}

		public String getSentence() {
			return sentence;
		}

		public void setSentence(String sentence) {
			this.sentence = sentence;
		}

	}

	// list of all permissions
	static enum Perms {
		/**
		 * Node strings handed to Vault's Permission.has; they are checked only when a permission
		 * provider was found.
		 */
		ADMIN("imc.admin"), CLAIM("imc.claim"), FRIEND("imc.friend"), BREAK(
				"imc.break"), PLACE("imc.place"), INTERACT("imc.interact");

		private final String perm;

		private Perms(String perm) {
			this.perm = perm;
		}

		public String getPerm() {
			return perm;
		}
	}

	// all arraylist's / hashmap's
	ArrayList<String> worlds = new ArrayList<String>();
	/**
	 * players, worlds and chunks are parallel: index i is one claim, with owner name, world name
	 * and "X;Z" chunk key. Every add and remove touches all three at the same index so they stay
	 * aligned.
	 */
	ArrayList<String> players = new ArrayList<String>();
	ArrayList<String> chunks = new ArrayList<String>();
	/**
	 * Owner name to friend names; lists are created lazily and matched with case-sensitive equals.
	 */
	HashMap<String, ArrayList<String>> friends = new HashMap<String, ArrayList<String>>();

	/**
	 * -1 means no general limit; the check in the claim command is skipped unless the value is
	 * above -1.
	 */
	int maxchunkbyplayer = -1;
	/**
	 * Set when a config key is missing or unreadable; only then does onDisable rewrite and save
	 * config.etv.
	 */
	boolean corruptedconfig = false;

	// manage permissions
	static Permission perm = null;
	/**
	 * Guards every perm call, since perm stays null without a Vault permission provider.
	 */
	static boolean hasperm = false;

	// manage economy (do nothing for now)
	static Economy eco = null;
	static boolean haseco = false;

	public void onEnable() {
		// Debug output stays off until the debug key has been read from config below.
		Debug.active = false;

		// register Listener
		this.getServer().getPluginManager().registerEvents(this, this);

		// create config etv's file
		new File("plugins/ItsMyChunk").mkdir();
		config = new ETVFile("plugins/ItsMyChunk/config.etv");
		savefriends = new ETVFile("plugins/ItsMyChunk/friends.etv");
		save = new ETVFile("plugins/ItsMyChunk/chunks.etv");

		// Tested before lang is created and loaded, so a first run is detected by what is on disk
		// and defaults are written instead of read.
		boolean langinstall = !new File("plugins/ItsMyChunk/lang.etv").exists();

		lang = new ETVFile("plugins/ItsMyChunk/lang.etv");

		// Vault services are looked up once here and kept in the static fields used by every
		// command and event.
		hasperm = setupPermissions();
		haseco = setupEconomy();

		// All four loads share one try, so an IOException in an early file skips the loads after
		// it.
		try {
			config.load();
			save.load();
			savefriends.load();
			lang.load();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// First run: each Lang name and default sentence is stored, so the file lists every
		// message an admin can edit.
		if (langinstall) {
			try {
				// set default value for all sentences
				for (Lang l : Lang.values()) {
					lang.setValue(l.name(), l.getSentence());
				}
				lang.save();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// Each of the fifteen Lang constants is read by name; if getValue yields null, that
			// message is simply never sent.
			Lang.BELONGS_SOMEONE.setSentence(lang.getValue("BELONGS_SOMEONE"));
			Lang.CLEARED.setSentence(lang.getValue("CLEARED"));
			Lang.CLEARED_WORLD.setSentence(lang.getValue("CLEARED_WORLD"));
			Lang.DESTROY.setSentence(lang.getValue("DESTROY"));
			Lang.ENTER.setSentence(lang.getValue("ENTER"));
			Lang.FRIEND_ADDED.setSentence(lang.getValue("FRIEND_ADDED"));
			Lang.FRIEND_REMOVED.setSentence(lang.getValue("FRIEND_REMOVED"));
			Lang.LEAVE.setSentence(lang.getValue("LEAVE"));
			Lang.NO_CHUNK.setSentence(lang.getValue("NO_CHUNK"));
			Lang.NOT_FRIEND.setSentence(lang.getValue("NOT_FRIEND"));
			Lang.NOW_YOUR_CHUNK.setSentence(lang.getValue("NOW_YOUR_CHUNK"));
			Lang.PLACE.setSentence(lang.getValue("PLACE"));
			Lang.TOO_MANY.setSentence(lang.getValue("TOO_MANY"));
			Lang.TOUCH.setSentence(lang.getValue("TOUCH"));
			Lang.UNCLAIMED.setSentence(lang.getValue("UNCLAIMED"));
		}

		System.out.println("Loading config");
		try {
			// Either missing key marks the config for rewriting, and the parse below then throws
			// on the null value and lands in the catch.
			if (config.getValue("maxchunkbyplayer") == null) {
				corruptedconfig = true;
			}
			if (config.getValue("debug") == null) {
				corruptedconfig = true;
			}
			maxchunkbyplayer = Integer.parseInt(config
					.getValue("maxchunkbyplayer"));
			// Any debug value other than "true", in any letter case, leaves debug off.
			Debug.active = config.getValue("debug").equalsIgnoreCase("true");
		} catch (Exception e) {
			System.out.println("- Config corrupted, use default config.");
			maxchunkbyplayer = -1;
			Debug.active = false;
			corruptedconfig = true;
		}
		System.out.println("- maxchunkbyplayer setted to " + maxchunkbyplayer);
		System.out.println("- Debug mode "
				+ (Debug.active ? "active" : "inactive"));
		System.out.println("End of loading config");

		System.out.println("Loading friends");
		// Each friends.etv key is an owner; a key with no list still gets an empty list in the
		// map.
		for (String friend : savefriends.getKeys()) {
			System.out.println("Friends of " + friend);
			ArrayList<String> friends = new ArrayList<String>();
			if (savefriends.getListValue(friend) != null) {
				for (String f : savefriends.getListValue(friend)) {
					friends.add(f);
					System.out.println("- Adding " + f);
				}
			}

			this.friends.put(friend, friends);
			System.out.println("- Putting " + friend + " in HashMap");
		}
		System.out.println("End of loading friends");

		System.out.println("Loading protected chunks");
		// Each saved entry "world;X;Z" under an owner key is split into the three parallel lists.
		// For example, "w;3;-2" under key K adds K, "w" and "3;-2" at one new index. Entries with
		// fewer than three parts would throw here.
		for (String player : save.getKeys()) {
			if (save.getListValue(player) != null) {
				for (String chunk : save.getListValue(player)) {
					players.add(player);
					worlds.add(chunk.split(";")[0]);
					chunks.add(chunk.split(";")[1] + ";" + chunk.split(";")[2]);
					System.out.println("- Loaded chunk in "
							+ chunk.split(";")[0] + " X:"
							+ chunk.split(";")[1] + " Z:" + chunk.split(";")[2]);
				}
			}
		}
		System.out.println("End of loading chunks");
	}

	// get permissions
	private boolean setupPermissions() {
		// Asks Bukkit's services manager for whatever Permission implementation Vault registered.
		RegisteredServiceProvider<Permission> permissionProvider = this
				.getServer()
				.getServicesManager()
				.getRegistration(
						net.milkbowl.vault.permission.Permission.class);
		if (permissionProvider != null) {
			perm = permissionProvider.getProvider();
		}
		// True only when a provider was registered; otherwise perm stays null and hasperm is
		// false.
		return (perm != null);
	}

	// get economy
	private boolean setupEconomy() {
		// Same lookup for Vault's Economy service.
		RegisteredServiceProvider<Economy> economyProvider = this.getServer()
				.getServicesManager()
				.getRegistration(net.milkbowl.vault.economy.Economy.class);
		if (economyProvider != null) {
			eco = economyProvider.getProvider();
		}

		return (eco != null);
	}

	// on plugin stop :
	public void onDisable() {
		// clear ETVFile for save
		for (String player : save.getKeys()) {
			// Saved keys are cleared first so the file is rebuilt from the in-memory lists below.
			save.clearKey(player);
		}
		for (String player : savefriends.getKeys()) {
			savefriends.clearKey(player);
		}
		// Every other config key is cleared, but keys such as "maxchunkbyplayer.vip" survive; the
		// config is written out only when it was flagged corrupted.
		for (String param : config.getKeys()) {
			// per group limits are kept
			if (!param.toLowerCase().startsWith("maxchunkbyplayer.")) {
				config.clearKey(param);
			}
		}

		// set new list of chunks
		for (int i = 0; i < players.size(); i++) {
			// Each claim is appended to its owner's current list, so one owner's claims
			// accumulate. With two claims for owner K, the first pass stores [w;1;2] and the
			// second reads it back and stores [w;1;2, w;5;6].
			ArrayList<String> array = new ArrayList<String>();
			if (save.getListValue(players.get(i)) != null) {
				array.addAll(Arrays.asList(save.getListValue(players.get(i))));
			}
			array.add(worlds.get(i) + ";" + chunks.get(i));
			save.setListValue(players.get(i), array);
		}

		// set config
		if (corruptedconfig) {
			config.setValue("maxchunkbyplayer", maxchunkbyplayer + "");
			config.setValue("debug", Debug.active + "");
		}

		// set new list of friends
		for (String friend : friends.keySet()) {
			savefriends.setListValue(friend, friends.get(friend));
		}

		// save ETVFile
		try {
			// Each file is saved in its own try, so one failed write does not stop the others.
			if (corruptedconfig) {
				config.save();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			save.save();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			savefriends.save();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles /imc by argument count: one argument for cc, uc, ucall or friends, two for
	 * addfriend, removefriend or uc with a player name, and any other count shows help. It returns
	 * true when it handled the command and false otherwise.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {
		// Other labels return false so Bukkit can handle them.
		if (label.equalsIgnoreCase("imc")) {
			if (args.length == 1) {
				if (args[0].equalsIgnoreCase("cc")) {
					if (sender instanceof Player) {
						Player player = (Player) sender;

						Debug.p = player;
						Debug.log(ChatColor.RED
								+ "ADMIN: "
								+ (hasperm && perm.has(player, Perms.ADMIN.getPerm())));
						Debug.log(ChatColor.RED
								+ "CLAIM: "
								+ (hasperm && perm.has(player, Perms.CLAIM.getPerm())));
						Debug.log(ChatColor.RED
								+ "FRIEND: "
								+ (hasperm && perm.has(player, Perms.FRIEND.getPerm())));
						Debug.log(ChatColor.RED
								+ "PLACE: "
								+ (hasperm && perm.has(player, Perms.PLACE.getPerm())));
						Debug.log(ChatColor.RED
								+ "BREAK: "
								+ (hasperm && perm.has(player, Perms.BREAK.getPerm())));
						Debug.log(ChatColor.RED
								+ "INTERACT: "
								+ (hasperm && perm.has(player, Perms.INTERACT.getPerm())));

						Location loc = player.getLocation();
						Chunk chunk = loc.getBlock().getChunk();

						int chunkX = chunk.getX();
						int chunkZ = chunk.getZ();

						// if chunk is owned by someone return
						for (int i = 0; i < chunks.size(); i++) {
							if (chunks.get(i)
									.equals(chunkX + ";" + chunkZ)
									&& worlds.get(i).equals(
											loc.getBlock().getWorld().getName())) {
								if (Lang.BELONGS_SOMEONE.getSentence() != null) {
									player.sendMessage(ChatColor.RED
											+ Lang.BELONGS_SOMEONE
													.getSentence());
								}
								return true;
							}
						}

						// Records whether an admin rule or a group limit has already decided the
						// claim, so the general limit below is skipped.
						boolean groupfound = false;

						// get per group number of chunks
						if (hasperm) {
							// Admins claim with no limit and no count.
							if (perm.has(player, Perms.ADMIN.getPerm())) {
								groupfound = true;
								players.add(player.getName());
								worlds.add(chunk.getWorld().getName());
								chunks.add(chunkX + ";" + chunkZ);
								if (Lang.NOW_YOUR_CHUNK.getSentence() != null) {
									player.sendMessage(ChatColor.GREEN
											+ Lang.NOW_YOUR_CHUNK.getSentence());
								}
							} else if (perm.has(player, Perms.CLAIM.getPerm())) {
								// CLAIM holders are only logged here; their limit is decided by
								// the group or general checks below.
								Debug.log(ChatColor.RED + "Config :");
							}
						}

						// Looks for a key "maxchunkbyplayer.<primary group>" compared in lower
						// case; the first match decides, and the loop then stops.
						for (String key : config.getKeys()) {
							Debug.log(ChatColor.RED + " - " + key);
							if (hasperm && !groupfound && key.toLowerCase().equals(
									("maxchunkbyplayer."
											+ perm.getPrimaryGroup(player)).toLowerCase())) {
								groupfound = true;

								int numberchunks = 0;

								// get number of chunks owned by player
								for (int j = 0; j < players.size(); j++) {
									if (players.get(j).equals(player.getName())) {
										numberchunks++;
									}
								}
								Debug.log(ChatColor.RED + "Chunks: "
										+ numberchunks);

								// if player has too many chunks return
								if (Integer.parseInt(config.getValue(key)) <= numberchunks) {
									if (Lang.TOO_MANY.getSentence() != null) {
										sender.sendMessage(ChatColor.RED
												+ Lang.TOO_MANY.getSentence());
									}
									return true;
								}
								players.add(player.getName());
								worlds.add(chunk.getWorld().getName());
								chunks.add(chunkX + ";" + chunkZ);
								if (Lang.NOW_YOUR_CHUNK.getSentence() != null) {
									player.sendMessage(ChatColor.GREEN
											+ Lang.NOW_YOUR_CHUNK.getSentence());
								}
								break;
							}
						}
						// Without a group rule, the player may claim either when there is no
						// permission plugin or when they hold CLAIM; && binds tighter than ||.
						if (!groupfound) {
							if (hasperm
									&& perm.has(player, Perms.CLAIM.getPerm())
									|| !hasperm) {
								// if no group found get general number of
								// chunks
								if (maxchunkbyplayer > -1) {
									// The count is needed only when a general limit is set; with a
									// limit of 0, 0 <= 0 refuses every claim.
									int numberchunks = 0;

									// get number of chunks owned by player
									for (int i = 0; i < players.size(); i++) {
										if (players.get(i)
												.equals(player.getName())) {
											numberchunks++;
										}
									}
									Debug.log(ChatColor.RED + "Chunks: "
											+ numberchunks);

									// if player has too many chunks return
									if (maxchunkbyplayer <= numberchunks) {
										if (Lang.TOO_MANY.getSentence() != null) {
											sender.sendMessage(ChatColor.RED
													+ Lang.TOO_MANY
															.getSentence());
										}
										return true;
									}
								}
								players.add(player.getName());
								worlds.add(chunk.getWorld().getName());
								chunks.add(chunkX + ";" + chunkZ);
								if (Lang.NOW_YOUR_CHUNK.getSentence() != null) {
									player.sendMessage(ChatColor.GREEN
											+ Lang.NOW_YOUR_CHUNK.getSentence());
								}
							} else {
								// Reached when a permission plugin exists and the player holds
								// neither ADMIN nor CLAIM.
								sender.sendMessage(ChatColor.RED
										+ "You don't have permission to do that!");
							}
						}
					} else {
						sender.sendMessage(ChatColor.RED
								+ "Only players can execute that command!");
					}
					return true;
				}
				if (args[0].equalsIgnoreCase("uc")) {
					if (sender instanceof Player) {
						Player player = (Player) sender;

						Debug.p = player;
						Debug.log(ChatColor.RED
								+ "ADMIN: "
								+ (hasperm && perm.has(player, Perms.ADMIN.getPerm())));
						Debug.log(ChatColor.RED
								+ "CLAIM: "
								+ (hasperm && perm.has(player, Perms.CLAIM.getPerm())));
						Debug.log(ChatColor.RED
								+ "FRIEND: "
								+ (hasperm && perm.has(player, Perms.FRIEND.getPerm())));
						Debug.log(ChatColor.RED
								+ "PLACE: "
								+ (hasperm && perm.has(player, Perms.PLACE.getPerm())));
						Debug.log(ChatColor.RED
								+ "BREAK: "
								+ (hasperm && perm.has(player, Perms.BREAK.getPerm())));
						Debug.log(ChatColor.RED
								+ "INTERACT: "
								+ (hasperm && perm.has(player, Perms.INTERACT.getPerm())));

						Location loc = player.getLocation();
						Chunk chunk = loc.getBlock().getChunk();

						int chunkX = chunk.getX();
						int chunkZ = chunk.getZ();

						// -1 means no removable claim was found for this chunk.
						int removeindex = -1;

						// The scan runs to the end, so if several indexes match, the last one is
						// removed.
						for (int i = 0; i < chunks.size(); i++) {
							if (chunks.get(i)
									.equals(chunkX + ";" + chunkZ)
									&& worlds.get(i).equals(
											loc.getWorld().getName())) {
								// Ops and admins may remove any owner's claim; other players only
								// their own. Ops pass here even with a permission plugin.
								if (player.isOp()
										|| hasperm
										&& perm.has(player,
												Perms.ADMIN.getPerm())) {
									removeindex = i;
								} else {
									if (players.get(i).equals(player.getName())) {
										removeindex = i;
									}
								}
							}
						}

						if (removeindex == -1) {
							if (Lang.NO_CHUNK.getSentence() != null) {
								player.sendMessage(ChatColor.RED
										+ Lang.NO_CHUNK.getSentence());
							}

						} else {

							// The same index is removed from all three lists to keep them aligned;
							// the file changes only in onDisable.
							players.remove(removeindex);
							worlds.remove(removeindex);
							chunks.remove(removeindex);

							if (Lang.UNCLAIMED.getSentence() != null) {
								player.sendMessage(ChatColor.GREEN
										+ Lang.UNCLAIMED.getSentence());
							}
						}
					} else {
						sender.sendMessage(ChatColor.RED
								+ "Only players can execute that command!");
					}
					return true;
				}
				if (args[0].equalsIgnoreCase("ucall")) {
					if (sender instanceof Player) {
						Player player = (Player) sender;

						Debug.p = player;
						Debug.log(ChatColor.RED
								+ "ADMIN: "
								+ (hasperm && perm.has(player, Perms.ADMIN.getPerm())));
						Debug.log(ChatColor.RED
								+ "CLAIM: "
								+ (hasperm && perm.has(player, Perms.CLAIM.getPerm())));
						Debug.log(ChatColor.RED
								+ "FRIEND: "
								+ (hasperm && perm.has(player, Perms.FRIEND.getPerm())));
						Debug.log(ChatColor.RED
								+ "PLACE: "
								+ (hasperm && perm.has(player, Perms.PLACE.getPerm())));
						Debug.log(ChatColor.RED
								+ "BREAK: "
								+ (hasperm && perm.has(player, Perms.BREAK.getPerm())));
						Debug.log(ChatColor.RED
								+ "INTERACT: "
								+ (hasperm && perm.has(player, Perms.INTERACT.getPerm())));

						// With a permission plugin only ADMIN counts, so an op without ADMIN is
						// refused; without one, being op is enough.
						if (hasperm && perm.has(player, Perms.ADMIN.getPerm())
								|| (!hasperm && player.isOp())) {
							players.clear();
							worlds.clear();
							chunks.clear();

							if (Lang.CLEARED.getSentence() != null) {
								player.sendMessage(ChatColor.GREEN
										+ Lang.CLEARED.getSentence());
							}

						} else {
							player.sendMessage(ChatColor.RED
									+ "You don't have permission to do that.");
						}
					} else {
						sender.sendMessage(ChatColor.RED
								+ "Only players can execute that command!");
					}
					return true;
				}
				if (args[0].equalsIgnoreCase("friends")) {
					if (sender instanceof Player) {
						Player player = (Player) sender;

						Debug.p = player;
						Debug.log(ChatColor.RED
								+ "ADMIN: "
								+ (hasperm && perm.has(player, Perms.ADMIN.getPerm())));
						Debug.log(ChatColor.RED
								+ "CLAIM: "
								+ (hasperm && perm.has(player, Perms.CLAIM.getPerm())));
						Debug.log(ChatColor.RED
								+ "FRIEND: "
								+ (hasperm && perm.has(player, Perms.FRIEND.getPerm())));
						Debug.log(ChatColor.RED
								+ "PLACE: "
								+ (hasperm && perm.has(player, Perms.PLACE.getPerm())));
						Debug.log(ChatColor.RED
								+ "BREAK: "
								+ (hasperm && perm.has(player, Perms.BREAK.getPerm())));
						Debug.log(ChatColor.RED
								+ "INTERACT: "
								+ (hasperm && perm.has(player, Perms.INTERACT.getPerm())));

						player.sendMessage(ChatColor.GREEN + "Your friends:");
						// A player who never had friends gets only the header line.
						if (friends.get(player.getName()) != null) {
							for (String friend : friends.get(player.getName())) {
								player.sendMessage(ChatColor.GREEN + "- " + friend);
							}
						}

					} else {
						sender.sendMessage(ChatColor.RED
								+ "Only players can execute that command!");
					}
					return true;
				}
			} else if (args.length == 2) {
				if (args[0].equalsIgnoreCase("addfriend")) {
					if (sender instanceof Player) {
						Player player = (Player) sender;

						Debug.p = player;
						Debug.log(ChatColor.RED
								+ "ADMIN: "
								+ (hasperm && perm.has(player, Perms.ADMIN.getPerm())));
						Debug.log(ChatColor.RED
								+ "CLAIM: "
								+ (hasperm && perm.has(player, Perms.CLAIM.getPerm())));
						Debug.log(ChatColor.RED
								+ "FRIEND: "
								+ (hasperm && perm.has(player, Perms.FRIEND.getPerm())));
						Debug.log(ChatColor.RED
								+ "PLACE: "
								+ (hasperm && perm.has(player, Perms.PLACE.getPerm())));
						Debug.log(ChatColor.RED
								+ "BREAK: "
								+ (hasperm && perm.has(player, Perms.BREAK.getPerm())));
						Debug.log(ChatColor.RED
								+ "INTERACT: "
								+ (hasperm && perm.has(player, Perms.INTERACT.getPerm())));

						// Allowed with FRIEND or when no permission plugin exists. Names are not
						// checked or deduplicated, so adding the same name twice stores it twice.
						if (hasperm && perm.has(player, Perms.FRIEND.getPerm())
								|| !hasperm) {
							if (friends.get(player.getName()) == null) {
								friends.put(player.getName(),
										new ArrayList<String>());
							}
							friends.get(player.getName()).add(args[1]);
							if (Lang.FRIEND_ADDED.getSentence() != null) {
								player.sendMessage(ChatColor.GREEN
										+ Lang.FRIEND_ADDED.getSentence());
							}
						} else {
							sender.sendMessage(ChatColor.RED
									+ "You don't have permission to do that.");
						}
					} else {
						sender.sendMessage(ChatColor.RED
								+ "Only players can execute that command!");
					}
					return true;
				}
				if (args[0].equalsIgnoreCase("removefriend")) {
					if (sender instanceof Player) {
						Player player = (Player) sender;

						Debug.p = player;
						Debug.log(ChatColor.RED
								+ "ADMIN: "
								+ (hasperm && perm.has(player, Perms.ADMIN.getPerm())));
						Debug.log(ChatColor.RED
								+ "CLAIM: "
								+ (hasperm && perm.has(player, Perms.CLAIM.getPerm())));
						Debug.log(ChatColor.RED
								+ "FRIEND: "
								+ (hasperm && perm.has(player, Perms.FRIEND.getPerm())));
						Debug.log(ChatColor.RED
								+ "PLACE: "
								+ (hasperm && perm.has(player, Perms.PLACE.getPerm())));
						Debug.log(ChatColor.RED
								+ "BREAK: "
								+ (hasperm && perm.has(player, Perms.BREAK.getPerm())));
						Debug.log(ChatColor.RED
								+ "INTERACT: "
								+ (hasperm && perm.has(player, Perms.INTERACT.getPerm())));

						if (hasperm && perm.has(player, Perms.FRIEND.getPerm())
								|| !hasperm) {
							// An empty list is created so the remove below always has a list to
							// work on.
							if (friends.get(player.getName()) == null) {
								friends.put(player.getName(),
										new ArrayList<String>());
							}
							// ArrayList.remove returns true only when it found and removed the
							// name, using case-sensitive equals and only the first copy.
							if (friends.get(player.getName()).remove(args[1])) {
								if (Lang.FRIEND_REMOVED.getSentence() != null) {
									player.sendMessage(ChatColor.GREEN
											+ Lang.FRIEND_REMOVED.getSentence());
								}
							} else {
								if (Lang.NOT_FRIEND.getSentence() != null) {
									player.sendMessage(ChatColor.RED
											+ Lang.NOT_FRIEND.getSentence());
								}
							}
						} else {
							sender.sendMessage(ChatColor.RED
									+ "You don't have permission to do that.");
						}
					} else {
						sender.sendMessage(ChatColor.RED
								+ "Only players can execute that command!");
					}
					return true;
				}
				if (args[0].equalsIgnoreCase("uc")) {
					if (sender instanceof Player) {
						Player player = (Player) sender;

						Debug.p = player;
						Debug.log(ChatColor.RED
								+ "ADMIN: "
								+ (hasperm && perm.has(player, Perms.ADMIN.getPerm())));
						Debug.log(ChatColor.RED
								+ "CLAIM: "
								+ (hasperm && perm.has(player, Perms.CLAIM.getPerm())));
						Debug.log(ChatColor.RED
								+ "FRIEND: "
								+ (hasperm && perm.has(player, Perms.FRIEND.getPerm())));
						Debug.log(ChatColor.RED
								+ "PLACE: "
								+ (hasperm && perm.has(player, Perms.PLACE.getPerm())));
						Debug.log(ChatColor.RED
								+ "BREAK: "
								+ (hasperm && perm.has(player, Perms.BREAK.getPerm())));
						Debug.log(ChatColor.RED
								+ "INTERACT: "
								+ (hasperm && perm.has(player, Perms.INTERACT.getPerm())));

						// Clears every claim of the named owner, with the same permission rule as
						// ucall.
						if (hasperm && perm.has(player, Perms.ADMIN.getPerm())
								|| (!hasperm && player.isOp())) {
							ArrayList<Integer> indexs = new ArrayList<Integer>();
							// Indexes are collected from highest to lowest, so removing one never
							// shifts one still waiting: with matches at 1 and 4, 4 is removed
							// before 1.
							for (int i = chunks.size() - 1; i >= 0; i--) {
								// The owner name is matched ignoring case, unlike the event
								// handlers.
								if (players.get(i).equalsIgnoreCase(args[1])) {
									indexs.add(i);
								}
							}
							for (Integer i : indexs) {
								// The cast to int chooses List.remove(int index) instead of
								// remove(Object), which would look for an equal Integer element.
								players.remove((int) i);
								worlds.remove((int) i);
								chunks.remove((int) i);
							}
							// The "$world" placeholder is filled with the owner name given as the
							// argument.
							if (Lang.CLEARED_WORLD.getSentence() != null) {
								player.sendMessage(ChatColor.GREEN
										+ Lang.CLEARED_WORLD.getSentence()
												.replace("$world", args[1]));
							}
						} else {
							sender.sendMessage(ChatColor.RED
									+ "You don't have permission to do that.");
						}
					} else {
						sender.sendMessage(ChatColor.RED
								+ "Only players can execute that command!");
					}
					return true;
				}
			} else {
				// Reached for zero or three or more arguments; one- or two-argument input that
				// matches no subcommand falls through to return false.
				if (sender instanceof Player) {
					Player player = (Player) sender;
					player.sendMessage(ChatColor.GREEN + "It'sMyChunk's commands:");
					player.sendMessage(ChatColor.GREEN + "/imc - Display help");
					player.sendMessage(ChatColor.GREEN + "/imc cc - Claim actual chunk");
					player.sendMessage(ChatColor.GREEN + "/imc uc - Unclaim actual chunk");
					player.sendMessage(ChatColor.GREEN + "/imc friends - Display the list of your friends");
					player.sendMessage(ChatColor.GREEN + "/imc addfriend <player> - Add friend to your friend list");
					player.sendMessage(ChatColor.GREEN + "/imc removefriend <player> - Remove friend to your friend list");
					// The admin commands are listed only when a permission plugin exists and the
					// player holds ADMIN.
					if (hasperm && perm.has(player, Perms.ADMIN.getPerm())) {
						player.sendMessage(ChatColor.GREEN + "/imc ucall - Unclaim all chunks");
						player.sendMessage(ChatColor.GREEN + "/imc uc <player> - Unclaim all chunks of <player>");
					}
				} else {
					sender.sendMessage(ChatColor.RED
							+ "Only players can execute that command!");
				}
				return true;
			}
		}
		// Reached for other labels and for unknown subcommands.
		return false;
	}

	// When player break block disallow him to destroy block in someone's chunk
	@EventHandler
	public void onPlayerBreakBlock(BlockBreakEvent event) {
		// Ops, admins and BREAK holders skip the check; && binds tighter than ||, so each hasperm
		// test guards only its own perm call.
		if (event.getPlayer().isOp()
				|| hasperm
				&& perm.has(event.getPlayer(), Perms.ADMIN.getPerm())
				|| hasperm && perm.has(event.getPlayer(), Perms.BREAK.getPerm())) {
			return;
		}
		int chunkX = event.getBlock().getLocation().getChunk().getX();
		int chunkZ = event.getBlock().getLocation().getChunk().getZ();

		// Cancelled when the chunk's owner is someone else and does not list the breaker as a
		// friend.
		for (int i = 0; i < chunks.size(); i++) {
			if (chunks.get(i).equals(chunkX + ";" + chunkZ)
					&& worlds.get(i).equals(event.getBlock().getWorld().getName())) {
				if (!players.get(i).equals(event.getPlayer().getName())) {
					// An empty list is stored for the owner so contains has a list to check;
					// onDisable later saves it to friends.etv.
					if (friends.get(players.get(i)) == null) {
						friends.put(players.get(i), new ArrayList<String>());
					}
					if (!friends.get(players.get(i)).contains(
							event.getPlayer().getName())) {
						event.setCancelled(true);
						if (Lang.DESTROY.getSentence() != null) {
							event.getPlayer().sendMessage(
									ChatColor.RED + Lang.DESTROY.getSentence());
						}
					}
				}
			}
		}
	}

	// return name's player who own the chunk in world and coords X & Z
	public String getChunkOwner(World world, int chunkX, int chunkZ) {
		// Returns the first matching owner, or null when the chunk is unclaimed.
		for (int i = 0; i < chunks.size(); i++) {
			if (chunks.get(i).equals(chunkX + ";" + chunkZ)
					&& worlds.get(i).equals(world.getName())) {
				return players.get(i);
			}
		}
		return null;
	}

	/**
	 * Player name to the owner of the chunk they were last in, with the string "null" for
	 * unclaimed land.
	 */
	HashMap<String, String> position = new HashMap<String, String>();

	// get's message when player enter in someone's chunk
	@EventHandler
	public void onPlayerMove(PlayerMoveEvent event) {
		Location loc = event.getTo();
		// The string "null" stands for unclaimed land or an unknown last position, so the equals
		// below never meets a real null.
		String position = "null";
		if (this.position.get(event.getPlayer().getName()) != null) {
			position = this.position.get(event.getPlayer().getName());
		}
		String chunkowner = getChunkOwner(loc.getWorld(), loc.getChunk().getX(),
				loc.getChunk().getZ());
		if (chunkowner == null) {
			chunkowner = "null";
		}

		// A message is sent only when the owner changes: walking between two chunks of one owner
		// stays silent, while stepping from one owner's chunk to another's sends ENTER. The first
		// move of a player not yet in the map onto unclaimed land sends nothing.
		if (!position.equals(chunkowner)) {
			this.position.put(event.getPlayer().getName(), chunkowner);
			if (chunkowner.equals("null")) {
				if (Lang.LEAVE.getSentence() != null) {
					event.getPlayer().sendMessage(ChatColor.GREEN + Lang.LEAVE.getSentence());
				}
			} else {
				if (Lang.ENTER.getSentence() != null) {
					event.getPlayer().sendMessage(ChatColor.GREEN + Lang.ENTER.getSentence().replace("$owner", chunkowner));
				}
			}
		}
	}

	// When player interact block (button, container...) disallow him to interact block in someone's chunk
	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent event) {
		// Ops, admins and INTERACT holders skip the ownership check.
		if (event.getPlayer().isOp()
				|| hasperm
				&& perm.has(event.getPlayer(), Perms.ADMIN.getPerm())
				|| hasperm && perm.has(event.getPlayer(), Perms.INTERACT.getPerm())) {
			return;
		}
		// Events with no clicked block, such as clicking air, have nothing to protect.
		if (event.getClickedBlock() == null) {
			return;
		}
		int chunkX = event.getClickedBlock().getLocation().getChunk().getX();
		int chunkZ = event.getClickedBlock().getLocation().getChunk().getZ();

		// Same owner-and-friend rule as block breaking, with the TOUCH message.
		for (int i = 0; i < chunks.size(); i++) {
			if (chunks.get(i).equals(chunkX + ";" + chunkZ)
					&& worlds.get(i).equals(
							event.getClickedBlock().getWorld().getName())) {
				if (!players.get(i).equals(event.getPlayer().getName())) {
					if (friends.get(players.get(i)) == null) {
						friends.put(players.get(i), new ArrayList<String>());
					}
					if (!friends.get(players.get(i)).contains(
							event.getPlayer().getName())) {
						event.setCancelled(true);
						if (Lang.TOUCH.getSentence() != null) {
							event.getPlayer().sendMessage(
									ChatColor.RED + Lang.TOUCH.getSentence());
						}
					}
				}
			}
		}
	}

	// When player place block disallow him to place block in someone's chunk
	@EventHandler
	public void onPlayerPlaceBlock(BlockPlaceEvent event) {
		// Ops, admins and PLACE holders skip the check.
		if (event.getPlayer().isOp()
				|| hasperm
				&& perm.has(event.getPlayer(), Perms.ADMIN.getPerm())
				|| hasperm && perm.has(event.getPlayer(), Perms.PLACE.getPerm())) {
			return;
		}
		int chunkX = event.getBlock().getLocation().getChunk().getX();
		int chunkZ = event.getBlock().getLocation().getChunk().getZ();

		// The placed block's chunk is matched against the claims; a non-owner who is not a friend
		// has the placement cancelled.
		for (int i = 0; i < chunks.size(); i++) {
			if (chunks.get(i).equals(chunkX + ";" + chunkZ)
					&& worlds.get(i).equals(event.getBlock().getWorld().getName())) {
				if (!players.get(i).equals(event.getPlayer().getName())) {
					if (friends.get(players.get(i)) == null) {
						friends.put(players.get(i), new ArrayList<String>());
					}
					if (!friends.get(players.get(i)).contains(
							event.getPlayer().getName())) {
						event.setCancelled(true);
						if (Lang.PLACE.getSentence() != null) {
							event.getPlayer().sendMessage(
									ChatColor.RED + Lang.PLACE.getSentence());
						}
					}
				}
			}
		}
	}
}
