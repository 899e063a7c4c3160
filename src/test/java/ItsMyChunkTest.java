/*
 * Drives the plugin through a server object that loads it from plugin.yml on start(), passes typed
 * "/imc" lines to its onCommand and fires block, interact and move events at its listeners. Each
 * test then checks the messages every sender collected and whether the fired events came back
 * cancelled. Permission nodes and primary groups live in server.permission and are looked up by
 * player name on every check, so nodes given after start() still count. stop() calls onDisable,
 * after which a test can read the files the plugin saved in plugins/ItsMyChunk.
 */
import static org.bukkit.ChatColor.GREEN;
import static org.bukkit.ChatColor.RED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.StandInServer;

// the plugin as the stand-in server loads and runs it, in target/server
public class ItsMyChunkTest {
	/**
	 * ChatColor prints its colour code before the text, so each expected message is the colour
	 * followed by the sentence.
	 */
	static final String CLAIMED = GREEN + "It's your chunk now!";
	static final String REFUSED = RED + "You don't have permission to do that.";

	/**
	 * JUnit builds a new instance for each test, so every test gets its own server, world and
	 * players. bob starts on alice's location, in chunk 0,0.
	 */
	StandInServer server = new StandInServer();
	World world = new World("world");
	Player alice = new Player("alice", new Location(world, 5, 64, 5));
	Player bob = new Player("bob", alice.getLocation());

	/**
	 * Runs both before and after each test, so every test starts without saved claims, friends,
	 * config or sentences. Only files directly inside the folder are deleted before the folder
	 * itself.
	 */
	@Before
	@After
	public void emptyPluginFolder() {
		File folder = new File("plugins/ItsMyChunk");
		if (folder.exists()) {
			for (File file : folder.listFiles()) {
				file.delete();
			}
			folder.delete();
		}
	}

	static ETVFile load(String name) throws IOException {
		ETVFile file = new ETVFile("plugins/ItsMyChunk/" + name);
		file.load();
		return file;
	}

	/**
	 * Files written before start() are what the plugin finds when it is enabled.
	 */
	static void write(String name, String text) throws IOException {
		new File("plugins/ItsMyChunk").mkdirs();
		Files.write(Paths.get("plugins/ItsMyChunk", name), text.getBytes("UTF-8"));
	}

	/**
	 * Throws IndexOutOfBoundsException when the sender has received no message yet.
	 */
	static String last(CommandSender sender) {
		List<String> messages = sender.messages;
		return messages.get(messages.size() - 1);
	}

	// a player standing beside alice, with the permission nodes given
	Player join(String name, String... nodes) {
		// addNodes with no nodes still creates an empty entry, so such a player simply has no
		// node.
		server.permission.addNodes(name, nodes);
		// The new player stands on alice's location as it is at the moment of the call.
		return new Player(name, alice.getLocation());
	}

	// the player goes to x, 64, 5 and claims that chunk
	void claim(Player player, int x) {
		// Only x changes, so with z = 5 the chunk is x >> 4: x 5 gives chunk 0, 20 gives chunk 1,
		// 40 gives chunk 2.
		player.teleport(new Location(world, x, 64, 5));
		server.dispatch(player, "/imc cc");
	}

	// B, P, T: the plugin cancels the player's break, place, use of a block
	String stopped(Player player, int x, int z) {
		Block block = new Block(world, x, 60, z);
		// All three events are fired on every call, so a cancelled break does not stop the place
		// and touch checks. "BPT" means all three were cancelled, "" none.
		return (server.fire(new BlockBreakEvent(player, block)).isCancelled() ? "B" : "")
				+ (server.fire(new BlockPlaceEvent(player, block)).isCancelled() ? "P" : "")
				+ (server.fire(new PlayerInteractEvent(player, block)).isCancelled() ? "T" : "");
	}

	@Test
	public void firstStartWritesEverySentenceAndStopWritesDefaultConfig()
			throws Exception {
		// Only the group key is written; after stop() the default keys must have been added while
		// this key is kept.
		write("config.etv", "maxchunkbyplayer.vip=1\n");
		server.start();
		ETVFile lang = load("lang.etv");
		for (ItsMyChunk.Lang sentence : ItsMyChunk.Lang.values()) {
			assertEquals(sentence.getSentence(), lang.getValue(sentence.name()));
		}
		server.stop();
		ETVFile config = load("config.etv");
		assertEquals("-1", config.getValue("maxchunkbyplayer"));
		assertEquals("false", config.getValue("debug"));
		assertEquals("1", config.getValue("maxchunkbyplayer.vip"));
	}

