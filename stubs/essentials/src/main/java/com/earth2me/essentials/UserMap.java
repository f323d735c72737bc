// Stand-in of the Essentials plugin for tests and local runs: the set of known users.
package com.earth2me.essentials;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class UserMap {
    private final Map<UUID, User> users;

    UserMap(Map<UUID, User> users) {
        this.users = users;
    }

    /** UUIDs of every player who joined since the server started. */
    public Set<UUID> getAllUniqueUsers() {
        return users.keySet();
    }
}
