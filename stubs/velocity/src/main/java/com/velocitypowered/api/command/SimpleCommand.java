// Stand-in for the Velocity proxy API, for tests and local runs: only the members this project and bStats call.
package com.velocitypowered.api.command;

import java.util.List;

/** A command that gets its arguments split on spaces. */
public interface SimpleCommand extends Command {
    void execute(Invocation invocation);

    /** When false, the proxy treats the command as absent for that source. */
    default boolean hasPermission(Invocation invocation) {
        return true;
    }

    default List<String> suggest(Invocation invocation) {
        return List.of();
    }

    interface Invocation {
        CommandSource source();

        /** "/cmd" gives [], "/cmd a b" gives [a, b]; while completing, "/cmd " gives [""]. */
        String[] arguments();
    }
}
