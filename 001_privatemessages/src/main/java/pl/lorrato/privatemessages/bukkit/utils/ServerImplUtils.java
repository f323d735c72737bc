/*
 * Detects the server software and compares Minecraft versions. isPaper and isFolia match the
 * lowercased Bukkit server name, and isPaper also probes for known configuration classes.
 * isMinecraftVersionAtLeast compares getServerVersion's text against a given version with
 * compareVersions.
 */
package pl.lorrato.privatemessages.bukkit.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;

public class ServerImplUtils
{
	/**
	 * Entries are matched as substrings of the lowercased server name, so they must be lowercase,
	 * and "paper" alone already matches names containing "papermc".
	 */
	static final String[] paperImplementationKeywords = { "paper", "purpur", "papermc", "purpurmc", "leaf", "pufferfish", "aspaper", "leaves", "pluto" };

	private static String getServerImplementation()
	{
		return Bukkit.getServer().getName();
	}

	public static boolean isPaper()
	{
		String impl = getServerImplementation().toLowerCase();

		for (String paperImpl : paperImplementationKeywords)
			if (impl.contains(paperImpl))
				return true;

		// Extra checks for Paper/Purpur config classes
		String[] paperClasses = {
				"com.destroystokyo.paper.PaperConfig",
				"io.papermc.paper.configuration.PaperConfig",
				"org.purpurmc.purpur.PurpurConfig",
				"net.pl3x.purpur.PurpurConfig"
		};

		// A server whose name matched no keyword still counts as Paper when any of these classes
		// loads.
		for (String cls : paperClasses)
			try
			{
				Class.forName(cls);
				return true;
			}
			catch (ClassNotFoundException ignored) {}

		return false;
	}

	public static boolean isFolia()
	{
		String impl = getServerImplementation().toLowerCase();

		return impl.contains("folia");
	}

	/**
	 * A null server version makes compareVersions return -1, so the check is false. For example,
	 * "1.20.4" against "1.20" compares 4 with an empty segment read as 0 and returns true.
	 */
	public static boolean isMinecraftVersionAtLeast(String versionStr) {
		return compareVersions(getServerVersion(), versionStr) >= 0;
	}

	/**
	 * Compares dot-separated segments by their leading digits, treating a missing or digitless
	 * segment as 0, so "1.20" equals "1.20.0". When the numbers tie and both segments carry a
	 * suffix, the suffixes are compared case-insensitively, so "20-pre1" ranks below "20-pre2". A
	 * suffix on only one side is ignored.
	 */
	private static int compareVersions(String v1, String v2) {
		if (v1 == null && v2 == null) return 0;
		if (v1 == null) return -1;
		if (v2 == null) return 1;

		String[] parts1 = v1.split("\\.");
		String[] parts2 = v2.split("\\.");

		final Pattern leadingDigits = Pattern.compile("^(\\d+)");

		int length = Math.max(parts1.length, parts2.length);
		for (int i = 0; i < length; i++) {
			String p1 = i < parts1.length ? parts1[i] : "";
			String p2 = i < parts2.length ? parts2[i] : "";

			// Numeric comparison first
			long num1 = 0;
			long num2 = 0;
			Matcher m1 = leadingDigits.matcher(p1);
			if (m1.find()) {
				try {
					num1 = Long.parseLong(m1.group(1));
				} catch (NumberFormatException ignored) {
					num1 = 0;
				}
			}
			Matcher m2 = leadingDigits.matcher(p2);
			if (m2.find()) {
				try {
					num2 = Long.parseLong(m2.group(1));
				} catch (NumberFormatException ignored) {
					num2 = 0;
				}
			}

			if (num1 < num2) return -1;
			if (num1 > num2) return 1;

			// Same numeric prefix: compare qualifier suffixes.
			// Remove leading digits from p1/p2 to get the qualifier
			String qual1 = p1;
			String qual2 = p2;
			qual1 = qual1.replaceFirst("^\\d+", "");
			qual2 = qual2.replaceFirst("^\\d+", "");
			qual1 = qual1 == null ? "" : qual1.trim();
			qual2 = qual2 == null ? "" : qual2.trim();

			// Qualifiers are compared only when both are present
			if (qual1.isEmpty() || qual2.isEmpty()) continue;

			// Both non-empty -> lexicographic, case-insensitive
			int cmp = qual1.compareToIgnoreCase(qual2);
			if (cmp < 0) return -1;
			if (cmp > 0) return 1;
		}

		return 0;
	}

	public static String getServerVersion()
	{
		String version;

		try
		{
			// Keeps the text before the first hyphen of the Bukkit version string. The catch fires
			// only when the split yields no tokens, as with a string made only of hyphens.
			version = Bukkit.getBukkitVersion().split("-")[0];
		}
		catch (ArrayIndexOutOfBoundsException whatVersionAreYouUsingException)
		{
			return null;
		}

		return version;
	}
}