	@Test
	public void claimsAndFriendsSurviveRestart() throws Exception {
		// alice's second claim is at x -0.5, which floors to block -1 and so chunk -1, with z 100
		// in chunk 6. The block at -16, 111 falls in chunk -1, 6 too, as does -1, 100.
		World nether = new World("world_nether");
		Player carol = join("carol");
		server.permission.addNodes("alice", "imc.claim", "imc.friend");
		server.start();
		server.dispatch(alice, "/imc cc");
		alice.teleport(new Location(nether, -0.5, 64, 100));
		server.dispatch(alice, "/imc cc");
		server.dispatch(alice, "/imc addfriend bob");
		server.stop();

		// start() loads the plugin's classes anew, so only what stop() saved to files can carry
		// the claims and the friend over.
		server.start();
		assertTrue(server.fire(
				new BlockBreakEvent(carol, new Block(world, 15, 60, 0)))
				.isCancelled());
		assertTrue(server.fire(
				new BlockPlaceEvent(carol, new Block(nether, -16, 60, 111)))
				.isCancelled());
		assertFalse(server.fire(
				new BlockBreakEvent(bob, new Block(nether, -1, 60, 100)))
				.isCancelled());
		server.stop();
	}

	@Test
	public void helpShowsAdminCommandsToImcAdminHoldersOnly() throws Exception {
		Player carol = join("carol", "imc.admin");
		server.start();
		server.dispatch(alice, "/imc");
		server.dispatch(carol, "/imc");
		assertEquals(GREEN + "It'sMyChunk's commands:", alice.messages.get(0));
		// alice has no node and sees 7 help lines; carol, with imc.admin, sees the same 7 and then
		// 2 more, the last being the unclaim-player line.
		assertEquals(7, alice.messages.size());
		assertEquals(alice.messages, carol.messages.subList(0, 7));
		assertEquals(GREEN + "/imc uc <player> - Unclaim all chunks of <player>",
				last(carol));
		assertEquals(9, carol.messages.size());
		server.stop();
	}

	@Test
	public void claimIsRefusedOnOwnedChunkWithoutImcClaimAndFromConsole()
			throws Exception {
		server.permission.addNodes("alice", "imc.claim");
		server.permission.addNodes("bob", "imc.claim");
		server.start();
		claim(alice, 5);
		assertEquals(CLAIMED, last(alice));
		// bob stands on alice's location, so he tries chunk 0 again.
		claim(bob, 5);
		assertEquals(RED + "This chunk already belongs to someone!", last(bob));
		Player carol = join("carol");
		// Chunk 1 is free here; carol is refused only because she lacks imc.claim.
		claim(carol, 20);
		assertEquals(RED + "You don't have permission to do that!", last(carol));
		// The console is a plain CommandSender, not a Player.
		server.dispatch(server.console, "/imc cc");
		assertEquals(RED + "Only players can execute that command!",
				last(server.console));
		server.stop();
	}

	@Test
	public void maxChunkByPlayerRefusesClaimPastLimit() throws Exception {
		write("config.etv", "maxchunkbyplayer=1\ndebug=false\n");
		server.permission.addNodes("alice", "imc.claim");
		server.start();
		claim(alice, 5);
		claim(alice, 20);
		assertEquals(RED + "You have too many chunks!", last(alice));
		server.stop();
	}

	@Test
	public void groupLimitAppliesToItsGroupAndImcAdminClaimsPastLimit()
			throws Exception {
		// The global limit is 0 and alice's group is "VIP" while the keys are lowercase; her first
		// claim succeeding means the limit of 1 from maxchunkbyplayer.vip is applied to her, not 0
		// from the global or the vip2 key.
		write("config.etv", "maxchunkbyplayer=0\ndebug=false\n"
				+ "maxchunkbyplayer.vip2=0\nmaxchunkbyplayer.vip=1\n");
		Player carol = join("carol", "imc.admin");
		server.permission.setPrimaryGroup("carol", "VIP");
		server.permission.addNodes("alice", "imc.claim");
		server.permission.setPrimaryGroup("alice", "VIP");
		server.start();
		claim(alice, 5);
		assertEquals(CLAIMED, last(alice));
		claim(alice, 20);
		assertEquals(RED + "You have too many chunks!", last(alice));
		// carol has imc.admin but not imc.claim, and chunk 1 is still free after alice's refusal;
		// her only message must be the claim confirmation.
		claim(carol, 20);
		assertEquals(Arrays.asList(CLAIMED), carol.messages);
		server.stop();
	}

