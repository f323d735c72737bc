/*
 * Builds an in-memory table of sound configurations, keyed by integer ID, from the sounds config
 * file. load() reads each top-level section, takes the descriptor from "SoundName" or else
 * "Sound", and passes it to getSoundFromString, which returns either a list of
 * SoundConfigurationEntry objects or error messages. Sections with a non-numeric ID or any
 * descriptor error are logged and left out of the table. Descriptor errors are also gathered and
 * saved through Storage_MySQL when PROXY is set. The lookup methods see only what the latest
 * load() stored.
 */
package pl.lorrato.privatemessages.bukkit.managers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;

import pl.lorrato.privatemessages.bukkit.PrivateMessages;
import pl.lorrato.privatemessages.bukkit.data.SoundConstructionResult;
import pl.lorrato.privatemessages.bukkit.sound.SoundConfiguration;
import pl.lorrato.privatemessages.bukkit.sound.SoundConfigurationEntry;
import pl.lorrato.privatemessages.bukkit.storage.Storage_MySQL;

public class SoundConfigurationsManager {

    //KEY - ID, VALUE - sound configuration itself
    private Map<Integer, SoundConfiguration> soundConfigurations = new HashMap<>();

    private PrivateMessages instance;

    public SoundConfigurationsManager(PrivateMessages plugin){
        this.instance = plugin;
    }

    /**
     * Function checks in 2 steps if sound with passed name exists.
     *
     * @param soundName Name of in-game sound, for ex. ENTITY_ARROW_HIT_PLAYER
     * @return True if sound name is considered as correct or false otherwise.
     */
    private boolean isValidSoundName(String soundName){
//      If user passes null sound name
        if(soundName == null){
            return false;
        }

//      `Sound.valueOf(...)` throws IllegalArgumentException for unknown names
        try{
            // Enum lookup is exact and case-sensitive, so a lower-case name, a name with
            // surrounding spaces, or an empty string all fail here.
            Sound.valueOf(soundName);
            return true;
        } catch(IllegalArgumentException e){
            return false;
        }
    }

    /**
     * Function can construct of {@link SoundConfigurationEntry} from string (passed as soundDescriptor). This is used on plugin startup to load/construct sounds from configuration.
     *
     * @param soundDescriptor String which describes sounds which should be created.
     * @return {@link SoundConstructionResult} containing list of {@link SoundConfigurationEntry} or in case of errors an empty list and error message(s).
     */
    private SoundConstructionResult getSoundFromString(String soundDescriptor){
        if(soundDescriptor == null || soundDescriptor.isEmpty()){
            return new SoundConstructionResult(new ArrayList<>(), Arrays.asList("Sound construction text is empty!"));
        }

        List<SoundConfigurationEntry> sounds = new ArrayList<>();

        // Entries are split on ';' and fields on ','. For example,
        // "ENTITY_ARROW_HIT_PLAYER;ENTITY_ARROW_HIT_PLAYER,0.5,2.0,10" gives two entries: one with
        // volume 1.0, pitch 1.0 and no pause, and one with volume 0.5, pitch 2.0 and a 10-tick
        // pause. String.split drops trailing empty pieces, so a final ';' is harmless, but "A;;B"
        // leaves an empty entry that fails the name check.
        final String[] parentEntries = soundDescriptor.split(";");
        for(String entry : parentEntries){
            final String[] childEntries = entry.split(",");

            boolean isShortSoundFormat = childEntries.length == 1;
            String internalSoundName;

            if(isShortSoundFormat){
                internalSoundName = childEntries[0];
            } else {
                // A two-field entry such as "NAME,0.5" is rejected, and so is one with five or
                // more fields.
                if(childEntries.length < 3 || childEntries.length > 4){
                    // The first bad entry aborts the whole descriptor with an empty list, so
                    // earlier valid entries are discarded too.
                    return new SoundConstructionResult(new ArrayList<>(), Arrays.asList("Invalid parameters length for sound entry! Required 3-4 parameters. Processed text: " + entry));
                }

                internalSoundName = childEntries[0];
            }

            if(!isValidSoundName(internalSoundName)){
                return new SoundConstructionResult(new ArrayList<>(), Arrays.asList("Invalid in-game sound identifier for sound entry! Processed text: " + entry));
            }

            float volume = 1.0f;
            float pitch = 1.0f;
            long delayAfter = 0;
            if(!isShortSoundFormat){
                try{
                    volume = Float.valueOf(childEntries[1]);
                    pitch = Float.valueOf(childEntries[2]);
                    if(childEntries.length == 4){
                        delayAfter = Long.valueOf(childEntries[3]);
                    }
                } catch(NumberFormatException e){
                    // The delay is parsed with Long.valueOf, so a fractional delay such as "2.5"
                    // also ends up here.
                    return new SoundConstructionResult(new ArrayList<>(), Arrays.asList("Invalid value of volume/pitch/delay for sound entry! Processed text: " + entry));
                }
            }

            SoundConfigurationEntry soundEntry = new SoundConfigurationEntry(internalSoundName, volume, pitch, delayAfter);

            sounds.add(soundEntry);
        }

        // This line is reached only when every entry passed, so the result carries no errors.
        return new SoundConstructionResult(sounds);
    }

