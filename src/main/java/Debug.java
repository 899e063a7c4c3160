/*
 * Echoes log messages to the stored player and the console while active is true.
 */
import org.bukkit.entity.Player;

public class Debug {
    static boolean active = false;
    static Player p;

    public static void log(String msg){
        if (active){
            // p must hold a player before active is set.
            p.sendMessage(msg);
            System.out.println(msg);
        }
    }
}
