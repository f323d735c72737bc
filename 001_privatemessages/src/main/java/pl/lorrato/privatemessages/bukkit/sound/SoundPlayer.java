/*
 * Plays single sounds at a player's location, or runs a configured sequence by scheduling each
 * entry after the summed pauses of the entries before it.
 */
package pl.lorrato.privatemessages.bukkit.sound;

import java.util.List;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

import pl.lorrato.privatemessages.bukkit.PrivateMessages;

/**
 * Plays sounds for players
 */
public class SoundPlayer {

    private PrivateMessages instance;

    public SoundPlayer(PrivateMessages plugin){
        instance = plugin;
    }

    public void play(Player player, String name, float volume, float pitch){
        // Sound.valueOf throws IllegalArgumentException for an unknown name.
        player.playSound(player.getLocation(), Sound.valueOf(name), volume, pitch);
    }

    private void play(Player player, List<SoundConfigurationEntry>  sounds){
        long accumulatedDelay = 0;
        for(SoundConfigurationEntry soundEntry : sounds){
            // For entries with pauses A=10, B=0, C=5 followed by D, A plays at once, B and C play
            // after 10 ticks, and D plays after 15 ticks.
            if(accumulatedDelay > 0){
                instance.getScheduler().runSyncLater(() -> play(player, soundEntry.getSoundInternalName(), soundEntry.getVolume(), soundEntry.getPitch()), accumulatedDelay);
            } else{
                play(player, soundEntry.getSoundInternalName(), soundEntry.getVolume(), soundEntry.getPitch());
            }

            // Zero or negative pauses add nothing, so following entries keep the current delay.
            if(soundEntry.getPauseAfterInTicks() > 0){
                accumulatedDelay += soundEntry.getPauseAfterInTicks();
            }
        }
    }

    public void play(Player player, SoundConfiguration soundConfig){
        play(player, soundConfig.getSounds());
    }
}
