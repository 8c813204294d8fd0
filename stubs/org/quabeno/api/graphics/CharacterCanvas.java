// Stand-in for the QuabeNo host, written from what the game calls.
package org.quabeno.api.graphics;

import java.awt.image.BufferedImage;

import org.quabeno.api.resources.ColorResource;

/**
 * A grid of cells, each holding what was last drawn there: an icon or a ColorResource.
 */
public class CharacterCanvas {
    private final Object[][] cells;
    private String title = "";

    public CharacterCanvas(int width, int height) {
        this.cells = new Object[width][height];
    }

    public int getWidth() {
        return cells.length;
    }

    public int getHeight() {
        return cells.length == 0 ? 0 : cells[0].length;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void drawPixel(int x, int y, BufferedImage icon) {
        draw(x, y, icon);
    }

    public void drawPixel(int x, int y, ColorResource color) {
        draw(x, y, color);
    }

    public Object getPixel(int x, int y) {
        return cells[x][y];
    }

    private void draw(int x, int y, Object value) {
        // A pixel outside the canvas is ignored
        if (x >= 0 && y >= 0 && x < getWidth() && y < getHeight()) {
            cells[x][y] = value;
        }
    }
}
