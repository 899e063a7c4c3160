// One short game on the stand-in server (not Minecraft): ItsMyChunk protects alice's chunk.
package standin;

import java.io.BufferedReader;
import java.io.FileReader;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerMoveEvent;

public class Example {
	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer();
		World world = new World("world");
		Player alice = new Player("alice", new Location(world, 5, 64, 5));
		Player bob = new Player("bob", new Location(world, 40, 64, 5));
		server.permission.addNodes("alice", "imc.claim", "imc.friend");
		server.start();

		type(server, alice, "/imc cc");
		Block block = new Block(world, 8, 63, 8);
		fire(server, "bob breaks a block in alice's chunk", new BlockBreakEvent(bob, block));
		type(server, alice, "/imc addfriend bob");
		fire(server, "bob breaks it again", new BlockBreakEvent(bob, block));
		fire(server, "bob walks into alice's chunk",
				new PlayerMoveEvent(bob, new Location(world, 9, 64, 9)));

		server.stop();
		print("plugins/ItsMyChunk/chunks.etv");
		print("plugins/ItsMyChunk/friends.etv");
	}

	static void type(StandInServer server, Player player, String line) {
		System.out.println("> " + player.getName() + " types " + line);
		server.dispatch(player, line);
	}

	static void fire(StandInServer server, String what, Event event) {
		System.out.println("> " + what);
		System.out.println(server.fire(event).isCancelled() ? "cancelled"
				: "not cancelled");
	}

	static void print(String path) throws Exception {
		System.out.println("> " + path + ":");
		BufferedReader reader = new BufferedReader(new FileReader(path));
		for (String line; (line = reader.readLine()) != null;) {
			System.out.println(line);
		}
		reader.close();
	}
}
