// Stand-in for the QuabeNo host, written from what the game calls.
package org.quabeno.api.game;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.quabeno.api.QuabeNoPlugin;
import org.quabeno.api.game.events.GameEndEvent;
import org.quabeno.api.game.events.GamePlayerLeaveEvent;
import org.quabeno.api.game.events.GameStartEvent;
import org.quabeno.api.graphics.CharacterCanvas;
import org.quabeno.api.player.events.KeyDownEvent;
import org.quabeno.api.player.events.KeyUpEvent;
import org.quabeno.api.player.events.MouseClickEvent;
import org.quabeno.api.player.events.MouseMoveEvent;

/**
 * A game run by the host: it keeps the game's options, its main canvas and the listeners the host
 * feeds with the player's input.
 */
public abstract class Game<C> {
    private final Map<GameOption, Object> options = new EnumMap<>(GameOption.class);
    private final List<MouseListener> mouseListeners = new ArrayList<>();
    private final List<KeyListener> keyListeners = new ArrayList<>();
    private C mainCanvas;

    public Game(QuabeNoPlugin plugin) {
    }

    public void addOption(GameOption option, Object value) {
        options.put(option, value);
    }

    public void setOption(GameOption option, Object value) {
        options.put(option, value);
    }

    public Object getOption(GameOption option) {
        return options.get(option);
    }

    @SuppressWarnings("unchecked")
    public void resetMainCanvas() {
        mainCanvas = (C) new CharacterCanvas((Integer) options.get(GameOption.SCREEN_WIDTH),
                (Integer) options.get(GameOption.SCREEN_HEIGHT));
    }

    public C getMainCanvas() {
        return mainCanvas;
    }

    public abstract void loop();

    public void onGameStart(GameStartEvent event) {
    }

    public void onGameEnd(GameEndEvent event) {
        stopInput();
    }

    public void onPlayerLeave(GamePlayerLeaveEvent event) {
        stopInput();
    }

    // The host feeds no more input to a game that ended or that its player left.
    private void stopInput() {
        mouseListeners.clear();
        keyListeners.clear();
    }

    public void addMouseListener(MouseListener listener) {
        mouseListeners.add(listener);
    }

    public void addKeyListener(KeyListener listener) {
        keyListeners.add(listener);
    }

    public List<MouseListener> getMouseListeners() {
        return mouseListeners;
    }

    public List<KeyListener> getKeyListeners() {
        return keyListeners;
    }

    public interface MouseListener {
        void onMouseMove(MouseMoveEvent event);

        void onMouseClick(MouseClickEvent event);
    }

    public interface KeyListener {
        void onKeyDown(KeyDownEvent event);

        void onKeyUp(KeyUpEvent event);
    }
}