    public void load(){
        // The old map is replaced instead of cleared, so a map fetched earlier through
        // getConfigurationMap keeps the old contents.
        soundConfigurations = new HashMap<>();

        FileConfigManager config = PrivateMessages.get().getManagers().getConfigManagers().getSoundsConfigManager();

        List<String> allErrorMessages = new ArrayList<>();

        for(String number : config.getConfig().getKeys(false)){
            ConfigurationSection soundSection = config.getConfig().getConfigurationSection(number);
            Integer id;
            try{
                id = Integer.valueOf(number);
            } catch(NumberFormatException e){
                // A key like "abc" is only logged; its message is not added to allErrorMessages.
                instance.getLogger().warning("Cannot load configuration for sound with ID \"" + number + "\". ID has to be a number!");
                continue;
            }
//          Sound descriptor is read from "SoundName" if present, otherwise from "Sound"
            String soundDescriptor = soundSection.contains("SoundName") ? soundSection.getString("SoundName") : soundSection.getString("Sound");
//          Optional keys
            String displayName = null;
            List<String> description = null;
            if(soundSection.contains("DisplayName")){
                displayName = soundSection.getString("DisplayName");
            }
            if(soundSection.contains("Description")){
                description = soundSection.getStringList("Description");
            }

            SoundConfiguration soundConfig = null;

//          #. Get sounds from meta value
            SoundConstructionResult constructionResult = getSoundFromString(soundDescriptor);
            // Each error is both logged and collected, and continue keeps the failed ID out of the
            // map, so containsConfiguration returns false for it.
            if(constructionResult.hasErrors()){
                instance.getLogger().warning("Cannot load configuration for sound with ID \"" + number + "\". Check details in next message.");
                constructionResult.getErrors().forEach(error -> {
                    instance.getLogger().warning(error);
                    allErrorMessages.add(error);
                });
                continue;
            } else{
                List<SoundConfigurationEntry> sounds = constructionResult.getSounds();
                //Construct sound
                soundConfig = new SoundConfiguration(id, sounds, displayName, description);
            }

//          #. Put
            soundConfigurations.put(id, soundConfig);
        }

//      #. Save all loading errors into DB when using MySQL storage behind a proxy
        if(!allErrorMessages.isEmpty() && instance.getStorage() instanceof Storage_MySQL && instance.getSettings().PROXY){
            final StringBuilder sb = new StringBuilder();

            // The report has the form SERVER_NAME;;;error1&&error2, with "&&" only between
            // messages. getBytes() uses the platform default charset before Base64 encoding.
            sb.append(instance.getSettings().SERVER_NAME).append(";;;");
            for(Iterator<String> it = allErrorMessages.iterator(); it.hasNext(); ){
                String errorMsg = it.next();

                sb.append(errorMsg);

                if(it.hasNext()){
                    sb.append("&&");
                }
            }

            String allErrorsEncoded = Base64.getEncoder().encodeToString(sb.toString().getBytes());

            // The cast holds because the condition above checked the storage type.
            instance.getScheduler().runAsync(() -> ((Storage_MySQL) instance.getStorage()).saveSoundConfigurationsLoadingErrors(allErrorsEncoded));
        }
    }

    public boolean containsConfiguration(Integer id){
        return soundConfigurations.containsKey(id);
    }

    public SoundConfiguration getConfiguration(Integer id){
        return soundConfigurations.get(id);
    }

    /**
     * This returns the live map, not a copy, so changes made through it affect lookups until the
     * next load().
     */
    public Map<Integer, SoundConfiguration> getConfigurationMap(){
        return soundConfigurations;
    }
}
