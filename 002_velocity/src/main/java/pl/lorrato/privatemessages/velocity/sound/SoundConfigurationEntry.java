/*
 * Read-only holder for one configured sound: its internal name, volume, pitch and the pause in
 * ticks that follows it.
 */
package pl.lorrato.privatemessages.velocity.sound;

public class SoundConfigurationEntry {
    private String soundInternalName;
    private float volume = 1.0F;
    private float pitch = 1.0F;
    /**
     * Set from the constructor's delayAfterInTicks argument; the constructor overwrites every
     * field default.
     */
    private long pauseAfterInTicks = 0L;
    public SoundConfigurationEntry(String soundInternalName, float volume, float pitch, long delayAfterInTicks) {
        this.soundInternalName = soundInternalName;
        this.volume = volume;
        this.pitch = pitch;
        pauseAfterInTicks = delayAfterInTicks;
    }

    public String getSoundInternalName() {
        return soundInternalName;
    }

    public float getVolume() {
        return volume;
    }

    public float getPitch() {
        return pitch;
    }

    public long getPauseAfterInTicks() {
        return pauseAfterInTicks;
    }
}
