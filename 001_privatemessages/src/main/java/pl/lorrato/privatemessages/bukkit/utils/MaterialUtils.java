package pl.lorrato.privatemessages.bukkit.utils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;

public class MaterialUtils {

    /**
     * Music disc names of 1.13+ servers followed by those of older ones; only the names the running
     * server knows are kept, so the result holds the discs of one naming scheme.
     */
    private static final String[] MUSIC_DISCS_NAMES = {
            "MUSIC_DISC_13", "MUSIC_DISC_CAT", "MUSIC_DISC_BLOCKS", "MUSIC_DISC_CHIRP", "MUSIC_DISC_FAR",
            "MUSIC_DISC_MALL", "MUSIC_DISC_MELLOHI", "MUSIC_DISC_STAL", "MUSIC_DISC_STRAD", "MUSIC_DISC_WARD",
            "MUSIC_DISC_11", "MUSIC_DISC_WAIT",
            "GOLD_RECORD", "GREEN_RECORD", "RECORD_3", "RECORD_4", "RECORD_5", "RECORD_6", "RECORD_7",
            "RECORD_8", "RECORD_9", "RECORD_10", "RECORD_11", "RECORD_12"
    };

    /**
     * Returns the music disc materials present on the running server (at least two on every
     * version, as callers pick one at random between two indexes).
     */
    public static List<Material> getMusicDiscsMaterials() {
        List<Material> discs = new ArrayList<>();

        for (String name : MUSIC_DISCS_NAMES) {
            Material material = Material.matchMaterial(name);

            // matchMaterial returns null for names the running server does not know, so names from
            // the other naming scheme are skipped.
            if (material != null)
                discs.add(material);
        }

        // Entries keep the order of MUSIC_DISCS_NAMES.
        return discs;
    }
}
