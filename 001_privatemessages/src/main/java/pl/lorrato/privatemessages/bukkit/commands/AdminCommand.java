package pl.lorrato.privatemessages.bukkit.commands;

import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.privatemessages.bukkit.PrivateMessages;
import pl.lorrato.privatemessages.bukkit.data.PlayerSettings;
import pl.lorrato.privatemessages.bukkit.utils.MainUtils;

public class AdminCommand {

    private PrivateMessages instance;
    
    public AdminCommand(PrivateMessages plugin){
        instance = plugin;
    }
    
    private String resolveStoredPlayerName(String providedName) {
        if (providedName == null) return null;
    
        if (instance.getManagers().getPlayerSettingsManager().playerSettingsExists(providedName)) 
            return providedName;
    
        for (String name : instance.getManagers().getPlayerSettingsManager().getAllSettings().keySet()) {
            if (name.equalsIgnoreCase(providedName)) {
                return name;
            }
        }
    
        return null;
    }
    
    public void execute(CommandSender sender, String[] args){
        if (!sender.hasPermission("pm.admin")) {
            instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_PERMISSION);
            return;
        }
    
        if (args == null || (args.length == 0)){
            instance.getMessenger().sendMessage(sender, instance.getMessages().HELP_COMMAND_PMADMIN);
            return;
        }
    
        String first = args[0];
    
        if (!first.equalsIgnoreCase("player")) {
            instance.getMessenger().sendMessage(sender, instance.getMessages().HELP_COMMAND_PMADMIN);
            return;
        }
    
        if (!sender.hasPermission("pm.admin.player")) {
            instance.getMessenger().sendMessage(sender, PrivateMessages.get().getMessages().INFO_NO_PERMISSION);
            return;
        }
    
        if (args.length < 2) {
            instance.getMessenger().sendMessage(sender, instance.getMessages().HELP_COMMAND_PMADMIN_PLAYER);
            return;
        }
    
        String targetProvided = args[1];
        String editedPlayerName = resolveStoredPlayerName(targetProvided);
    
        if (editedPlayerName == null) {
            instance.getMessenger().sendMessage(sender, PrivateMessages.get().getMessages().INFO_PLAYER_NOT_FOUND);
            return;
        }
    
        PlayerSettings settings = instance.getManagers().getPlayerSettingsManager().getPlayerSettings(editedPlayerName);
        if (settings == null) {
            instance.getMessenger().sendMessage(sender, PrivateMessages.get().getMessages().INFO_PLAYER_NOT_FOUND);
            return;
        }
    
        boolean silent = false;
    
        if (args.length >= 3) {
            String last = args[args.length - 1];
            if ("-s".equalsIgnoreCase(last) || "-silent".equalsIgnoreCase(last)) {
                silent = true;
            }
        }

        if (args.length < 3){
            instance.getMessenger().sendMessage(sender, instance.getMessages().HELP_COMMAND_PMADMIN_PLAYER);
            return;
        }

        String option = args[2].toLowerCase();
    
