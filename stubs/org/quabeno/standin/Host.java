// Stand-in for the QuabeNo host, written from what the game calls: it starts one game, feeds it
// the mouse commands typed on standard input and writes its canvas to a PNG after each tick.
package org.quabeno.standin;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.imageio.ImageIO;

import org.quabeno.api.QuabeNoPlugin;
import org.quabeno.api.annotations.GameAuthor;
import org.quabeno.api.annotations.GameControls;
import org.quabeno.api.annotations.GameDescription;
import org.quabeno.api.annotations.GameName;
import org.quabeno.api.annotations.GameVersion;
import org.quabeno.api.game.Game;
import org.quabeno.api.game.events.GameEndEvent;
import org.quabeno.api.game.events.GamePlayerLeaveEvent;
import org.quabeno.api.game.events.GameStartEvent;
import org.quabeno.api.graphics.CharacterCanvas;
import org.quabeno.api.player.events.MouseClickEvent;
import org.quabeno.api.player.events.MouseMoveEvent;

/**
 * Usage: Host GAME_CLASS PNG_PATH, then on standard input "move DX DY", "click LEFT" or
 * "click RIGHT", one a line.
 */
public class Host {
    private static final int CELL = 16;

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: Host GAME_CLASS PNG_PATH");
            System.exit(2);
        }
        Class<?> gameClass = Class.forName(args[0]);
        System.out.println("Game: " + gameClass.getAnnotation(GameName.class).value()
                + " " + gameClass.getAnnotation(GameVersion.class).value()
                + " by " + gameClass.getAnnotation(GameAuthor.class).value());
        System.out.println("Description: " + gameClass.getAnnotation(GameDescription.class).value());
        System.out.println("Controls: " + gameClass.getAnnotation(GameControls.class).value());

        Game<?> game = (Game<?>) gameClass.getConstructor(QuabeNoPlugin.class).newInstance(new QuabeNoPlugin());
        game.onGameStart(new GameStartEvent());
        File png = new File(args[1]);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] words = line.trim().split("\\s+");
            try {
                if (words.length == 3 && words[0].equals("move")) {
                    MouseMoveEvent event = new MouseMoveEvent(Float.parseFloat(words[1]), Float.parseFloat(words[2]));
                    for (Game.MouseListener listener : game.getMouseListeners()) {
                        listener.onMouseMove(event);
                    }
                } else if (words.length == 2 && words[0].equals("click")) {
                    MouseClickEvent event = new MouseClickEvent(MouseClickEvent.MouseKey.valueOf(words[1]));
                    for (Game.MouseListener listener : game.getMouseListeners()) {
                        listener.onMouseClick(event);
                    }
                } else {
                    throw new IllegalArgumentException("unknown command");
                }
            } catch (IllegalArgumentException ex) {
                System.out.println("Skipped \"" + line + "\": " + ex.getMessage());
                continue;
            }
            game.loop();
            CharacterCanvas canvas = (CharacterCanvas) game.getMainCanvas();
            System.out.println(canvas.getTitle());
            write(canvas, png);
        }
        game.onPlayerLeave(new GamePlayerLeaveEvent());
        game.onGameEnd(new GameEndEvent());
    }

    // Each cell is the 16x16 image last drawn there; empty cells are dark.
    private static void write(CharacterCanvas canvas, File png) throws IOException {
        BufferedImage image = new BufferedImage(canvas.getWidth() * CELL, canvas.getHeight() * CELL,
                BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(new Color(24, 24, 24));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        for (int x = 0; x < canvas.getWidth(); x++) {
            for (int y = 0; y < canvas.getHeight(); y++) {
                if (canvas.getPixel(x, y) instanceof BufferedImage) {
                    g.drawImage((BufferedImage) canvas.getPixel(x, y), x * CELL, y * CELL, null);
                }
            }
        }
        ImageIO.write(image, "png", png);
    }
}
