/*
 * Creates one handler object for each of the plugin's eighteen commands when it is built. On every
 * invocation it picks the handler by the command's registered name, lowercased, and hands it the
 * sender and arguments. The same handler instances serve every call for as long as this executor
 * exists, and three of them are exposed through getters so other code shares those instances.
 * Every recognised command reports success to Bukkit, whatever the handler did.
 */
package pl.lorrato.privatemessages.bukkit.listeners;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

import pl.lorrato.privatemessages.bukkit.PrivateMessages;
import pl.lorrato.privatemessages.bukkit.commands.AdminCommand;
import pl.lorrato.privatemessages.bukkit.commands.ClearCommand;
import pl.lorrato.privatemessages.bukkit.commands.ConfirmCommand;
import pl.lorrato.privatemessages.bukkit.commands.DeleteCommand;
import pl.lorrato.privatemessages.bukkit.commands.HelpCommand;
import pl.lorrato.privatemessages.bukkit.commands.HistoryCommand;
import pl.lorrato.privatemessages.bukkit.commands.IgnoreCommand;
import pl.lorrato.privatemessages.bukkit.commands.IgnoredCommand;
import pl.lorrato.privatemessages.bukkit.commands.MessageCommand;
import pl.lorrato.privatemessages.bukkit.commands.MessageConsoleCommand;
import pl.lorrato.privatemessages.bukkit.commands.MigrateCommand;
import pl.lorrato.privatemessages.bukkit.commands.ReadCommand;
import pl.lorrato.privatemessages.bukkit.commands.ReloadCommand;
import pl.lorrato.privatemessages.bukkit.commands.ReplyCommand;
import pl.lorrato.privatemessages.bukkit.commands.SoundCommand;
import pl.lorrato.privatemessages.bukkit.commands.SpyCommand;
import pl.lorrato.privatemessages.bukkit.commands.TipsCommand;
import pl.lorrato.privatemessages.bukkit.commands.ToggleCommand;

/**
 * Executor of every plugin command: routes each command (by its plugin.yml name, whatever alias
 * was typed) to its command class. The command classes check permissions and usage themselves.
 */
public class CommandListener implements CommandExecutor {

    /**
     * Final and assigned once in the constructor, so a handler that keeps data between calls keeps
     * it across every use of its command.
     */
    private final MessageCommand messageCommand;
    private final ReplyCommand replyCommand;
    private final MessageConsoleCommand messageConsoleCommand;
    private final IgnoreCommand ignoreCommand;
    private final IgnoredCommand ignoredCommand;
    private final ReadCommand readCommand;
    private final ClearCommand clearCommand;
    private final ToggleCommand toggleCommand;
    private final TipsCommand tipsCommand;
    private final SoundCommand soundCommand;
    private final HistoryCommand historyCommand;
    private final SpyCommand spyCommand;
    private final HelpCommand helpCommand;
    private final AdminCommand adminCommand;
    private final ReloadCommand reloadCommand;
    private final DeleteCommand deleteCommand;
    private final ConfirmCommand confirmCommand;
    private final MigrateCommand migrateCommand;

    /**
     * All handlers are built eagerly from the plugin instance, and ListenersManager creates this
     * executor at the end of setupListeners. Whatever the handlers read from the plugin while
     * being constructed must be ready by then.
     */
    public CommandListener(PrivateMessages plugin) {
        messageCommand = new MessageCommand(plugin);
        replyCommand = new ReplyCommand(plugin);
        messageConsoleCommand = new MessageConsoleCommand(plugin);
        ignoreCommand = new IgnoreCommand(plugin);
        ignoredCommand = new IgnoredCommand(plugin);
        readCommand = new ReadCommand(plugin);
        clearCommand = new ClearCommand(plugin);
        toggleCommand = new ToggleCommand(plugin);
        tipsCommand = new TipsCommand(plugin);
        soundCommand = new SoundCommand(plugin);
        historyCommand = new HistoryCommand(plugin);
        spyCommand = new SpyCommand(plugin);
        helpCommand = new HelpCommand(plugin);
        adminCommand = new AdminCommand(plugin);
        reloadCommand = new ReloadCommand(plugin);
        deleteCommand = new DeleteCommand(plugin);
        confirmCommand = new ConfirmCommand(plugin);
        migrateCommand = new MigrateCommand(plugin);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The label (what the player actually typed) is ignored, so an alias and the main name
        // reach the same case. The args array already excludes the command word, so "/message
        // someone hi" passes ["someone", "hi"].
        switch (command.getName().toLowerCase()) {
            case "message" -> messageCommand.execute(sender, args);
            case "reply" -> replyCommand.execute(sender, args);
            case "messageconsole" -> messageConsoleCommand.execute(sender, args);
            case "pmignore" -> ignoreCommand.execute(sender, args);
            case "pmignored" -> ignoredCommand.execute(sender, args);
            case "pmread" -> readCommand.execute(sender, args);
            case "pmclear" -> clearCommand.execute(sender, args);
            case "pmtoggle" -> toggleCommand.execute(sender, args);
            case "pmtips" -> tipsCommand.execute(sender, args);
            case "pmsound" -> soundCommand.execute(sender, args);
            case "pmhistory" -> historyCommand.execute(sender, args);
            case "pmspy" -> spyCommand.execute(sender, args);
            case "pmhelp" -> helpCommand.execute(sender, args);
            case "pmadmin" -> adminCommand.execute(sender, args);
            case "pmreload" -> reloadCommand.execute(sender, args);
            case "pmdelete" -> deleteCommand.execute(sender, args);
            case "pmconfirm" -> confirmCommand.execute(sender, args);
            case "pmmigrate" -> migrateCommand.execute(sender, args);
            // Reached only for a command this executor is attached to but has no case for;
            // returning false makes Bukkit send that command's usage text from plugin.yml. Each
            // name in ListenersManager.COMMANDS needs a matching case here.
            default -> {
                return false;
            }
        }
        // True for every recognised command even when the handler refused it, so Bukkit never
        // prints the usage text for these; any feedback on bad usage has to come from the handler
        // itself.
        return true;
    }

    /**
     * The getters return the very instances the dispatcher uses, so any state changed through them
     * is seen by later command calls.
     */
    public MessageConsoleCommand getMessageConsoleCommand() {
        return messageConsoleCommand;
    }

    public SoundCommand getSoundCommand() {
        return soundCommand;
    }

    public HistoryCommand getHistoryCommand() {
        return historyCommand;
    }
}
