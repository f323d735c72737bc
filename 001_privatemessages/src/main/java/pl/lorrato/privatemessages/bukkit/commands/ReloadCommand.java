/*
 * Lets a sender with pm.admin reload the plugin through MainUtils.reloadPlugin and then confirms
 * the reload. Everyone else gets the no-permission message.
 */
package pl.lorrato.privatemessages.bukkit.commands;

import org.bukkit.command.CommandSender;

import pl.lorrato.privatemessages.bukkit.PrivateMessages;
import pl.lorrato.privatemessages.bukkit.utils.MainUtils;

/**
 * Command that reloads the plugin.
 */
public class ReloadCommand {
  private PrivateMessages instance;

  public ReloadCommand(PrivateMessages plugin) {
    this.instance = plugin;
  }

  /**
   * The arguments are ignored.
   */
  public void execute(CommandSender sender, String args[]) {
    if (sender.hasPermission("pm.admin")) {
      MainUtils.reloadPlugin();
      // The confirmation is sent only after the reload call returns.
      instance.getMessenger().sendMessage(sender, PrivateMessages.get().getMessages().INFO_CONFIG_RELOADED);
    } else {
      instance.getMessenger().sendMessage(sender, PrivateMessages.get().getMessages().INFO_NO_PERMISSION);
    }
  }
}
