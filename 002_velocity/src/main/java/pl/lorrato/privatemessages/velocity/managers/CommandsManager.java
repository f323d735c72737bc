/*
 * Registers the plugin's commands with the Velocity proxy's command manager, each under a primary
 * name and zero or more aliases, and binds each to its own new handler built with the plugin
 * instance. The constructor only stores the plugin. The server and its command manager are read
 * when registerCommands runs, so they must be reachable at that point.
 */
package pl.lorrato.privatemessages.velocity.managers;

import com.velocitypowered.api.command.CommandManager;

import pl.lorrato.privatemessages.velocity.PrivateMessages;
import pl.lorrato.privatemessages.velocity.commands.AdminCommand;
import pl.lorrato.privatemessages.velocity.commands.ClearCommand;
import pl.lorrato.privatemessages.velocity.commands.ConfirmCommand;
import pl.lorrato.privatemessages.velocity.commands.DeleteCommand;
import pl.lorrato.privatemessages.velocity.commands.HelpCommand;
import pl.lorrato.privatemessages.velocity.commands.HistoryCommand;
import pl.lorrato.privatemessages.velocity.commands.IgnoreCommand;
import pl.lorrato.privatemessages.velocity.commands.IgnoredCommand;
import pl.lorrato.privatemessages.velocity.commands.MessageCommand;
import pl.lorrato.privatemessages.velocity.commands.MessageConsoleCommand;
import pl.lorrato.privatemessages.velocity.commands.MessageProxyConsoleCommand;
import pl.lorrato.privatemessages.velocity.commands.MigrateCommand;
import pl.lorrato.privatemessages.velocity.commands.ReadCommand;
import pl.lorrato.privatemessages.velocity.commands.ReloadCommand;
import pl.lorrato.privatemessages.velocity.commands.ReplyCommand;
import pl.lorrato.privatemessages.velocity.commands.SoundCommand;
import pl.lorrato.privatemessages.velocity.commands.SpyCommand;
import pl.lorrato.privatemessages.velocity.commands.TipsCommand;
import pl.lorrato.privatemessages.velocity.commands.ToggleCommand;

public class CommandsManager {

    /**
     * The plugin is passed to each handler and set as the owning plugin in each command's metadata
     * via plugin(instance).
     */
    private PrivateMessages instance;

    public CommandsManager(PrivateMessages plugin) {
        instance = plugin;
    }

    /**
     * Register every plugin command.
     */
    public void registerCommands() {
        // The manager is looked up once per call, and all nineteen registrations below go through
        // this same reference.
        CommandManager commandManager = instance.getServer().getCommandManager();

        // An empty aliases() call leaves the primary name as the only way to reach this command;
        // the same holds for every pm-prefixed command below.
        commandManager.register(commandManager.metaBuilder("pmclear").aliases().plugin(instance).build(), new ClearCommand(instance));
        commandManager.register(commandManager.metaBuilder("pmignored").aliases().plugin(instance).build(), new IgnoredCommand(instance));
        commandManager.register(commandManager.metaBuilder("pmignore").aliases().plugin(instance).build(), new IgnoreCommand(instance));
        // The message command answers to eight names: "message" plus seven aliases. Typing "msg",
        // "w" or "t" reaches the same MessageCommand handler.
        commandManager.register(commandManager.metaBuilder("message").aliases("msg", "m", "pm", "tell", "w", "whisper", "t").plugin(instance).build(), new MessageCommand(instance));
        commandManager.register(commandManager.metaBuilder("pmread").aliases().plugin(instance).build(), new ReadCommand(instance));
        commandManager.register(commandManager.metaBuilder("pmreload").aliases().plugin(instance).build(), new ReloadCommand(instance));
        // Reply has one alias, so both "reply" and "r" invoke ReplyCommand.
        commandManager.register(commandManager.metaBuilder("reply").aliases("r").plugin(instance).build(), new ReplyCommand(instance));
        commandManager.register(commandManager.metaBuilder("pmspy").aliases().plugin(instance).build(), new SpyCommand(instance));
        commandManager.register(commandManager.metaBuilder("pmtoggle").aliases().plugin(instance).build(), new ToggleCommand(instance));
        commandManager.register(commandManager.metaBuilder("pmtips").aliases().plugin(instance).build(), new TipsCommand(instance));
        commandManager.register(commandManager.metaBuilder("pmmigrate").aliases().plugin(instance).build(), new MigrateCommand(instance));
        commandManager.register(commandManager.metaBuilder("pmdelete").aliases().plugin(instance).build(), new DeleteCommand(instance));
        // Each handler is a separate instance; no handler object is shared between two
        // registrations here.
        commandManager.register(commandManager.metaBuilder("pmconfirm").aliases().plugin(instance).build(), new ConfirmCommand(instance));
        commandManager.register(commandManager.metaBuilder("pmadmin").aliases().plugin(instance).build(), new AdminCommand(instance));
        commandManager.register(commandManager.metaBuilder("pmhelp").aliases().plugin(instance).build(), new HelpCommand(instance));
        commandManager.register(commandManager.metaBuilder("pmhistory").aliases().plugin(instance).build(), new HistoryCommand(instance));
        commandManager.register(commandManager.metaBuilder("pmsound").aliases().plugin(instance).build(), new SoundCommand(instance));
		// The console variant takes four aliases besides "messageconsole", including "pmserver";
		// these names differ from the proxy-console set on the next line, so the two registrations
		// do not overlap.
		commandManager.register(commandManager.metaBuilder("messageconsole").aliases("mconsole", "msgconsole", "pmconsole", "pmserver").plugin(instance).build(), new MessageConsoleCommand(instance));
		// This mirrors the previous line with a "proxy" infix in every name, giving five names for
		// MessageProxyConsoleCommand, such as "messageproxyconsole" and "pmproxy".
		commandManager.register(commandManager.metaBuilder("messageproxyconsole").aliases("mproxyconsole", "msgproxyconsole", "pmproxyconsole", "pmproxy").plugin(instance).build(), new MessageProxyConsoleCommand(instance));
    }

}
