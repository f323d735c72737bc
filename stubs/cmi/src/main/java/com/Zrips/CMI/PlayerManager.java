// Stand-in of the CMI plugin for tests and local runs: every known user by UUID (kept in memory).
package com.Zrips.CMI;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.Zrips.CMI.Containers.CMIUser;

public class PlayerManager {
    private final Map<UUID, CMIUser> users = new ConcurrentHashMap<>();

    /** Every player who joined since the server started; CMIUser.getUser(Player) adds to it. */
    public Map<UUID, CMIUser> getAllUsers() {
        return users;
    }
}
