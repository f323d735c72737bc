/*
 * Public string constants whose values equal their own names in upper case, for other code to
 * share.
 */
package pl.lorrato.privatemessages;

public class CommandKeywords {

	public static final String BEFORE = "BEFORE";
	public static final String AFTER = "AFTER";
	public static final String SINCE = "SINCE";
	public static final String TO = "TO";
	public static final String RANGE = "RANGE";

	public static final String ALL = "ALL";

}
