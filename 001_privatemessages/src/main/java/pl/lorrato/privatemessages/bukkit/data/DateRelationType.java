/*
 * Lists four ways a date can bound a range: after, before, since, to.
 */
package pl.lorrato.privatemessages.bukkit.data;

public enum DateRelationType {
    AFTER, BEFORE, SINCE, TO
}
