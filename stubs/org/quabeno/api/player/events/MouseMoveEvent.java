// Stand-in for the QuabeNo host, written from what the game calls.
package org.quabeno.api.player.events;

public class MouseMoveEvent {
    private final float deltaX;
    private final float deltaY;

    public MouseMoveEvent(float deltaX, float deltaY) {
        this.deltaX = deltaX;
        this.deltaY = deltaY;
    }

    public float getDeltaX() {
        return deltaX;
    }

    public float getDeltaY() {
        return deltaY;
    }
}
