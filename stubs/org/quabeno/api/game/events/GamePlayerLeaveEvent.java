// Stand-in for the QuabeNo host, written from what the game calls.
package org.quabeno.api.game.events;

public class GamePlayerLeaveEvent {
}
