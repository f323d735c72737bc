/*
 * Holds one step of a sound sequence: the sound name, volume, pitch, and how many ticks to wait
 * before the next step. Values are set only by the constructor.
 */
package pl.lorrato.privatemessages.bukkit.sound;

public class SoundConfigurationEntry {

    private String soundInternalName;
    private float volume = 1.0f;
    private float pitch = 1.0f;
    /**
     * SoundPlayer adds this pause, when positive, to the delay of every later entry, not only the
     * next one.
     */
    private long pauseAfterInTicks = 0;

    public SoundConfigurationEntry(String soundInternalName, float volume, float pitch, long delayAfterInTicks){
        this.soundInternalName = soundInternalName;
        this.volume = volume;
        this.pitch = pitch;
        this.pauseAfterInTicks = delayAfterInTicks;
    }

    public String getSoundInternalName(){
        return this.soundInternalName;
    }
    public float getVolume(){
        return this.volume;
    }
    public float getPitch(){
        return this.pitch;
    }
    public long getPauseAfterInTicks(){
        return this.pauseAfterInTicks;
    }
}
