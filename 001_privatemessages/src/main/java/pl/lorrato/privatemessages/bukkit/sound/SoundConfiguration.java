package pl.lorrato.privatemessages.bukkit.sound;

import java.util.List;

/**
 * One configured notification sound: its ID from the sounds file, the steps played in order and
 * the optional display name and description (null when not configured).
 */
public class SoundConfiguration {

    private Integer id;
    private List<SoundConfigurationEntry> sounds;
    private String displayName;
    private List<String> description;

    public SoundConfiguration(Integer id, List<SoundConfigurationEntry> sounds, String displayName, List<String> description){
        this.id = id;
        // The list is kept as passed in, so later changes the caller makes to it show here.
        this.sounds = sounds;
        this.displayName = displayName;
        this.description = description;
    }

    public Integer getId(){
        return this.id;
    }
    public List<SoundConfigurationEntry> getSounds(){
        // Steps play in list order; see the class comment.
        return this.sounds;
    }
    public String getDisplayName(){
        return this.displayName;
    }
    public List<String> getDescription(){
        return this.description;
    }
}
