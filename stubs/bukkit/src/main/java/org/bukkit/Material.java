// Stand-in for Bukkit's Material: the item types the project and its default files use.
package org.bukkit;

public enum Material {
    AIR, ARROW, PAPER, BARRIER, BOOK, NOTE_BLOCK, JUKEBOX, LIME_DYE, GRAY_DYE,
    MUSIC_DISC_13, MUSIC_DISC_CAT, MUSIC_DISC_BLOCKS, MUSIC_DISC_CHIRP, MUSIC_DISC_FAR, MUSIC_DISC_MALL,
    MUSIC_DISC_MELLOHI, MUSIC_DISC_STAL, MUSIC_DISC_STRAD, MUSIC_DISC_WARD, MUSIC_DISC_11, MUSIC_DISC_WAIT;

    public static Material matchMaterial(String name) {
        // Null gives null here, while Bukkit throws.
        if (name == null) {
            return null;
        }
        String n = name.trim().toUpperCase(java.util.Locale.ROOT).replaceFirst("^MINECRAFT:", "").replaceAll("[ -]", "_");
        try {
            return valueOf(n);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
