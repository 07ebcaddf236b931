// Stand-in for the Bukkit API.
package org.bukkit;

import java.util.regex.Pattern;

public final class ChatColor {
    private static final String CODES = "(?i)[0-9a-fk-orx]";

    public static String stripColor(String input) { return input.replaceAll("§" + CODES, ""); }

    public static String translateAlternateColorCodes(char altColorChar, String text) {
        // Keeps the code's case; Bukkit lower-cases it.
        return text.replaceAll(Pattern.quote(String.valueOf(altColorChar)) + "(?=" + CODES + ")", "§");
    }
}
