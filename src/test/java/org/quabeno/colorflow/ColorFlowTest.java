/*
 * Exercises ColorFlow end to end. Each test builds a game, calls onGameStart, sends mouse moves
 * and clicks to every registered mouse listener and calls loop for a tick. It then checks the
 * canvas title and the icon objects left in its cells. The private level field is read by
 * reflection to learn the flows and their built solutions, so drag and solve can replay them.
 * moveTo turns a target cell into a mouse delta using cursorX and cursorY, which only startGame
 * resets and only moveTo updates, so every game must come from startGame before any move. Canvas
 * cells are matched back to icon names by identity in nameOf, and tile shapes are read by sampling
 * edge pixels in sides.
 */
package org.quabeno.colorflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.quabeno.api.QuabeNoPlugin;
import org.quabeno.api.annotations.GameAuthor;
import org.quabeno.api.annotations.GameControls;
import org.quabeno.api.annotations.GameDescription;
import org.quabeno.api.annotations.GameName;
import org.quabeno.api.annotations.GameVersion;
import org.quabeno.api.game.Game;
import org.quabeno.api.game.GameOption;
import org.quabeno.api.game.events.GameEndEvent;
import org.quabeno.api.game.events.GamePlayerLeaveEvent;
import org.quabeno.api.game.events.GameStartEvent;
import org.quabeno.api.game.geometry.Point2D;
import org.quabeno.api.graphics.CharacterCanvas;
import org.quabeno.api.player.events.MouseClickEvent;
import org.quabeno.api.player.events.MouseMoveEvent;
import org.quabeno.api.resources.ColorResource;
import org.quabeno.api.resources.ResourcePack;
import org.quabeno.colorflow.game.Flow;
import org.quabeno.colorflow.game.Level;

/**
 * Drives the game as the host does: it creates the game, starts it, feeds the registered mouse
 * listeners and ticks it, then reads the canvas.
 */
public class ColorFlowTest {
    /**
     * The thirteen tile shapes and, below, the four variants that make up the icon names
     * FLOW_<id>_<shape><suffix>; nameOf tries every pair, so a new shape or variant must be added
     * here before its cells can be recognised.
     */
    private static final String[] SHAPES = {"CIRCLE", "CIRCLE_0", "CIRCLE_1", "CIRCLE_2", "CIRCLE_3", "LINE_0",
            "LINE_1", "LINE_2", "LINE_3", "CORNER_0", "CORNER_1", "CORNER_2", "CORNER_3"};
    private static final String[] SUFFIXES = {"", "_COMPLETED", "-MOUSE", "_COMPLETED-MOUSE"};

    /**
     * The cell the test believes the cursor is on; moveTo derives each delta from it, so a raw
     * move call leaves it out of step with the game.
     */
    private int cursorX;
    private int cursorY;

    @Test
    public void loadReadsAnnotationsSetsOptionsAndBuildsThePackOnce() {
        assertEquals("ColorFlow", ColorFlow.class.getAnnotation(GameName.class).value());
        assertEquals("ExampleAuthor", ColorFlow.class.getAnnotation(GameAuthor.class).value());
        assertEquals("1.0.0", ColorFlow.class.getAnnotation(GameVersion.class).value());
        assertEquals("Connect the lines", ColorFlow.class.getAnnotation(GameDescription.class).value());
        assertEquals("Mouse click and drag", ColorFlow.class.getAnnotation(GameControls.class).value());

        // Construction alone, before any start, is expected to set a 15 by 15 screen at 25 ticks
        // per second with the background disabled and a version 1 resource pack.
        ColorFlow game = new ColorFlow(new QuabeNoPlugin());
        assertEquals(15, game.getOption(GameOption.SCREEN_WIDTH));
        assertEquals(15, game.getOption(GameOption.SCREEN_HEIGHT));
        assertEquals(25, game.getOption(GameOption.TPS));
        assertEquals(GameOption.Choice.DISABLED, game.getOption(GameOption.BACKGROUND));
        ResourcePack pack = (ResourcePack) game.getOption(GameOption.RESOURCE_PACK);
        assertEquals(1, pack.getVersion());
        assertNotNull(pack.getIconByName("MOUSE"));
        // Every flow id from 0 to 14 needs all 13 shapes in all 4 variants, 780 icons, besides the
        // single MOUSE icon.
        for (int id = 0; id < 15; id++) {
            for (String shape : SHAPES) {
                for (String suffix : SUFFIXES) {
                    assertNotNull("FLOW_" + id + "_" + shape + suffix,
                            pack.getIconByName("FLOW_" + id + "_" + shape + suffix));
                }
            }
        }
        // A second game must get the very same pack object, so the pack is expected to be built
        // once and shared rather than rebuilt for each instance.
        assertSame(pack, new ColorFlow(new QuabeNoPlugin()).getOption(GameOption.RESOURCE_PACK));
    }

