package pl.lorrato.privatemessages.velocity.data;

/**
 * Session data of one player, dropped when the player disconnects: the same conversation tracking
 * and pending deletion as the proxy console keeps, plus whether the /pmclear tip was shown.
 */
public class PlayerTempData extends ConsoleSenderTempData {

    private final String playerName;

    private volatile boolean receivedPmClearTip = false;

    public PlayerTempData(String playerName) {
        this.playerName = playerName;
    }

    public String getPlayerName() {
        return playerName;
    }

    public boolean hasReceivedPmClearTip() {
        return receivedPmClearTip;
    }

    public void setReceivedPmClearTip(boolean value) {
        receivedPmClearTip = value;
    }

}
