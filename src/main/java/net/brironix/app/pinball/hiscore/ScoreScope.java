/*
 * Selects whether HiscoreBoard pages through locally stored scores or the online list.
 */
package net.brironix.app.pinball.hiscore;

public enum ScoreScope {
    LOCAL, WORLD_WIDE
}