    @Test
    public void startBuildsLevelOneSizesTheScreenAndRegistersListeners() throws Exception {
        ColorFlow game = startGame();
        Level level = level(game);
        // Level one is expected to be 5 by 5 with 5 flows.
        assertEquals(5, level.getSize());
        assertEquals(5, level.getFlows().size());
        // The flag stays false only if every cell of every flow has an x equal to its flow's id,
        // that is if flow n filled column n alone, so the built board must differ from that
        // layout.
        boolean scrambled = false;
        for (Flow flow : level.getFlows()) {
            for (Point2D point : solution(flow)) {
                scrambled |= point.getPixelX() != flow.getId();
            }
        }
        assertTrue(scrambled);
        // Starting is expected to shrink the screen options from 15 to the level size and to give
        // a canvas of that size.
        assertEquals(5, game.getOption(GameOption.SCREEN_WIDTH));
        assertEquals(5, game.getOption(GameOption.SCREEN_HEIGHT));
        assertEquals(5, game.getMainCanvas().getWidth());
        assertEquals(5, game.getMainCanvas().getHeight());
        // The game registers itself for both mouse and key input; the later tests reach it only
        // through getMouseListeners.
        assertTrue(game.getMouseListeners().contains(game));
        assertTrue(game.getKeyListeners().contains(game));
    }

