// Stand-in of the VanishNoPacket plugin for tests and local runs: thrown when the plugin is not loaded.
package org.kitteh.vanish.staticaccess;

public class VanishNotLoadedException extends Exception {
    public VanishNotLoadedException() {
        super("VanishNoPacket is not loaded");
    }
}