	@Test
	public void withoutPermissionPluginAnyoneClaimsAndOpsUnclaimAll()
			throws Exception {
		write("config.etv", "maxchunkbyplayer=-1\ndebug=false\n");
		// With no permission object, start() registers no Permission service, so the plugin finds
		// none.
		server.permission = null;
		server.start();
		server.dispatch(alice, "/imc cc");
		assertEquals(CLAIMED, last(alice));
		server.dispatch(bob, "/imc ucall");
		assertEquals(REFUSED, last(bob));
		bob.setOp(true);
		server.dispatch(bob, "/imc ucall");
		assertEquals(GREEN + "Chunks cleared!", last(bob));
		server.stop();
	}

	@Test
	public void unclaimFreesOwnChunkAndAnyoneElsesForOpsAndImcAdmin()
			throws Exception {
		Player carol = join("carol", "imc.admin");
		server.permission.addNodes("alice", "imc.claim");
		server.start();
		server.dispatch(alice, "/imc cc");
		server.dispatch(bob, "/imc uc");
		assertEquals(RED + "It's not your chunk or it not belongs to someone.",
				last(bob));
		bob.setOp(true);
		// All three stand in chunk 0; alice claims it back after each unclaim, so every player
		// finds an owned chunk to free.
		for (Player player : new Player[] { alice, bob, carol }) {
			server.dispatch(player, "/imc uc");
			assertEquals(GREEN + "Chunk unclaimed!", last(player));
			server.dispatch(alice, "/imc cc");
			assertEquals(CLAIMED, last(alice));
		}
		server.stop();
	}

	@Test
	public void unclaimAllIsForImcAdminHoldersOnly() throws Exception {
		Player carol = join("carol", "imc.admin");
		server.permission.addNodes("alice", "imc.claim");
		server.start();
		claim(alice, 5);
		claim(alice, 20);
		server.dispatch(bob, "/imc ucall");
		assertEquals(REFUSED, last(bob));
		// bob stands in chunk 0, which alice owns, so all three actions are stopped before the
		// unclear.
		assertEquals("BPT", stopped(bob, 5, 5));
		server.dispatch(carol, "/imc ucall");
		assertEquals(GREEN + "Chunks cleared!", last(carol));
		assertEquals("", stopped(bob, 5, 5) + stopped(bob, 20, 5));
		server.stop();
	}

	@Test
	public void unclaimPlayerRemovesOnlyTheirChunksForImcAdminHolders()
			throws Exception {
		Player carol = join("carol", "imc.admin");
		server.permission.addNodes("alice", "imc.claim");
		server.start();
		claim(alice, 5);
		claim(alice, 20);
		// carol claims chunk 2 with imc.admin alone; it must survive the clearing of alice's
		// chunks 0 and 1.
		claim(carol, 40);
		server.dispatch(bob, "/imc uc alice");
		assertEquals(REFUSED, last(bob));
		server.dispatch(carol, "/imc uc alice");
		assertEquals(GREEN + "Chunks cleared for alice!", last(carol));
		assertEquals("", stopped(bob, 5, 5) + stopped(bob, 20, 5));
		assertEquals("BPT", stopped(bob, 40, 5));
		server.stop();
	}

	@Test
	public void friendsAreAddedListedAndRemovedByImcFriendHolders()
			throws Exception {
		server.start();
		server.stop();
		// The first start and stop only make the plugin write lang.etv; the text is then edited
		// and written back before the next start.
		String lang = new String(Files.readAllBytes(Paths
				.get("plugins/ItsMyChunk/lang.etv")), "UTF-8");
		write("lang.etv", lang.replace("You don't have any friend with that name!",
				"No friend, \"bob\" or other."));
		server.permission.addNodes("alice", "imc.friend");
		server.start();
		server.dispatch(alice, "/imc addfriend bob");
		assertEquals(GREEN + "Friend added!", last(alice));
		server.dispatch(alice, "/imc friends");
		assertEquals(Arrays.asList(GREEN + "Your friends:", GREEN + "- bob"),
				alice.messages.subList(1, 3));
		server.dispatch(alice, "/imc removefriend bob");
		assertEquals(GREEN + "Friend removed!", last(alice));
		server.dispatch(alice, "/imc removefriend bob");
		// The edited sentence, with its quotes and comma, must come back exactly as written in
		// lang.etv.
		assertEquals(RED + "No friend, \"bob\" or other.", last(alice));
		server.dispatch(bob, "/imc addfriend alice");
		server.dispatch(bob, "/imc removefriend alice");
		assertEquals(Arrays.asList(REFUSED, REFUSED), bob.messages);
		server.stop();
	}

