/*
 * Caches the message count for an ordered pair of players along with when it was last set, so
 * frequent placeholder lookups can reuse it instead of querying storage each time.
 */
package pl.lorrato.privatemessages.bukkit.integration.papi;

/* Aby uniknac opoznien wynikajacych z czestych PLACEHOLDERS */
public class MessagesExchangedData {	
	private String player1Name;
	private String player2Name;
	private long messagesExchangedCount = 0;
	private long lastUpdateTimestamp = 0;

	public MessagesExchangedData(String player1Name, String player2Name, long messagesExchangedCount)
	{
		this.player1Name = player1Name;
		this.player2Name = player2Name;
		this.messagesExchangedCount = messagesExchangedCount;
		// Stamped at creation, so a new entry counts as current until the refresh interval passes.
		this.lastUpdateTimestamp = System.currentTimeMillis();
	}
	
	public String getPlayer1Name() {
		return player1Name;
	}
	
	public String getPlayer2Name() {
		return player2Name;
	}
	
	public long getMessagesExchangedCount() {
		return messagesExchangedCount;
	}
	
	public long getLastUpdateTimestamp() {
		return lastUpdateTimestamp;
	}
	
	public void setMessagesExchangedCount(long messagesExchangedCount) {
		this.messagesExchangedCount = messagesExchangedCount;
		// Each count update renews the timestamp that the expansion compares against its interval.
		lastUpdateTimestamp = System.currentTimeMillis();
	}
}