        if (option.equals("clear")) {
            if (!sender.hasPermission("pm.admin.player.clear")) {
                instance.getMessenger().sendMessage(sender, PrivateMessages.get().getMessages().INFO_NO_PERMISSION);
                return;
            }
            
            instance.getManagers().getPendingMessagesManager().removePendingUnreadMessagesWithRecipient(editedPlayerName);
            instance.getManagers().getStorageManager().getStorage().removeUnreadMessagesWithRecipient(editedPlayerName);
    
            instance.getMessenger().sendMessage(sender, PrivateMessages.get().getMessages().INFO_ADMIN_MESSAGES_CLEARED_PLAYER
                    .replaceAll("<player>", editedPlayerName));

            if (!silent) {
                Player targetPl = Bukkit.getPlayer(editedPlayerName);
                if (targetPl != null && targetPl.isOnline()) {
                    instance.getMessenger().sendMessage(targetPl, PrivateMessages.get().getMessages().INFO_MESSAGES_CLEARED);
                }
            }
    
            return;
            
        } else if (option.equals("ignore")) {
            if (!sender.hasPermission("pm.admin.player.ignore")) {
                instance.getMessenger().sendMessage(sender, PrivateMessages.get().getMessages().INFO_NO_PERMISSION);
                return;
            }

            if ((silent && args.length < 6) || (!silent && args.length < 5)) {
                instance.getMessenger().sendMessage(sender, PrivateMessages.get().getMessages().HELP_COMMAND_PMADMIN_PLAYER_IGNORE);
                return;
            }
    
            String action = args[3].toLowerCase();
            if (!action.equals("add") && !action.equals("remove")) {
                instance.getMessenger().sendMessage(sender, PrivateMessages.get().getMessages().HELP_COMMAND_PMADMIN_PLAYER_IGNORE);
                return;
            }
    
            String ignoredPlayerName = args[4];

            OfflinePlayer chosenPlayer = null;
            
            if (Bukkit.getPlayer(ignoredPlayerName) != null){
                chosenPlayer = Bukkit.getPlayer(ignoredPlayerName);
            } else {
                chosenPlayer = MainUtils.getOfflinePlayer(ignoredPlayerName, Bukkit.getOfflinePlayers());
            }
            
            Set<String> ignored = settings.getIgnoredPlayers();

            // Unknown names are refused, except to remove an entry that is on the list.
            if (chosenPlayer != null){
                ignoredPlayerName = chosenPlayer.getName();
            } else if (resolveStoredPlayerName(ignoredPlayerName) != null) {
                ignoredPlayerName = resolveStoredPlayerName(ignoredPlayerName);
            } else if (!(action.equals("remove") && ignored.contains(ignoredPlayerName))) {
                instance.getMessenger().sendMessage(sender, PrivateMessages.get().getMessages().INFO_PLAYER_NOT_FOUND);
                return;
            }
            
            if (action.equals("remove")) {
                String removedName = ignoredPlayerName;
                ignored.removeIf(name -> name.equalsIgnoreCase(removedName));
                instance.getMessenger().sendMessage(sender, PrivateMessages.get().getMessages().INFO_ADMIN_IGNORE_REMOVED_PLAYER
                .replaceAll("<targetPlayer>", ignoredPlayerName)
                .replaceAll("<player>", editedPlayerName));
                if (!silent) {
                    Player targetPl = Bukkit.getPlayer(editedPlayerName);
                    if (targetPl != null && targetPl.isOnline()) {
                        instance.getMessenger().sendMessage(targetPl, PrivateMessages.get().getMessages().INFO_PLAYER_NOW_NOT_IGNORED
                        .replaceAll("<player>", ignoredPlayerName));
                    }
                }
            } else {
                ignored.add(ignoredPlayerName);
                instance.getMessenger().sendMessage(sender, PrivateMessages.get().getMessages().INFO_ADMIN_IGNORE_ADDED_PLAYER
                .replaceAll("<targetPlayer>", ignoredPlayerName)
                .replaceAll("<player>", editedPlayerName));
                if (!silent) {
                    Player targetPl = Bukkit.getPlayer(editedPlayerName);
                    if (targetPl != null && targetPl.isOnline()) {
                        instance.getMessenger().sendMessage(targetPl, PrivateMessages.get().getMessages().INFO_PLAYER_NOW_IGNORED
                        .replaceAll("<player>", ignoredPlayerName));
                    }
                }
            }
    
            settings.setIgnoredPlayers(ignored);
            instance.getManagers().getPlayerSettingsManager().addPendingChanges(settings.getPlayerName());
            return;
    
        } else if (option.equals("spy")) {
            if (!sender.hasPermission("pm.admin.player.spy")) {
                instance.getMessenger().sendMessage(sender, PrivateMessages.get().getMessages().INFO_NO_PERMISSION);
                return;
            }
            if (args.length < 4) {
                instance.getMessenger().sendMessage(sender, PrivateMessages.get().getMessages().HELP_COMMAND_PMADMIN_PLAYER_SPY);
                return;
            }
            String val = args[3].toLowerCase();
            if (!val.equals("on") && !val.equals("off")) {
                instance.getMessenger().sendMessage(sender, PrivateMessages.get().getMessages().HELP_COMMAND_PMADMIN_PLAYER_SPY);
                return;
            }
            boolean enable = val.equals("on");
            settings.setMessageSpyEnabled(enable);
            instance.getManagers().getPlayerSettingsManager().addPendingChanges(settings.getPlayerName());
            instance.getMessenger().sendMessage(sender,
                enable ? PrivateMessages.get().getMessages().INFO_ADMIN_SPY_ENABLED_PLAYER.replaceAll("<player>", editedPlayerName)
                       : PrivateMessages.get().getMessages().INFO_ADMIN_SPY_DISABLED_PLAYER.replaceAll("<player>", editedPlayerName)
            );
            if (!silent) {
                Player targetPl = Bukkit.getPlayer(editedPlayerName);
                if (targetPl != null && targetPl.isOnline()) {
                    instance.getMessenger().sendMessage(targetPl,
                        enable ? PrivateMessages.get().getMessages().INFO_SPY_ENABLED : PrivateMessages.get().getMessages().INFO_SPY_DISABLED
                    );
                }
            }
            return;
    
        } else if (option.equals("tips")) {
            if (!sender.hasPermission("pm.admin.player.tips")) {
                instance.getMessenger().sendMessage(sender, PrivateMessages.get().getMessages().INFO_NO_PERMISSION);
                return;
            }
            if (args.length < 4) {
                instance.getMessenger().sendMessage(sender, PrivateMessages.get().getMessages().HELP_COMMAND_PMADMIN_PLAYER_TIPS);
                return;
            }
            String val = args[3].toLowerCase();
            if (!val.equals("on") && !val.equals("off")) {
                instance.getMessenger().sendMessage(sender, PrivateMessages.get().getMessages().HELP_COMMAND_PMADMIN_PLAYER_TIPS);
                return;
            }
            boolean enable = val.equals("on");
            settings.setPluginTipsEnabled(enable);
            instance.getManagers().getPlayerSettingsManager().addPendingChanges(settings.getPlayerName());
            instance.getMessenger().sendMessage(sender,
                enable ? PrivateMessages.get().getMessages().INFO_ADMIN_TIPS_ENABLED_PLAYER.replaceAll("<player>", editedPlayerName)
                       : PrivateMessages.get().getMessages().INFO_ADMIN_TIPS_DISABLED_PLAYER.replaceAll("<player>", editedPlayerName)
            );
            if (!silent) {
                Player targetPl = Bukkit.getPlayer(editedPlayerName);
                if (targetPl != null && targetPl.isOnline()) {
                    instance.getMessenger().sendMessage(targetPl,
                        enable ? PrivateMessages.get().getMessages().INFO_TIPS_NOW_ENABLED : PrivateMessages.get().getMessages().INFO_TIPS_NOW_DISABLED
                    );
                }
            }
            return;
    
        } else if (option.equals("toggle")) {
            if (!sender.hasPermission("pm.admin.player.toggle")) {
                instance.getMessenger().sendMessage(sender, PrivateMessages.get().getMessages().INFO_NO_PERMISSION);
                return;
            }
            if (args.length < 4) {
                instance.getMessenger().sendMessage(sender, PrivateMessages.get().getMessages().HELP_COMMAND_PMADMIN_PLAYER_TOGGLE);
                return;
            }
            String val = args[3].toLowerCase();
            if (!val.equals("on") && !val.equals("off")) {
                instance.getMessenger().sendMessage(sender, PrivateMessages.get().getMessages().HELP_COMMAND_PMADMIN_PLAYER_TOGGLE);
                return;
            }
            boolean enable = val.equals("on");
            settings.setPrivateMessagesEnabled(enable);
            instance.getManagers().getPlayerSettingsManager().addPendingChanges(settings.getPlayerName());
            instance.getMessenger().sendMessage(sender,
                enable ? PrivateMessages.get().getMessages().INFO_ADMIN_MESSAGES_ENABLED_PLAYER.replaceAll("<player>", editedPlayerName)
                       : PrivateMessages.get().getMessages().INFO_ADMIN_MESSAGES_DISABLED_PLAYER.replaceAll("<player>", editedPlayerName)
            );
            if (!silent) {
                Player targetPl = Bukkit.getPlayer(editedPlayerName);
                if (targetPl != null && targetPl.isOnline()) {
                    instance.getMessenger().sendMessage(targetPl,
                        enable ? PrivateMessages.get().getMessages().INFO_MESSAGES_NOW_ENABLED : PrivateMessages.get().getMessages().INFO_MESSAGES_NOW_DISABLED
                    );
                }
            }
            return;
    
        } else if (option.equals("sound")) {
            if (!sender.hasPermission("pm.admin.player.sound")) {
                instance.getMessenger().sendMessage(sender, PrivateMessages.get().getMessages().INFO_NO_PERMISSION);
                return;
            }
            if (args.length < 4) {
                instance.getMessenger().sendMessage(sender, PrivateMessages.get().getMessages().HELP_COMMAND_PMADMIN_PLAYER_SOUND);
                return;
            }
            String val = args[3].toLowerCase();
            if (val.equals("on") || val.equals("off")) {
                boolean enable = val.equals("on");
                settings.setMessageNotificationSoundEnabled(enable);
                instance.getManagers().getPlayerSettingsManager().addPendingChanges(settings.getPlayerName());
                instance.getMessenger().sendMessage(sender,
                    enable ? PrivateMessages.get().getMessages().INFO_ADMIN_SOUND_NOTIFICATIONS_ENABLED_PLAYER.replaceAll("<player>", editedPlayerName)
                           : PrivateMessages.get().getMessages().INFO_ADMIN_SOUND_NOTIFICATIONS_DISABLED_PLAYER.replaceAll("<player>", editedPlayerName)
                );
                if (!silent) {
                    Player targetPl = Bukkit.getPlayer(editedPlayerName);
                    if (targetPl != null && targetPl.isOnline()) {
                        instance.getMessenger().sendMessage(targetPl,
                            enable ? PrivateMessages.get().getMessages().INFO_SOUND_NOTIFICATIONS_ENABLED : PrivateMessages.get().getMessages().INFO_SOUND_NOTIFICATIONS_DISABLED
                        );
                    }
                }
                return;
            }
    
            if (MainUtils.isInteger(val)) {
                if (!sender.hasPermission("pm.admin.player.sound")) {
                    instance.getMessenger().sendMessage(sender, PrivateMessages.get().getMessages().INFO_NO_PERMISSION);
                    return;
                }
                int id = Integer.parseInt(val);
                if (!instance.getManagers().getSoundConfigurationsManager().containsConfiguration(id)) {
                    instance.getMessenger().sendMessage(sender, PrivateMessages.get().getMessages().INFO_INVALID_NUMBER);
                    return;
                }
                settings.setMessageNotificationSoundNumber(id);
                instance.getManagers().getPlayerSettingsManager().addPendingChanges(settings.getPlayerName());
                instance.getMessenger().sendMessage(sender, PrivateMessages.get().getMessages().INFO_ADMIN_SOUND_CHANGED_PLAYER
                    .replaceAll("<player>", editedPlayerName)
                    .replaceAll("<soundNumber>", String.valueOf(id)));
                if (!silent) {
                    Player targetPl = Bukkit.getPlayer(editedPlayerName);
                    if (targetPl != null && targetPl.isOnline()) {
                        instance.getMessenger().sendMessage(targetPl, PrivateMessages.get().getMessages().INFO_SOUND_CHANGED);
                    }
                }
                return;
            }
    
            instance.getMessenger().sendMessage(sender, PrivateMessages.get().getMessages().HELP_COMMAND_PMADMIN_PLAYER_SOUND);
            return;
        }
    
        instance.getMessenger().sendMessage(sender, instance.getMessages().HELP_COMMAND_PMADMIN_PLAYER);
    }
    
}