	@Test
	public void strangersAreStoppedInClaimedChunksOnly() throws Exception {
		server.permission.addNodes("alice", "imc.claim");
		server.start();
		server.dispatch(alice, "/imc cc");
		// x 15 is the last block of chunk 0 and x 16 the first of chunk 1, which nobody owns. Each
		// stopped action also sends bob one message.
		assertEquals("BPT", stopped(bob, 15, 0));
		assertEquals(Arrays.asList(RED + "Sorry, but you can't destroy here!",
				RED + "Sorry, but you can't place here!",
				RED + "Sorry, but you can't touch this block!"), bob.messages);
		assertEquals("", stopped(bob, 16, 0));
		// A click on air has no block, so there is no chunk to protect.
		assertFalse(server.fire(new PlayerInteractEvent(bob, null))
				.isCancelled());
		server.stop();
	}

	@Test
	public void ownerFriendsOpsAndBypassNodesAreLetThrough() throws Exception {
		Player op = join("op");
		op.setOp(true);
		server.permission.addNodes("alice", "imc.claim", "imc.friend");
		server.start();
		server.dispatch(alice, "/imc cc");
		server.dispatch(alice, "/imc addfriend bob");
		assertEquals("", stopped(alice, 5, 5) + stopped(bob, 5, 5)
				+ stopped(op, 5, 5) + stopped(join("admin", "imc.admin"), 5, 5));
		// Each bypass node lets through only its own action: imc.break removes B, imc.place P,
		// imc.interact T.
		assertEquals("PT", stopped(join("breaker", "imc.break"), 5, 5));
		assertEquals("BT", stopped(join("placer", "imc.place"), 5, 5));
		assertEquals("BP", stopped(join("user", "imc.interact"), 5, 5));
		server.stop();
	}

	@Test
	public void walkersAreToldOnEnteringAndLeavingAnOwnersChunks()
			throws Exception {
		server.permission.addNodes("alice", "imc.claim");
		server.start();
		claim(alice, 5);
		claim(alice, 20);
		// The four moves take bob to chunks 2, 0, 1 and 2; fire moves him after each move that is
		// not cancelled. The expected messages are one on entering chunk 0 and one on reaching
		// chunk 2 again, with none between alice's two chunks.
		for (int x : new int[] { 40, 5, 20, 40 }) {
			server.fire(new PlayerMoveEvent(bob, new Location(world, x, 64, 5)));
		}
		assertEquals(Arrays.asList(
				GREEN + "You entered in a chunk owned by alice",
				GREEN + "You left a claimed chunk"), bob.messages);
		server.stop();
	}

	@Test
	public void debugShowsPermissionsBeforeEveryCommandButHelp()
			throws Exception {
		write("config.etv", "maxchunkbyplayer=-1\ndebug=true\n");
		server.permission.addNodes("alice", "imc.friend");
		server.start();
		for (String command : new String[] { "cc", "uc", "ucall", "friends",
				"addfriend bob", "removefriend bob", "uc bob" }) {
			// Messages are cleared before each command, so the first six lines checked are those
			// of this command alone; alice holds only imc.friend, hence FRIEND alone is true.
			alice.messages.clear();
			server.dispatch(alice, "/imc " + command);
			assertEquals(Arrays.asList(RED + "ADMIN: false", RED + "CLAIM: false",
					RED + "FRIEND: true", RED + "PLACE: false", RED + "BREAK: false",
					RED + "INTERACT: false"), alice.messages.subList(0, 6));
		}
		alice.messages.clear();
		// Bare "/imc" must start with the help header, not the permission lines.
		server.dispatch(alice, "/imc");
		assertEquals(GREEN + "It'sMyChunk's commands:", alice.messages.get(0));
		server.stop();
	}
}
