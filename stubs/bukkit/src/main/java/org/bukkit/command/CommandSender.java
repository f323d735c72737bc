// Stand-in for Bukkit's CommandSender: whoever can be sent messages and run commands.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    String getName();

    boolean hasPermission(String node);

    boolean isOp();
}
