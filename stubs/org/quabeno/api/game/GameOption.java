// Stand-in for the QuabeNo host, written from what the game calls.
package org.quabeno.api.game;

public enum GameOption {
    SCREEN_WIDTH, SCREEN_HEIGHT, TPS, BACKGROUND, RESOURCE_PACK;

    public enum Choice {
        DISABLED
    }
}
