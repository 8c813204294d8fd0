/*
 * Builds the game's tile icons in code and registers each under a name in the given resource pack.
 * The constructor loads a mouse sprite. For each of fifteen colours it draws a 16 by 16 circle, a
 * circle with an outlet, a straight line and a corner, and turns the last three through four
 * quarter turns. Every shape is registered plain, tinted as completed, and with the mouse over
 * each. The helpers share no state and each draws a fresh image.
 */
package org.quabeno.colorflow.game.graphics;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.quabeno.api.Logger;
import org.quabeno.api.resources.ResourcePack;

public class ResourcePackBuilder {

    /**
     * All work happens here, so the pack is full when construction returns: 52 icons per colour,
     * and with fifteen colours plus MOUSE that gives 781 names.
     */
    public ResourcePackBuilder(final ResourcePack resourcePack) {
        try {
            // The sprite is read once and reused as the top layer for every -MOUSE variant; if
            // reading fails, no icon is added at all.
            final BufferedImage mouseImage = ImageIO.read(getClass().getResource("/sprites/MOUSE.png"));
            resourcePack.addIcon("MOUSE", mouseImage);
            List<Color> colors = generateColors();
            for (Color color: colors) {
                BufferedImage circle = generateCircle(color);
                // The colour's list position forms the name, so red at index 0 gives
                // FLOW_0_CIRCLE; this needs distinct colours, since indexOf returns the first
                // equal entry.
                resourcePack.addIcon("FLOW_" + colors.indexOf(color) + "_CIRCLE", circle);
                resourcePack.addIcon("FLOW_" + colors.indexOf(color) + "_CIRCLE_COMPLETED", getCompletedImage(circle, color));
                resourcePack.addIcon("FLOW_" + colors.indexOf(color) + "_CIRCLE-MOUSE", getLayeredImage(circle, mouseImage));
                resourcePack.addIcon("FLOW_" + colors.indexOf(color) + "_CIRCLE_COMPLETED-MOUSE", getLayeredImage(getCompletedImage(circle, color), mouseImage));
                // The half line runs from the centre to the bottom edge, so layered over the
                // circle it gives a circle with one outlet.
                BufferedImage circleWithOutlet = getLayeredImage(circle, generateHalfLine(color));
                // Each pass turns the outlet a quarter turn clockwise, so index i is i quarter
                // turns from the base. The outlet starts at the bottom, then goes left, top and
                // right for i = 1, 2 and 3.
                for (int i = 0; i < 4; i++) {
                    resourcePack.addIcon("FLOW_" + colors.indexOf(color) + "_CIRCLE_" + i, circleWithOutlet);
                    resourcePack.addIcon("FLOW_" + colors.indexOf(color) + "_CIRCLE_" + i + "_COMPLETED", getCompletedImage(circleWithOutlet, color));
                    resourcePack.addIcon("FLOW_" + colors.indexOf(color) + "_CIRCLE_" + i + "-MOUSE", getLayeredImage(circleWithOutlet, mouseImage));
                    resourcePack.addIcon("FLOW_" + colors.indexOf(color) + "_CIRCLE_" + i + "_COMPLETED-MOUSE", getLayeredImage(getCompletedImage(circleWithOutlet, color), mouseImage));
                    circleWithOutlet = rotateImage(circleWithOutlet);
                }

                BufferedImage line = generateLine(color);
                // The bar is centred on column 8 and turns about the tile centre, so even indices
                // give a vertical line and odd indices a horizontal one.
                for (int i = 0; i < 4; i++) {
                    resourcePack.addIcon("FLOW_" + colors.indexOf(color) + "_LINE_" + i, line);
                    resourcePack.addIcon("FLOW_" + colors.indexOf(color) + "_LINE_" + i + "_COMPLETED", getCompletedImage(line, color));
                    resourcePack.addIcon("FLOW_" + colors.indexOf(color) + "_LINE_" + i + "-MOUSE", getLayeredImage(line, mouseImage));
                    resourcePack.addIcon("FLOW_" + colors.indexOf(color) + "_LINE_" + i + "_COMPLETED-MOUSE", getLayeredImage(getCompletedImage(line, color), mouseImage));
                    line = rotateImage(line);
                }

                BufferedImage corner = generateCorner(color);
                // Index 0 joins the bottom and right edges; each turn then gives left and bottom
                // for 1, left and top for 2, and top and right for 3.
                for (int i = 0;i<4;i++){
                    resourcePack.addIcon("FLOW_" + colors.indexOf(color) + "_CORNER_" + i, corner);
                    resourcePack.addIcon("FLOW_" + colors.indexOf(color) + "_CORNER_" + i + "_COMPLETED", getCompletedImage(corner, color));
                    resourcePack.addIcon("FLOW_" + colors.indexOf(color) + "_CORNER_" + i + "-MOUSE", getLayeredImage(corner, mouseImage));
                    resourcePack.addIcon("FLOW_" + colors.indexOf(color) + "_CORNER_" + i + "_COMPLETED-MOUSE", getLayeredImage(getCompletedImage(corner, color), mouseImage));
                    corner = rotateImage(corner);
                }
            }
        } catch (IOException ex) {
            // The failure stops here, so the pack keeps any icons added before the error and
            // construction still completes.
            Logger.severe(ex.getMessage(), ex);
        }
    }

