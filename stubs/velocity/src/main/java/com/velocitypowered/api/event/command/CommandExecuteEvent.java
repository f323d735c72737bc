// Stand-in for the Velocity proxy API, for tests and local runs: only the members this project and bStats call.
package com.velocitypowered.api.event.command;

import com.velocitypowered.api.command.CommandSource;

import java.util.Objects;

/** Fired before any command typed on the proxy runs; a denied result stops it. */
public final class CommandExecuteEvent {
    private final CommandSource commandSource;
    private final String command;
    private CommandResult result = CommandResult.allowed();

    public CommandExecuteEvent(CommandSource commandSource, String command) {
        this.commandSource = commandSource;
        this.command = command;
    }

    public CommandSource getCommandSource() {
        return commandSource;
    }

    /** The command line without the leading slash. */
    public String getCommand() {
        return command;
    }

    public CommandResult getResult() {
        return result;
    }

    public void setResult(CommandResult result) {
        this.result = Objects.requireNonNull(result);
    }

    public static final class CommandResult {
        private static final CommandResult ALLOWED = new CommandResult(true);
        private static final CommandResult DENIED = new CommandResult(false);

        private final boolean allowed;

        private CommandResult(boolean allowed) {
            this.allowed = allowed;
        }

        public boolean isAllowed() {
            return allowed;
        }

        public static CommandResult allowed() {
            return ALLOWED;
        }

        public static CommandResult denied() {
            return DENIED;
        }
    }
}
