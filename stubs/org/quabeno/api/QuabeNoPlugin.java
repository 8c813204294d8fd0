// Stand-in for the QuabeNo host, written from what the game calls.
package org.quabeno.api;

/**
 * The host's object handed to a game.
 */
public class QuabeNoPlugin {
}