    // Returns a copy of the image rotated by 90 degrees clockwise.
    private BufferedImage rotateImage(BufferedImage src) {
        int width = src.getWidth();
        int height = src.getHeight();

        // Width and height swap; for the 16 by 16 tiles the translation is zero and the turn is
        // about (8, 8).
        BufferedImage dest = new BufferedImage(height, width, src.getType());

        Graphics2D graphics2D = dest.createGraphics();
        graphics2D.translate((height - width) / 2, (height - width) / 2);
        graphics2D.rotate(Math.PI / 2, height / 2, width / 2);
        graphics2D.drawRenderedImage(src, null);

        return dest;
    }

    /**
     * Order sets each colour's index in icon names, 0 to 14, so reordering changes which FLOW_n a
     * colour gets.
     */
    private List<Color> generateColors() {
        List<Color> colors = new ArrayList<>();
        colors.add(new Color(255, 0, 0));
        colors.add(new Color(0, 255, 0));
        colors.add(new Color(0, 0, 255));
        colors.add(new Color(255, 255, 0));
        colors.add(new Color(255, 0, 255));
        colors.add(new Color(0, 255, 255));
        colors.add(new Color(255, 255, 255));
        colors.add(new Color(127, 0, 0));
        colors.add(new Color(0, 127, 0));
        colors.add(new Color(0, 0, 127));
        colors.add(new Color(127, 127, 0));
        colors.add(new Color(127, 0, 127));
        colors.add(new Color(0, 127, 127));
        colors.add(new Color(127, 127, 127));
        colors.add(new Color(10, 100, 200));
        return colors;
    }

    private BufferedImage generateCorner(Color color) {
        BufferedImage newImage = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics g = newImage.getGraphics();
        g.setColor(color);
        // Two overlapping 6 pixel bars across columns or rows 5 to 10 form an L reaching the
        // bottom and right edges.
        g.fillRect(5, 5, 6, 11);
        g.fillRect(5, 5, 11, 6);
        return newImage;
    }

    private BufferedImage generateHalfLine(Color color) {
        BufferedImage newImage = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics g = newImage.getGraphics();
        g.setColor(color);
        // Runs from row 8, the tile centre, to the bottom edge, so it meets the circle.
        g.fillRect(5, 8, 6, 8);
        return newImage;
    }

    private BufferedImage generateLine(Color color) {
        BufferedImage newImage = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics g = newImage.getGraphics();
        g.setColor(color);
        g.fillRect(5, 0, 6, 16);
        return newImage;
    }

    private BufferedImage generateCircle(Color color) {
        BufferedImage newImage = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics g = newImage.getGraphics();
        g.setColor(color);
        // The oval spans 2 to 14, centred on the tile, so it stays put under rotation.
        g.fillOval(2, 2, 12, 12);
        return newImage;
    }

    private BufferedImage getCompletedImage(BufferedImage baseImage, Color color) {
        BufferedImage newImage = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics g = newImage.getGraphics();
        // Keeps the RGB and sets alpha to 40 of 255, so red becomes (255, 0, 0, 40), a faint wash
        // under the unchanged shape.
        g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 40));
        g.fillRect(0, 0, 16, 16);
        g.drawImage(baseImage, 0, 0, null);
        return newImage;
    }

    private BufferedImage getLayeredImage(BufferedImage baseImage, BufferedImage selectedLayer) {
        BufferedImage newImage = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        // The layer is painted over the base, so the mouse hides the shape where its pixels are
        // opaque; anything past 16 by 16 is cut off.
        newImage.getGraphics().drawImage(baseImage, 0, 0, null);
        newImage.getGraphics().drawImage(selectedLayer, 0, 0, null);
        return newImage;
    }
}
