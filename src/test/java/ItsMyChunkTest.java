import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.StandInServer;

// the plugin as the stand-in server loads and runs it, in target/server
public class ItsMyChunkTest {
	StandInServer server = new StandInServer();
	World world = new World("world");
	Player alice = new Player("alice", new Location(world, 5, 64, 5));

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

	static void write(String name, String text) throws IOException {
		new File("plugins/ItsMyChunk").mkdirs();
		Files.write(Paths.get("plugins/ItsMyChunk", name), text.getBytes("UTF-8"));
	}

	static String last(CommandSender sender) {
		List<String> messages = sender.messages;
		return messages.get(messages.size() - 1);
	}

	// the first start writes lang.etv, then an admin edits a sentence in it
	void editSentence(String sentence, String edited) throws Exception {
		server.start();
		server.stop();
		String lang = new String(Files.readAllBytes(Paths
				.get("plugins/ItsMyChunk/lang.etv")), "UTF-8");
		write("lang.etv", lang.replace(sentence, edited));
	}

	@Test
	public void firstStartWritesEverySentenceAndStopWritesDefaultConfig()
			throws Exception {
		server.start();
		ETVFile lang = load("lang.etv");
		for (ItsMyChunk.Lang sentence : ItsMyChunk.Lang.values()) {
			assertEquals(sentence.getSentence(), lang.getValue(sentence.name()));
		}
		server.stop();
		ETVFile config = load("config.etv");
		assertEquals("-1", config.getValue("maxchunkbyplayer"));
		assertEquals("false", config.getValue("debug"));
	}

	@Test
	public void claimsAndFriendsSurviveRestart() throws Exception {
		World nether = new World("world_nether");
		Player bob = new Player("bob", alice.getLocation());
		Player carol = new Player("carol", alice.getLocation());
		server.permission.addNodes("alice", "imc.claim", "imc.friend");
		server.start();
		server.dispatch(alice, "/imc cc");
		alice.teleport(new Location(nether, -0.5, 64, 100));
		server.dispatch(alice, "/imc cc");
		server.dispatch(alice, "/imc addfriend bob");
		server.stop();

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
	public void sentenceEditedInLangIsShown() throws Exception {
		editSentence("It's your chunk now!", "Mine, \"all\" mine!");
		server.permission.addNodes("alice", "imc.claim");
		server.start();
		server.dispatch(alice, "/imc cc");
		assertEquals(ChatColor.GREEN + "Mine, \"all\" mine!", last(alice));
		server.stop();
	}

	@Test
	public void maxChunkByPlayerRefusesClaimPastLimit() throws Exception {
		write("config.etv", "maxchunkbyplayer=1\ndebug=false\n");
		server.permission.addNodes("alice", "imc.claim");
		server.start();
		server.dispatch(alice, "/imc cc");
		assertEquals(ChatColor.GREEN + "It's your chunk now!", last(alice));
		alice.teleport(new Location(world, 16, 64, 5));
		server.dispatch(alice, "/imc cc");
		assertEquals(ChatColor.RED + "You have too many chunks!", last(alice));
		server.stop();
	}

	@Test
	public void friendsAreAddedListedAndRemovedByImcFriendHolders()
			throws Exception {
		editSentence("You don't have any friend with that name!",
				"No such friend.");
		Player bob = new Player("bob", alice.getLocation());
		server.permission.addNodes("alice", "imc.friend");
		server.start();
		server.dispatch(alice, "/imc addfriend bob");
		assertEquals(ChatColor.GREEN + "Friend added!", last(alice));
		server.dispatch(alice, "/imc friends");
		assertEquals(Arrays.asList(ChatColor.GREEN + "Your friends:",
				ChatColor.GREEN + "- bob"), alice.messages.subList(1, 3));
		server.dispatch(alice, "/imc removefriend bob");
		assertEquals(ChatColor.GREEN + "Friend removed!", last(alice));
		server.dispatch(alice, "/imc removefriend bob");
		assertEquals(ChatColor.RED + "No such friend.", last(alice));
		server.dispatch(bob, "/imc addfriend alice");
		server.dispatch(bob, "/imc removefriend alice");
		String refused = ChatColor.RED + "You don't have permission to do that.";
		assertEquals(Arrays.asList(refused, refused), bob.messages);
		server.stop();
	}
}
