/*
 * Data holder for one private message: sender and recipient names, a long date, the text, an id,
 * and four console flags covering sender and recipient. Constructors chain so every form sets
 * names, date and content first, then flags, then id. The id and the flags keep their field
 * defaults unless a constructor that takes them, or a setter, supplies them. Setters are
 * synchronized on the instance while getters read without the lock.
 */
package pl.lorrato.privatemessages;

public class Message {

	/**
	 * Boxed, so it can also hold null. It starts at -1 when a constructor without an id is used.
	 */
	private Long id = -1L;
	private String sender_name;
	private String recipient_name;
	private long date = 0L;
	private String message_content;
	/**
	 * The four flags stay false unless one of the constructors that take flags sets them.
	 */
	private boolean sender_console = false;
	private boolean sender_proxy_console = false;
	private boolean recipient_console = false;
	private boolean recipient_proxy_console = false;

	public Message(String sender, String recipient, long date, String content) {
		this.sender_name = sender;
		this.recipient_name = recipient;
		this.date = date;
		this.message_content = content;
	}

	/**
	 * Delegates to the four-argument form, then overwrites the default id; passing null leaves the
	 * id null rather than -1.
	 */
	public Message(Long id, String sender, String recipient, long date, String content) {
		this(sender, recipient, date, content);

		this.id = id;
	}

	public Message(String sender, String recipient, long date, String content, boolean sender_console, boolean sender_proxy_console, boolean recipient_console, boolean recipient_proxy_console) {
		this(sender, recipient, date, content);

		this.sender_console = sender_console;
		this.sender_proxy_console = sender_proxy_console;
		this.recipient_console = recipient_console;
		this.recipient_proxy_console = recipient_proxy_console;
	}

	/**
	 * Chains through the eight-argument constructor, so the flags are set before the id is
	 * assigned.
	 */
	public Message(Long id, String sender, String recipient, long date, String content, boolean sender_console, boolean sender_proxy_console, boolean recipient_console, boolean recipient_proxy_console) {
		this(sender, recipient, date, content, sender_console, sender_proxy_console, recipient_console, recipient_proxy_console);

		this.id = id;
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long new_id) {
		this.id = new_id;
	}

	public String getSenderName() {
		return this.sender_name;
	}

	public String getRecipientName() {
		return this.recipient_name;
	}

	public long getDate() {
		return this.date;
	}

	public String getMessageContent() {
		return this.message_content;
	}

	public boolean isSenderConsole() {
		return this.sender_console;
	}

	public boolean isSenderProxyConsole() {
		return this.sender_proxy_console;
	}

	public boolean isRecipientConsole() {
		return this.recipient_console;
	}

	public boolean isRecipientProxyConsole() {
		return this.recipient_proxy_console;
	}

	/**
	 * Synchronized on this message; the getters above do not take this lock.
	 */
	public synchronized void setSenderName(String name) {
		this.sender_name = name;
	}

	public synchronized void setRecipientName(String name) {
		this.recipient_name = name;
	}

	public synchronized void setDate(long date) {
		this.date = date;
	}

	public synchronized void setMessageContent(String content) {
		this.message_content = content;
	}

	public synchronized void setSenderConsole(boolean isConsole) {
		this.sender_console = isConsole;
	}

	public synchronized void setRecipientConsole(boolean isConsole) {
		this.recipient_console = isConsole;
	}

	public synchronized void setRecipientProxyConsole(boolean isProxyConsole) {
		this.recipient_proxy_console = isProxyConsole;
	}

}