    @Test
    public void tickDrawsTitleCursorEndsAndTheUnfinishedLine() throws Exception {
        ColorFlow game = startGame();
        Flow flow = longestFlow(game);
        // The line stops one cell short of the tail, so it stays unfinished and its last cell is
        // the open end where the cursor rests.
        List<Point2D> path = solution(flow).subList(0, flow.getLength() - 1);
        drag(game, path);
        game.loop();
        CharacterCanvas canvas = game.getMainCanvas();
        assertEquals("&e&lLevel: &7&l1", canvas.getTitle());
        // Each drawn cell must reach toward its neighbours on the line, with the open end running
        // straight on. No cell may show a completed variant, and only the last cell, where the
        // cursor is, may carry -MOUSE.
        for (int i = 0; i < path.size(); i++) {
            Object cell = pixel(canvas, path.get(i));
            String name = nameOf(game, cell, flow.getId());
            assertEquals("cell " + i, expectedSides(path, i, true), sides(cell));
            assertFalse(name.contains("_COMPLETED"));
            assertEquals(name, i == path.size() - 1, name.endsWith("-MOUSE"));
        }
        // The untouched tail, and below it every other flow's head, is expected as the plain
        // CIRCLE tile with no direction and no variant.
        assertEquals("FLOW_" + flow.getId() + "_CIRCLE", nameOf(game, pixel(canvas, flow.getTail()), flow.getId()));
        for (Flow other : level(game).getFlows()) {
            if (other != flow) {
                assertEquals("FLOW_" + other.getId() + "_CIRCLE", nameOf(game, pixel(canvas, other.getHead()), other.getId()));
            }
        }

        // Off the flows the cursor shows as MOUSE and other cells stay transparent
        click(game, MouseClickEvent.MouseKey.RIGHT);
        // The right click above ends the drag; the cursor then goes to a cell off every flow end
        // and off the line, where it must show as the MOUSE icon.
        Point2D free = freeCell(game, path);
        moveTo(game, free.getPixelX(), free.getPixelY());
        game.loop();
        assertSame(pack(game).getIconByName("MOUSE"), pixel(canvas, free));
        int transparent = 0;
        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 5; y++) {
                transparent += canvas.getPixel(x, y) == ColorResource.TRANSPARENT ? 1 : 0;
            }
        }
        // Transparent cells are the 25 minus the 10 flow ends, minus the line's cells other than
        // its head (already one of the ends), minus the cursor cell; a 6-cell longest flow gives
        // 25 - 10 - 4 - 1 = 10. The exact count also shows that the right click left the line
        // drawn and that unplayed middle cells are not drawn.
        assertEquals(25 - 10 - (path.size() - 1) - 1, transparent);
    }

    @Test
    public void tickDrawsACompletedFlowWithOutletsTowardItsLineAndTheCursorOnTheFarEnd() throws Exception {
        // Runs once from the head and once from the tail, so completion must work from either end.
        for (boolean fromTail : new boolean[] {false, true}) {
            ColorFlow game = startGame();
            Flow flow = longestFlow(game);
            List<Point2D> path = solution(flow);
            if (fromTail) {
                // solution returns a fresh list, so reversing it leaves the flow untouched.
                Collections.reverse(path);
            }
            drag(game, path);
            game.loop();
            for (int i = 0; i < path.size(); i++) {
                Object cell = pixel(game.getMainCanvas(), path.get(i));
                String name = nameOf(game, cell, flow.getId());
                // A completed line has no open end, so each end tile reaches only toward its
                // single neighbour. Every cell needs a completed variant, and -MOUSE stays on the
                // last cell dragged onto.
                assertEquals("from tail " + fromTail + ", cell " + i, expectedSides(path, i, false), sides(cell));
                assertTrue(name, name.contains("_COMPLETED"));
                assertEquals(name, i == path.size() - 1, name.endsWith("-MOUSE"));
            }
        }
    }

    @Test
    public void mouseMovesTheCursorOneCellPerTwelveUnitsWithinTheBoard() throws Exception {
        ColorFlow game = startGame();
        // A new game shows its cursor on cell (0,0).
        assertEquals(new Point2D(0, 0), cursorCell(game));
        // A delta of -6 is half a cell and leaves the cursor where it is.
        move(game, -6, 0);
        assertEquals(new Point2D(0, 0), cursorCell(game));
        // The two -6 moves in x add up to -12, one full cell, so the game must keep partial moves
        // between events; a negative delta raises the coordinate.
        move(game, -6, -12);
        assertEquals(new Point2D(1, 1), cursorCell(game));
        // From (1,1), a move of 60 is five cells back and would reach -4, so the cursor must stop
        // at 0.
        move(game, 60, 60);
        assertEquals(new Point2D(0, 0), cursorCell(game));
        // Thirty cells forward must stop at the last cell, 4.
        move(game, -12 * 30, -12 * 30);
        assertEquals(new Point2D(4, 4), cursorCell(game));
        // One cell back from the clamp lands on 3, so movement beyond the board must be dropped
        // rather than kept in the sum.
        move(game, 12, 12);
        assertEquals(new Point2D(3, 3), cursorCell(game));
    }

    @Test
    public void dragStartsOnAFlowEndRefusesBadStepsAndCompletesOnTheOtherEnd() throws Exception {
        ColorFlow game = startGame();
        Flow flow = longestFlow(game);
        List<Point2D> path = solution(flow);

        // An empty path makes freeCell return the first cell that is no flow end.
        Point2D free = freeCell(game, new ArrayList<>());
        moveTo(game, free.getPixelX(), free.getPixelY());
        // Pressing on a cell that is no flow end, then moving to its neighbour in the same column,
        // must start a line on no flow.
        click(game, MouseClickEvent.MouseKey.LEFT);
        moveTo(game, free.getPixelX(), free.getPixelY() == 0 ? 1 : 0);
        for (Flow any : level(game).getFlows()) {
            assertTrue(any.getAttempt().isEmpty());
        }

        // A right click in mid-drag stops the line: moving on to the next solution cell must not
        // extend the first three.
        drag(game, path.subList(0, 3));
        click(game, MouseClickEvent.MouseKey.RIGHT);
        moveTo(game, path.get(3).getPixelX(), path.get(3).getPixelY());
        assertEquals(path.subList(0, 3), flow.getAttempt());

        // A new drag clears the old line; a diagonal step and a step back onto the line are refused
        moveTo(game, path.get(0).getPixelX(), path.get(0).getPixelY());
        // Pressing on the head again must cut the old line back to the head alone.
        click(game, MouseClickEvent.MouseKey.LEFT);
        assertEquals(path.subList(0, 1), flow.getAttempt());
        // Steps to a diagonal neighbour; on row or column 4 it steps back instead of forward, so
        // the target stays on the board.
        moveTo(game, path.get(0).getPixelX() + (path.get(0).getPixelX() < 4 ? 1 : -1),
                path.get(0).getPixelY() + (path.get(0).getPixelY() < 4 ? 1 : -1));
        // Coming back onto the head means stepping onto a cell already on the line, so the line
        // must still hold only the head.
        moveTo(game, path.get(0).getPixelX(), path.get(0).getPixelY());
        assertEquals(path.subList(0, 1), flow.getAttempt());
        // drag presses on the head again, so the line restarts and walks the whole solution to
        // completion.
        drag(game, path);
        assertTrue(flow.isAttemptCompleted());
        // After completion, a step back onto the line changes nothing.
        moveTo(game, path.get(path.size() - 2).getPixelX(), path.get(path.size() - 2).getPixelY());
        assertEquals(path, flow.getAttempt());

        // Dragging on past the board's edge adds no cell off the board
        moveTo(game, path.get(0).getPixelX(), path.get(0).getPixelY());
        // Press on the head, then push the cursor six cells, more than the board, in one
        // direction. The raw move calls leave cursorX and cursorY behind, and the test ends before
        // any moveTo could use them.
        click(game, MouseClickEvent.MouseKey.LEFT);
        // When the ends share a row the push goes along y, otherwise along x; each -12 raises the
        // coordinate by one cell.
        boolean sameRow = flow.getTail().getPixelY() == flow.getHead().getPixelY();
        for (int step = 0; step < 6; step++) {
            move(game, sameRow ? 0 : -12, sameRow ? -12 : 0);
        }
        // Only the upper bound is checked, since the negative deltas move toward higher
        // coordinates.
        for (Point2D point : flow.getAttempt()) {
            assertTrue(point.getPixelX() + "," + point.getPixelY(), point.getPixelX() < 5 && point.getPixelY() < 5);
        }
    }

    @Test
    public void solvedBoardsLeadToTheNextLevelAndGrowFromLevelEleven() throws Exception {
        ColorFlow game = startGame();
        Level first = level(game);
        // One solved board must bring the Level 2 title on the next tick, with a new Level object
        // that is still 5 by 5.
        solve(game);
        game.loop();
        assertEquals("&e&lLevel: &7&l2", game.getMainCanvas().getTitle());
        assertNotSame(first, level(game));
        assertEquals(5, level(game).getSize());
        // Nine more solves cover levels 2 through 10 with no tick between them. Because solve
        // reads the level afresh each time, each board is expected to be replaced as soon as its
        // last flow completes, not on the next tick.
        for (int n = 2; n <= 10; n++) {
            solve(game);
        }
        game.loop();
        assertEquals("&e&lLevel: &7&l11", game.getMainCanvas().getTitle());
        // Level 11 is expected to grow the board, the screen options and the canvas to 6.
        assertEquals(6, level(game).getSize());
        assertEquals(6, game.getOption(GameOption.SCREEN_WIDTH));
        assertEquals(6, game.getOption(GameOption.SCREEN_HEIGHT));
        assertEquals(6, game.getMainCanvas().getWidth());
    }

    @Test
    public void leavingAndEndingHandOnToTheHost() {
        // Both a player leaving and the game ending must leave no mouse or key listeners
        // registered.
        ColorFlow left = startGame();
        left.onPlayerLeave(new GamePlayerLeaveEvent());
        assertTrue(left.getMouseListeners().isEmpty());
        assertTrue(left.getKeyListeners().isEmpty());

        ColorFlow ended = startGame();
        ended.onGameEnd(new GameEndEvent());
        assertTrue(ended.getMouseListeners().isEmpty());
        assertTrue(ended.getKeyListeners().isEmpty());
    }

    private ColorFlow startGame() {
        ColorFlow game = new ColorFlow(new QuabeNoPlugin());
        game.onGameStart(new GameStartEvent());
        // Resets the tracked cursor to the (0,0) a new game starts with; otherwise moveTo would
        // compute deltas from the previous game's last cell.
        cursorX = 0;
        cursorY = 0;
        return game;
    }

    private static Level level(ColorFlow game) throws Exception {
        // Reads ColorFlow's private field named level by reflection, so renaming or retyping that
        // field breaks every test that inspects the board.
        Field field = ColorFlow.class.getDeclaredField("level");
        field.setAccessible(true);
        return (Level) field.get(game);
    }

    private static ResourcePack pack(ColorFlow game) {
        return (ResourcePack) game.getOption(GameOption.RESOURCE_PACK);
    }

    // The cells the board was built with, head to tail
    private static List<Point2D> solution(Flow flow) {
        // Builds a new list on each call, so callers may reverse or cut it without touching the
        // flow.
        List<Point2D> path = new ArrayList<>();
        path.add(flow.getHead());
        path.addAll(flow.getMiddle());
        path.add(flow.getTail());
        return path;
    }

    private static Flow longestFlow(ColorFlow game) throws Exception {
        Flow longest = null;
        for (Flow flow : level(game).getFlows()) {
            // The strict comparison keeps the first of several equally long flows.
            if (longest == null || flow.getLength() > longest.getLength()) {
                longest = flow;
            }
        }
        return longest;
    }

    // A cell that is no flow end and not on the given path
    private static Point2D freeCell(ColorFlow game, List<Point2D> path) throws Exception {
        // Scans column by column, with x outer, and returns the first match; a board without such
        // a cell fails the test.
        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 5; y++) {
                if (!level(game).isHeadOrTail(x, y) && !path.contains(new Point2D(x, y))) {
                    return new Point2D(x, y);
                }
            }
        }
        throw new AssertionError("no free cell");
    }

    private void solve(ColorFlow game) throws Exception {
        // The copy fixes the flows walked to those of the board at the start. Each flow is dragged
        // head to tail in list order, and the move from one tail to the next head is a single
        // jump.
        for (Flow flow : new ArrayList<>(level(game).getFlows())) {
            drag(game, solution(flow));
        }
    }

    private void drag(ColorFlow game, List<Point2D> path) {
        // Moves onto the first cell, presses, then visits every cell including the first again;
        // the repeated first cell reaches the game as a zero move.
        moveTo(game, path.get(0).getPixelX(), path.get(0).getPixelY());
        click(game, MouseClickEvent.MouseKey.LEFT);
        for (Point2D point : path) {
            moveTo(game, point.getPixelX(), point.getPixelY());
        }
    }

    private void moveTo(ColorFlow game, int x, int y) {
        // Each cell is 12 mouse units, and a negative delta moves toward higher coordinates, so
        // going from (1,1) to (3,0) sends (-24, 12). The whole hop is one event, so only adjacent
        // targets make a drag step.
        move(game, -(x - cursorX) * 12, -(y - cursorY) * 12);
        cursorX = x;
        cursorY = y;
    }

    private static void move(ColorFlow game, float deltaX, float deltaY) {
        // Iterates the live listener list, so with no listener registered the move is simply lost.
        for (Game.MouseListener listener : game.getMouseListeners()) {
            listener.onMouseMove(new MouseMoveEvent(deltaX, deltaY));
        }
    }

    private static void click(ColorFlow game, MouseClickEvent.MouseKey key) {
        for (Game.MouseListener listener : game.getMouseListeners()) {
            listener.onMouseClick(new MouseClickEvent(key));
        }
    }

    private static Object pixel(CharacterCanvas canvas, Point2D point) {
        return canvas.getPixel(point.getPixelX(), point.getPixelY());
    }

    // The cell showing the cursor after a tick, or null when it is off the board
    private static Point2D cursorCell(ColorFlow game) throws Exception {
        // Ticks first so the canvas shows the current cursor, then checks every cell, failing if
        // the cursor appears twice.
        game.loop();
        Point2D found = null;
        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 5; y++) {
                Object cell = game.getMainCanvas().getPixel(x, y);
                // The field gives the flow id under the cell, which chooses the icon names nameOf
                // will try.
                int id = level(game).getField()[x][y];
                if (cell == pack(game).getIconByName("MOUSE") || nameOf(game, cell, id).endsWith("-MOUSE")) {
                    assertEquals(null, found);
                    found = new Point2D(x, y);
                }
            }
        }
        return found;
    }

    private static String nameOf(ColorFlow game, Object cell, int id) {
        for (String shape : SHAPES) {
            for (String suffix : SUFFIXES) {
                String name = "FLOW_" + id + "_" + shape + suffix;
                // Icons are compared by identity, so a cell matches only the exact image object
                // held in the pack.
                if (pack(game).getIconByName(name) == cell) {
                    return name;
                }
            }
        }
        // Anything else, such as the MOUSE icon or a ColorResource, gives the empty name.
        return "";
    }

    // The edges of a tile that its drawing reaches, in the order top, right, bottom, left
    private static String sides(Object cell) {
        // Samples the middle pixel of each edge of a tile at least 16 pixels square; a fully
        // opaque pixel counts as a side the drawing reaches.
        BufferedImage image = (BufferedImage) cell;
        return (opaque(image, 8, 0) ? "T" : "") + (opaque(image, 15, 8) ? "R" : "")
                + (opaque(image, 8, 15) ? "B" : "") + (opaque(image, 0, 8) ? "L" : "");
    }

    private static boolean opaque(BufferedImage image, int x, int y) {
        // getRGB returns packed ARGB, so the top byte is the alpha.
        return (image.getRGB(x, y) >>> 24) == 255;
    }

    // The edges toward the cells before and after path[i]; the open end of a line runs straight on
    private static String expectedSides(List<Point2D> path, int i, boolean open) {
        Point2D point = path.get(i);
        List<Point2D> joined = new ArrayList<>();
        // Joins the previous cell and, except at the last cell, the next one.
        if (i > 0) {
            joined.add(path.get(i - 1));
        }
        if (i < path.size() - 1) {
            // At an open last cell the line is taken to run straight on to the mirror of the
            // previous cell. For example, previous cell (1,2) at point (2,2) adds (3,2), so the
            // tile reaches both L and R.
            joined.add(path.get(i + 1));
        } else if (open) {
            joined.add(new Point2D(2 * point.getPixelX() - path.get(i - 1).getPixelX(),
                    2 * point.getPixelY() - path.get(i - 1).getPixelY()));
        }
        // Sides are listed in the same T, R, B, L order as in sides, so the two strings compare
        // directly.
        return (joined.contains(new Point2D(point.getPixelX(), point.getPixelY() - 1)) ? "T" : "")
                + (joined.contains(new Point2D(point.getPixelX() + 1, point.getPixelY())) ? "R" : "")
                + (joined.contains(new Point2D(point.getPixelX(), point.getPixelY() + 1)) ? "B" : "")
                + (joined.contains(new Point2D(point.getPixelX() - 1, point.getPixelY())) ? "L" : "");
    }
}
