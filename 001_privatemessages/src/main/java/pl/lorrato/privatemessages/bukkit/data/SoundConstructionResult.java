/*
 * Pairs a list of parsed sound entries with a list of error strings. The one-argument constructor
 * supplies an empty mutable error list, so hasErrors is false until something adds an error. Both
 * lists are kept as passed, not copied, and may be changed by callers.
 */
package pl.lorrato.privatemessages.bukkit.data;

import java.util.ArrayList;
import java.util.List;

import pl.lorrato.privatemessages.bukkit.sound.SoundConfigurationEntry;

/**
 * Outcome of parsing one sound descriptor: the parsed entries, or the errors that discarded them.
 */
public class SoundConstructionResult {

    private List<SoundConfigurationEntry> sounds;
    private List<String> errors;

    public SoundConstructionResult(List<SoundConfigurationEntry> sounds) {
        this(sounds, new ArrayList<String>());
    }

    public SoundConstructionResult(List<SoundConfigurationEntry> sounds, List<String> errors) {
        this.sounds = sounds;
        this.errors = errors;
    }

    public boolean hasErrors() {
        return !errors.isEmpty();
    }

    public List<String> getErrors() {
        return errors;
    }

    public List<SoundConfigurationEntry> getSounds() {
        return sounds;
    }
}
