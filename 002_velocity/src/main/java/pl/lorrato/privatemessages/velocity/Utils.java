/*
 * Holds the plugin's MainUtils helper, which is built only by load(), so getMainUtils() returns
 * null until load() has run.
 */
package pl.lorrato.privatemessages.velocity;

import pl.lorrato.privatemessages.velocity.utils.MainUtils;

public class Utils {

    private MainUtils main_utils;
    private PrivateMessages instance;

    // Constructor
    public Utils(PrivateMessages plugin) {
        this.instance = plugin;
    }



    /**
     * Each call replaces the helper with a new MainUtils bound to the stored plugin instance.
     */
    public void load() {
        this.main_utils = new MainUtils(instance);
    }


    public MainUtils getMainUtils() {
        return main_utils;
    }
}
