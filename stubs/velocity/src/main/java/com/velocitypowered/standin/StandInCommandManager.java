// Stand-in for the Velocity proxy, for tests and local runs: a small in-process proxy behind the API stand-in.
package com.velocitypowered.standin;

import com.velocitypowered.api.command.Command;
import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.command.CommandMeta;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;

/** SimpleCommands by lower-case alias. */
final class StandInCommandManager implements CommandManager {

    private record Meta(List<String> aliases) implements CommandMeta {
    }

    private record Invocation(CommandSource source, String[] arguments) implements SimpleCommand.Invocation {
    }

    private final Map<String, SimpleCommand> commands = new ConcurrentHashMap<>();
    private final Logger log;

    StandInCommandManager(Logger log) {
        this.log = log;
    }

    @Override
    public CommandMeta.Builder metaBuilder(String alias) {
        List<String> aliases = new ArrayList<>(List.of(alias));
        return new CommandMeta.Builder() {
            @Override
            public CommandMeta.Builder aliases(String... more) {
                aliases.addAll(List.of(more));
                return this;
            }

            @Override
            public CommandMeta.Builder plugin(Object plugin) {
                // The plugin is ignored, whereas Velocity keeps it in the built meta.
                return this;
            }

            @Override
            public CommandMeta build() {
                return new Meta(List.copyOf(aliases));
            }
        };
    }

    @Override
    public void register(CommandMeta meta, Command command) {
        if (!(command instanceof SimpleCommand)) {
            // Velocity also serves BrigadierCommand and RawCommand, but this stub drops them.
            log.warn("Only SimpleCommand is served; skipped " + command.getClass().getName());
            return;
        }
        for (String alias : ((Meta) meta).aliases()) {
            commands.put(alias.toLowerCase(Locale.ROOT), (SimpleCommand) command);
        }
    }

    /** Runs "label args..." (no slash); false when no command has that label or the source may not use it. */
    boolean execute(CommandSource source, String line) {
        int space = line.indexOf(' ');
        SimpleCommand command = commands.get((space < 0 ? line : line.substring(0, space)).toLowerCase(Locale.ROOT));
        if (command == null) return false;
        String rest = space < 0 ? "" : line.substring(space + 1);
        Invocation invocation = new Invocation(source, rest.isEmpty() ? new String[0] : rest.split(" ", -1));
        if (!command.hasPermission(invocation)) return false;
        try {
            command.execute(invocation);
        } catch (Throwable t) {
            log.error("Command /" + line + " failed", t);
        }
        return true;
    }

    /** Completions of a partial command line (no slash). */
    List<String> suggest(CommandSource source, String partial) {
        int space = partial.indexOf(' ');
        if (space < 0) {
            String start = partial.toLowerCase(Locale.ROOT);
            List<String> labels = new ArrayList<>();
            commands.forEach((alias, command) -> {
                if (alias.startsWith(start) && command.hasPermission(new Invocation(source, new String[0]))) labels.add(alias);
            });
            labels.sort(null);
            return labels;
        }
        SimpleCommand command = commands.get(partial.substring(0, space).toLowerCase(Locale.ROOT));
        String rest = partial.substring(space + 1);
        // As on Velocity: "label " gives no arguments, "label a " gives ["a", ""].
        Invocation invocation = new Invocation(source, rest.isEmpty() ? new String[0] : rest.split(" ", -1));
        if (command == null || !command.hasPermission(invocation)) return List.of();
        return command.suggest(invocation);
    }
}
