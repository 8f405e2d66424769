// Stand-in for the Bukkit server's console: every message that a sender receives is kept and
// printed with the receiver's name in front.
package stubs;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;

public class ConsoleSender implements CommandSender {

    public final List<String> received = new ArrayList<>();

    static void print(CommandSender receiver, List<String> received, String message) {
        received.add(message);
        message.lines().forEach(line -> System.out.println(receiver.getName() + ": " + line));
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public void sendMessage(String message) {
        print(this, received, message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    @Override
    public boolean isOp() {
        return true;
    }
}
