// Stand-in for the QuabeNo host, written from what the game calls.
package org.quabeno.api.player.events;

public class MouseClickEvent {
    public enum MouseKey {
        LEFT, RIGHT
    }

    private final MouseKey mouseKey;

    public MouseClickEvent(MouseKey mouseKey) {
        this.mouseKey = mouseKey;
    }

    public MouseKey getMouseKey() {
        return mouseKey;
    }
}
