package pl.lorrato.privatemessages.velocity.data;

import java.util.HashSet;
import java.util.Set;

/**
 * Per-player preferences, stored in the player settings table shared with the backend servers.
 * Setters fire no events: the code that changes a setting fires PlayerSettingsModifyEvent itself.
 */
public class PlayerSettings {

    private String PLAYER_NAME = null;                                      // Stores the player name
    /**
     * A value of -1 marks settings that have no stored ID yet.
     */
    private Long ID = -1L;                                                  // Stores the ID of the player settings
    private int MESSAGE_NOTIFICATION_SOUND_NUMBER = 1;                      // number of the notification sound
    private boolean MESSAGE_NOTIFICATION_SOUND_ENABLED = true;              // is the notification sound enabled
    private boolean MESSAGE_SPY_ENABLED = false;                            // is message spy enabled
    private Set<String> IGNORED_PLAYERS = new HashSet<>();                  // names of players the player ignores
    private boolean PRIVATE_MESSAGES_ENABLED = true;                        // are private messages enabled
    private boolean TIPS_ENABLED = true;                                    // are plugin tips enabled

    private int UNREAD_MESSAGES_TIPS_COUNT = 0;                             // count of unread messages tips
    private int NOTIFICATION_SOUND_TIPS_COUNT = 0;                          // count of notification sound tips

    /**
     * Settings with the defaults above, not stored yet.
     */
    public PlayerSettings(String player_name) {
        PLAYER_NAME = player_name;
    }

    public PlayerSettings() {
    }

    /**
     * Fills all fields at once, as read from storage.
     */
    public void load(Long id, String player_name, int sound_number, boolean sound_enabled, boolean spy_enabled, Set<String> ignored_players, boolean msg_enabled, boolean tips_enabled, int unread_messages_tips_count, int notification_sound_tips_count) {
        ID = id;
        PLAYER_NAME = player_name;
        MESSAGE_NOTIFICATION_SOUND_NUMBER = sound_number;
        MESSAGE_NOTIFICATION_SOUND_ENABLED = sound_enabled;
        MESSAGE_SPY_ENABLED = spy_enabled;
        // The given set is kept as is, not copied, so later changes to it show up here.
        IGNORED_PLAYERS = ignored_players;
        PRIVATE_MESSAGES_ENABLED = msg_enabled;
        TIPS_ENABLED = tips_enabled;
        UNREAD_MESSAGES_TIPS_COUNT = unread_messages_tips_count;
        NOTIFICATION_SOUND_TIPS_COUNT = notification_sound_tips_count;
    }

    public Long getId() {
        return ID;
    }

    public void setId(Long new_id) {
        ID = new_id;
    }

    public String getPlayerName() {
        return PLAYER_NAME;
    }

    public void setPlayerName(String name) {
        PLAYER_NAME = name;
    }

    public int getMessageNotificationSoundNumber() {
        return MESSAGE_NOTIFICATION_SOUND_NUMBER;
    }

    public boolean isMessageNotificationSoundEnabled() {
        return MESSAGE_NOTIFICATION_SOUND_ENABLED;
    }

    public boolean isMessageSpyEnabled() {
        return MESSAGE_SPY_ENABLED;
    }

    public boolean arePluginTipsEnabled() {
        return TIPS_ENABLED;
    }

    public Set<String> getIgnoredPlayers() {
        return IGNORED_PLAYERS;
    }

    /**
     * Stored names may differ in case from the queried name, so each entry is compared with
     * equalsIgnoreCase.
     */
    public boolean isIgnoredPlayerCaseInsensitive(String player_name) {
        for (String ignored_player : getIgnoredPlayers()) {
            if (ignored_player.equalsIgnoreCase(player_name)) {
                return true;
            }
        }

        return false;
    }

    public boolean arePrivateMessagesEnabled() {
        return PRIVATE_MESSAGES_ENABLED;
    }

    public int getUnreadMessagesTipsCount() {
        return UNREAD_MESSAGES_TIPS_COUNT;
    }

    public int getNotificationSoundTipsCount() {
        return NOTIFICATION_SOUND_TIPS_COUNT;
    }

    public synchronized void setMessageSpyEnabled(boolean value) {
        MESSAGE_SPY_ENABLED = value;
    }

    public synchronized void setMessageNotificationSoundEnabled(boolean value) {
        MESSAGE_NOTIFICATION_SOUND_ENABLED = value;
    }

    public synchronized void setMessageNotificationSoundNumber(int value) {
        MESSAGE_NOTIFICATION_SOUND_NUMBER = value;
    }

    public synchronized void setIgnoredPlayers(Set<String> value) {
        IGNORED_PLAYERS = value;
    }

    public synchronized void setPrivateMessagesEnabled(boolean value) {
        PRIVATE_MESSAGES_ENABLED = value;
    }

    public synchronized void setPluginTipsEnabled(boolean value) {
        TIPS_ENABLED = value;
    }

    public synchronized void setUnreadMessagesTipsCount(int value) {
        UNREAD_MESSAGES_TIPS_COUNT = value;
    }

}
