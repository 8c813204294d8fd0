/*
 * Runs a grid puzzle in which the player moves a mouse-driven cursor onto one end of a flow,
 * left-clicks, and drags a path cell by cell until the flow reports its attempt completed. The
 * constructor sets the screen, tick-rate and background options and builds a resource pack once
 * per class. onGameStart then creates the first Level and registers this object as mouse and key
 * listener, so level is set before either mouse handler is added. Mouse moves update the cursor
 * and, during a drag, append cells to the dragged flow's attempt; when the total attempt length
 * across all flows matches the total flow length, the next level is created and the screen
 * resized. Each tick, loop redraws the grid and picks every flow icon by a name built from the
 * flow id, direction, completion and cursor position.
 */
package org.quabeno.colorflow;

import org.quabeno.api.QuabeNoPlugin;
import org.quabeno.api.Logger;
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
import org.quabeno.api.player.events.KeyDownEvent;
import org.quabeno.api.player.events.KeyUpEvent;
import org.quabeno.api.player.events.MouseClickEvent;
import org.quabeno.api.player.events.MouseMoveEvent;
import org.quabeno.api.resources.ColorResource;
import org.quabeno.api.resources.ResourcePack;
import org.quabeno.colorflow.game.Flow;
import org.quabeno.colorflow.game.Level;
import org.quabeno.colorflow.game.graphics.ResourcePackBuilder;

@GameName("ColorFlow")
@GameAuthor("ExampleAuthor")
@GameVersion("1.0.0")
@GameDescription("Connect the lines")
@GameControls("Mouse click and drag")
public class ColorFlow extends Game<CharacterCanvas> implements Game.MouseListener, Game.KeyListener {
    /**
     * Current puzzle; null until onGameStart calls createLevel, and both loop and the mouse
     * handlers dereference it without a check.
     */
    private Level level = null;
    /**
     * One-based level number shown in the title and fed to createLevel; it only ever increases, by
     * one each time the attempt lengths add up to the flow lengths.
     */
    private int currentLevel = 1;
    /**
     * Static, so it is shared by every ColorFlow instance and built only by the first constructor
     * that finds it null; loop looks up all its icons by name here.
     */
    private static ResourcePack resourcePack = null;

    /**
     * Fractional cursor position in cells, accumulated from mouse deltas so that small movements
     * add up across events before the cell changes.
     */
    private float cursorX;
    private float cursorY;
    /**
     * Cell under the cursor, the truncation of cursorX/cursorY; loop compares cells against it to
     * choose -MOUSE icon variants, and onMouseMove compares old and new values to detect a cell
     * change.
     */
    private int cursorX_pixel;
    private int cursorY_pixel;
    /**
     * Flow whose attempt is being extended by mouse movement, or null when no drag is active; set
     * by a left click on an endpoint, cleared by other buttons or when the attempt completes.
     */
    private Flow dragging = null;
    /**
     * The screen size set in the constructor. The cursor is bound by the current level's size.
     */
    public final int FIELD_WIDTH = 15;
    /**
     * Only the starting screen size: createLevel replaces both screen options with the level's
     * size.
     */
    public final int FIELD_HEIGHT = 15;


    public ColorFlow(QuabeNoPlugin plugin) {
        super(plugin);
        addOption(GameOption.SCREEN_HEIGHT, FIELD_HEIGHT);
        addOption(GameOption.SCREEN_WIDTH, FIELD_WIDTH);
        addOption(GameOption.TPS, 25);
        setOption(GameOption.BACKGROUND, GameOption.Choice.DISABLED);

        // The null check means later instances reuse the existing pack; the builder is constructed
        // with the pack and not kept.
        if (resourcePack == null) {
            // Create the resource pack
            try {
                resourcePack = new ResourcePack();
                resourcePack.setVersion(1);
                new ResourcePackBuilder(resourcePack);
            } catch (Exception ex) {
                // A failure here is only logged; construction continues and the resource pack
                // option below is still added with whatever resourcePack holds.
                Logger.severe(ex.getMessage(), ex);
            }
        }
        addOption(GameOption.RESOURCE_PACK, resourcePack);
    }

    /**
     * Builds the level for a one-based level number and resizes the screen to fit it; called at
     * game start and each time a level is solved.
     */
    public Level createLevel(int level) {
        // Both formulas use int division before Math.floor/Math.ceil, so those calls never change
        // the value: level 1 gives Level(5, 1), level 10 gives Level(5, 2), level 11 gives
        // Level(6, 2), level 20 gives Level(6, 3).
        Level l = new Level((int) (5 + Math.floor((level - 1) / 10)),
                (int) (Math.ceil(level / 10) + 1));
        // The screen becomes a square of getSize cells, the same bound onMouseMove clamps the
        // cursor to, and the main canvas is reset only after both options are set.
        setOption(GameOption.SCREEN_WIDTH,l.getSize());
        setOption(GameOption.SCREEN_HEIGHT,l.getSize());
        resetMainCanvas();
        return l;
    }


    /**
     * Redraws the whole frame each tick in two passes: first every field cell is reset, then each
     * flow's endpoints and path are drawn over it, so any cell the second pass skips shows as
     * empty or as the cursor.
     */
    @Override
    public void loop() {
        // Draw the grid
        CharacterCanvas canvas = getMainCanvas();
        canvas.setTitle("&e&lLevel: &7&l" + currentLevel);
        // Iterates the level's field array rather than the screen size; the cursor cell gets MOUSE
        // and all others are cleared, which wipes the previous tick's flow icons.
        for (int x = 0; x < level.getField().length; x++) {
            for (int y = 0; y < level.getField()[x].length; y++) {
                // Check if we have a cursor
                if (cursorX_pixel == x && cursorY_pixel == y) {
                    canvas.drawPixel(x, y,resourcePack.getIconByName("MOUSE"));
                } else {
                    canvas.drawPixel(x, y, ColorResource.TRANSPARENT);
                }
            }
        }

        // Draw the flows
        for (Flow flow : level.getFlows()) {
            // A path of at least two points has a start and a direction; a single-point or empty
            // attempt falls to the else branch, which draws both endpoints as plain circles.
            if (flow.getAttempt().size() > 1) {
                // The attempt's first point is the endpoint the drag started from. Its circle
                // suffix is chosen by where the second point lies: left gives 1, right 3, above
                // (smaller y) 2, otherwise 0, so a second point directly below gives 0.
                Point2D nextPoint = flow.getAttempt().get(1);
                Point2D currentPoint = flow.getAttempt().get(0);
                boolean mouse = (cursorX_pixel == currentPoint.getPixelX() && cursorY_pixel == currentPoint.getPixelY());
                // completed is read once and reused for every icon of this flow, appending
                // _COMPLETED to the name; mouse appends -MOUSE when the cursor's cell is the point
                // being drawn.
                boolean completed = flow.isAttemptCompleted();
                // Head
                if (nextPoint.getPixelX() < currentPoint.getPixelX()) {
                    canvas.drawPixel(currentPoint.getPixelX(), currentPoint.getPixelY(),
                            resourcePack.getIconByName("FLOW_" + flow.getId() + "_CIRCLE_1" + (completed ?"_COMPLETED" : "") + (mouse ? "-MOUSE" : "")));
                } else if (nextPoint.getPixelX() > currentPoint.getPixelX()) {
                    canvas.drawPixel(currentPoint.getPixelX(), currentPoint.getPixelY(),
                            resourcePack.getIconByName("FLOW_" + flow.getId() + "_CIRCLE_3" + (completed ?"_COMPLETED" : "") + (mouse ? "-MOUSE" : "")));
                } else if (nextPoint.getPixelY() < currentPoint.getPixelY()) {
                    canvas.drawPixel(currentPoint.getPixelX(), currentPoint.getPixelY(),
                            resourcePack.getIconByName("FLOW_" + flow.getId() + "_CIRCLE_2" + (completed ?"_COMPLETED" : "") + (mouse ? "-MOUSE" : "")));
                } else {
                    canvas.drawPixel(currentPoint.getPixelX(), currentPoint.getPixelY(),
                            resourcePack.getIconByName("FLOW_" + flow.getId() + "_CIRCLE_0" + (completed ?"_COMPLETED" : "") + (mouse ? "-MOUSE" : "")));
                }
                // The far endpoint is whichever of head and tail the attempt did not start at;
                // when the attempt began at the tail, the head is treated as the far end in the
                // else branch.
                if (currentPoint.equals(flow.getHead())) {
                    // Tail
                    currentPoint = flow.getTail();
                    mouse = (cursorX_pixel == currentPoint.getPixelX() && cursorY_pixel == currentPoint.getPixelY());
                    // Check if attempt is completed and if the tail is included
                    if (flow.isAttemptCompleted()) {
                        // For a completed attempt the far endpoint is oriented by the
                        // second-to-last attempt point, with the same suffix mapping as the start;
                        // size is at least 2 here, so size - 2 is a valid index.
                        Point2D previousPoint = flow.getAttempt().get(flow.getAttempt().size() - 2);
                        if (previousPoint.getPixelX() < currentPoint.getPixelX()) {
                            canvas.drawPixel(currentPoint.getPixelX(), currentPoint.getPixelY(),
                                    resourcePack.getIconByName("FLOW_" + flow.getId() + "_CIRCLE_1" + (completed ?"_COMPLETED" : "") + (mouse ? "-MOUSE" : "")));
                        } else if (previousPoint.getPixelX() > currentPoint.getPixelX()) {
                            canvas.drawPixel(currentPoint.getPixelX(), currentPoint.getPixelY(),
                                    resourcePack.getIconByName("FLOW_" + flow.getId() + "_CIRCLE_3" + (completed ?"_COMPLETED" : "") + (mouse ? "-MOUSE" : "")));
                        } else if (previousPoint.getPixelY() < currentPoint.getPixelY()) {
                            canvas.drawPixel(currentPoint.getPixelX(), currentPoint.getPixelY(),
                                    resourcePack.getIconByName("FLOW_" + flow.getId() + "_CIRCLE_2" + (completed ?"_COMPLETED" : "") + (mouse ? "-MOUSE" : "")));
                        } else {
                            canvas.drawPixel(currentPoint.getPixelX(), currentPoint.getPixelY(),
                                    resourcePack.getIconByName("FLOW_" + flow.getId() + "_CIRCLE_0" + (completed ?"_COMPLETED" : "") + (mouse ? "-MOUSE" : "")));
                        }
                    } else {
                        // While the attempt is incomplete, the far endpoint is drawn as a plain
                        // CIRCLE, with no direction and no _COMPLETED.
                        if (cursorX_pixel == flow.getTail().getPixelX()
                                && cursorY_pixel == flow.getTail().getPixelY()) {
                            canvas.drawPixel(flow.getTail().getPixelX(), flow.getTail().getPixelY(),
                                    resourcePack.getIconByName("FLOW_" + flow.getId() + "_CIRCLE-MOUSE"));
                        } else {
                            canvas.drawPixel(flow.getTail().getPixelX(), flow.getTail().getPixelY(),
                                    resourcePack.getIconByName("FLOW_" + flow.getId() + "_CIRCLE"));
                        }
                    }
                } else {
                    // Head
                    currentPoint = flow.getHead();
                    mouse = (cursorX_pixel == currentPoint.getPixelX() && cursorY_pixel == currentPoint.getPixelY());
                    // Check if attempt is completed and if the head is included
                    if (flow.isAttemptCompleted()) {
                        Point2D previousPoint = flow.getAttempt().get(flow.getAttempt().size() - 2);
                        if (previousPoint.getPixelX() < currentPoint.getPixelX()) {
                            canvas.drawPixel(currentPoint.getPixelX(), currentPoint.getPixelY(),
                                    resourcePack.getIconByName("FLOW_" + flow.getId() + "_CIRCLE_1" + (completed ?"_COMPLETED" : "") + (mouse ? "-MOUSE" : "")));
                        } else if (previousPoint.getPixelX() > currentPoint.getPixelX()) {
                            canvas.drawPixel(currentPoint.getPixelX(), currentPoint.getPixelY(),
                                    resourcePack.getIconByName("FLOW_" + flow.getId() + "_CIRCLE_3" + (completed ?"_COMPLETED" : "") + (mouse ? "-MOUSE" : "")));
                        } else if (previousPoint.getPixelY() < currentPoint.getPixelY()) {
                            canvas.drawPixel(currentPoint.getPixelX(), currentPoint.getPixelY(),
                                    resourcePack.getIconByName("FLOW_" + flow.getId() + "_CIRCLE_2" + (completed ?"_COMPLETED" : "") + (mouse ? "-MOUSE" : "")));
                        } else {
                            canvas.drawPixel(currentPoint.getPixelX(), currentPoint.getPixelY(),
                                    resourcePack.getIconByName("FLOW_" + flow.getId() + "_CIRCLE_0" + (completed ?"_COMPLETED" : "") + (mouse ? "-MOUSE" : "")));
                        }
                    } else {
                        if (cursorX_pixel == flow.getHead().getPixelX()
                                && cursorY_pixel == flow.getHead().getPixelY()) {
                            canvas.drawPixel(flow.getHead().getPixelX(), flow.getHead().getPixelY(),
                                    resourcePack.getIconByName("FLOW_" + flow.getId() + "_CIRCLE-MOUSE"));
                        } else {
                            canvas.drawPixel(flow.getHead().getPixelX(), flow.getHead().getPixelY(),
                                    resourcePack.getIconByName("FLOW_" + flow.getId() + "_CIRCLE"));
                        }
                    }
                }

                // Let's draw the line of the flow
                Point2D previousPoint = flow.getAttempt().get(0);
                // The loop covers the path's interior and, for an incomplete attempt, its last
                // point too: a completed 5-point attempt runs i from 1 to 3 because index 4 is the
                // far endpoint already drawn as a circle, while an incomplete one runs i from 1 to
                // 4 so the cell the drag has reached gets a line piece.
                for (int i = 1; i < (flow.isAttemptCompleted() ? flow.getAttempt().size() - 1 : flow.getAttempt()
                        .size()); i++) {
                    currentPoint = flow.getAttempt().get(i);
                    // nextPoint is null only at the last index, which is reached only for
                    // incomplete attempts; that point is drawn as a straight line continuing the
                    // incoming direction.
                    nextPoint = (flow.getAttempt().size() > i + 1 ? flow.getAttempt().get(i + 1) : null);
                    // Check if the line includes the mouse icon
                    mouse = (cursorX_pixel == currentPoint.getPixelX() && cursorY_pixel == currentPoint.getPixelY());
                    // Check if previous point is above the current point
                    if (previousPoint.getPixelX() == currentPoint.getPixelX()
                            && previousPoint.getPixelY() < currentPoint.getPixelY()) {
                        // Line from top to down
                        if (nextPoint == null) {
                            // Draw line
                            canvas.drawPixel(currentPoint.getPixelX(), currentPoint.getPixelY(),
                                    resourcePack.getIconByName("FLOW_" + flow.getId() + "_LINE_0" + (completed ?"_COMPLETED" : "") +  (mouse ? "-MOUSE" : "")));
                        } else if (nextPoint.getPixelX() == currentPoint.getPixelX()) {
                            // A path continuing straight reuses the same LINE icon; otherwise the
                            // cell is a corner whose number depends on the incoming direction and
                            // the side the next point lies on.
                            canvas.drawPixel(currentPoint.getPixelX(), currentPoint.getPixelY(),
                                    resourcePack.getIconByName("FLOW_" + flow.getId() + "_LINE_0" + (completed ?"_COMPLETED" : "") +  (mouse ? "-MOUSE" : "")));
                        } else {
                            // Corner
                            if (nextPoint.getPixelX() < currentPoint.getPixelX()) {
                                // Downward entry turning left gives CORNER_2 and turning right
                                // CORNER_3; upward entry gives CORNER_1 and CORNER_0 for the same
                                // turns.
                                canvas.drawPixel(currentPoint.getPixelX(), currentPoint.getPixelY(),
                                        resourcePack.getIconByName("FLOW_" + flow.getId() + "_CORNER_2" + (completed ?"_COMPLETED" : "") +  (mouse ? "-MOUSE" : "")));
                            } else {
                                canvas.drawPixel(currentPoint.getPixelX(), currentPoint.getPixelY(),
                                        resourcePack.getIconByName("FLOW_" + flow.getId() + "_CORNER_3" + (completed ?"_COMPLETED" : "") +  (mouse ? "-MOUSE" : "")));
                            }
                        }
                    } // Check if previous point is below the current point
                    else if (previousPoint.getPixelX() == currentPoint.getPixelX()
                            && previousPoint.getPixelY() > currentPoint.getPixelY()) {
                        // Line from down to top
                        if (nextPoint == null) {
                            // Draw line
                            canvas.drawPixel(currentPoint.getPixelX(), currentPoint.getPixelY(),
                                    resourcePack.getIconByName("FLOW_" + flow.getId() + "_LINE_2" + (completed ?"_COMPLETED" : "") +  (mouse ? "-MOUSE" : "")));
                        } else if (nextPoint.getPixelX() == currentPoint.getPixelX()) {
                            canvas.drawPixel(currentPoint.getPixelX(), currentPoint.getPixelY(),
                                    resourcePack.getIconByName("FLOW_" + flow.getId() + "_LINE_2" + (completed ?"_COMPLETED" : "") +  (mouse ? "-MOUSE" : "")));
                        } else {
                            // Corner
                            if (nextPoint.getPixelX() < currentPoint.getPixelX()) {
                                canvas.drawPixel(currentPoint.getPixelX(), currentPoint.getPixelY(),
                                        resourcePack.getIconByName("FLOW_" + flow.getId() + "_CORNER_1" + (completed ?"_COMPLETED" : "") +  (mouse ? "-MOUSE" : "")));
                            } else {
                                canvas.drawPixel(currentPoint.getPixelX(), currentPoint.getPixelY(),
                                        resourcePack.getIconByName("FLOW_" + flow.getId() + "_CORNER_0" + (completed ?"_COMPLETED" : "") +  (mouse ? "-MOUSE" : "")));
                            }
                        }
                    } else if (previousPoint.getPixelX() < currentPoint.getPixelX()
                            && previousPoint.getPixelY() == currentPoint.getPixelY()) {
                        // Line from left to right
                        if (nextPoint == null) {
                            // Draw line
                            canvas.drawPixel(currentPoint.getPixelX(), currentPoint.getPixelY(),
                                    resourcePack.getIconByName("FLOW_" + flow.getId() + "_LINE_1" + (completed ?"_COMPLETED" : "") +  (mouse ? "-MOUSE" : "")));
                        } else if (nextPoint.getPixelY() == currentPoint.getPixelY()) {
                            canvas.drawPixel(currentPoint.getPixelX(), currentPoint.getPixelY(),
                                    resourcePack.getIconByName("FLOW_" + flow.getId() + "_LINE_1" + (completed ?"_COMPLETED" : "") +  (mouse ? "-MOUSE" : "")));
                        } else {
                            // Corner
                            if (nextPoint.getPixelY() < currentPoint.getPixelY()) {
                                // Rightward entry turning up gives CORNER_2 and down CORNER_1;
                                // leftward entry turning up gives CORNER_3 and down CORNER_0. Both
                                // horizontal directions share LINE_1, while downward uses LINE_0
                                // and upward LINE_2.
                                canvas.drawPixel(currentPoint.getPixelX(), currentPoint.getPixelY(),
                                        resourcePack.getIconByName("FLOW_" + flow.getId() + "_CORNER_2" + (completed ?"_COMPLETED" : "") +  (mouse ? "-MOUSE" : "")));
                            } else {
                                canvas.drawPixel(currentPoint.getPixelX(), currentPoint.getPixelY(),
                                        resourcePack.getIconByName("FLOW_" + flow.getId() + "_CORNER_1" + (completed ?"_COMPLETED" : "") +  (mouse ? "-MOUSE" : "")));
                            }
                        }
                    } else if (previousPoint.getPixelX() > currentPoint.getPixelX()
                            && previousPoint.getPixelY() == currentPoint.getPixelY()) {
                        // Line from right to left
                        if (nextPoint == null) {
                            // Draw line
                            canvas.drawPixel(currentPoint.getPixelX(), currentPoint.getPixelY(),
                                    resourcePack.getIconByName("FLOW_" + flow.getId() + "_LINE_1" + (completed ?"_COMPLETED" : "") +  (mouse ? "-MOUSE" : "")));
                        } else if (nextPoint.getPixelY() == currentPoint.getPixelY()) {
                            canvas.drawPixel(currentPoint.getPixelX(), currentPoint.getPixelY(),
                                    resourcePack.getIconByName("FLOW_" + flow.getId() + "_LINE_1" + (completed ?"_COMPLETED" : "") +  (mouse ? "-MOUSE" : "")));
                        } else {
                            // Corner
                            if (nextPoint.getPixelY() < currentPoint.getPixelY()) {
                                canvas.drawPixel(currentPoint.getPixelX(), currentPoint.getPixelY(),
                                        resourcePack.getIconByName("FLOW_" + flow.getId() + "_CORNER_3" + (completed ?"_COMPLETED" : "") +  (mouse ? "-MOUSE" : "")));
                            } else {
                                canvas.drawPixel(currentPoint.getPixelX(), currentPoint.getPixelY(),
                                        resourcePack.getIconByName("FLOW_" + flow.getId() + "_CORNER_0" + (completed ?"_COMPLETED" : "") +  (mouse ? "-MOUSE" : "")));
                            }
                        }
                    }
                    // previousPoint advances only here; if two consecutive attempt points are not
                    // orthogonal neighbours none of the four branches matches, nothing is drawn
                    // for that cell and it keeps the grid pass's icon.
                    previousPoint = currentPoint;
                }
            } else {
                // Draw the heads/tails (no lines)
                if (cursorX_pixel == flow.getHead().getPixelX() && cursorY_pixel == flow.getHead().getPixelY()) {
                    canvas.drawPixel(flow.getHead().getPixelX(), flow.getHead().getPixelY(),
                            resourcePack.getIconByName("FLOW_" + flow.getId() + "_CIRCLE-MOUSE"));
                } else {
                    canvas.drawPixel(flow.getHead().getPixelX(), flow.getHead().getPixelY(),
                            resourcePack.getIconByName("FLOW_" + flow.getId() + "_CIRCLE"));
                }
                if (cursorX_pixel == flow.getTail().getPixelX() && cursorY_pixel == flow.getTail().getPixelY()) {
                    canvas.drawPixel(flow.getTail().getPixelX(), flow.getTail().getPixelY(),
                            resourcePack.getIconByName("FLOW_" + flow.getId() + "_CIRCLE-MOUSE"));
                } else {
                    canvas.drawPixel(flow.getTail().getPixelX(), flow.getTail().getPixelY(),
                            resourcePack.getIconByName("FLOW_" + flow.getId() + "_CIRCLE"));
                }
            }
        }
    }

    /**
     * The level is created before the listeners are added, since both mouse handlers read level as
     * soon as events arrive.
     */
    @Override
    public void onGameStart(GameStartEvent event) {
        super.onGameStart(event);
        level = createLevel(currentLevel);
        // Start up the keyboard/listener
        addMouseListener(this);
        addKeyListener(this);
    }

    /**
     * Only delegates; level, currentLevel and the cursor fields keep their values.
     */
    @Override
    public void onGameEnd(GameEndEvent event) {
        super.onGameEnd(event);
    }

    @Override
    public void onPlayerLeave(GamePlayerLeaveEvent event) {
        super.onPlayerLeave(event);
    }

    /**
     * Moves the fractional cursor against the reported deltas, clamps it, and acts only when the
     * truncated cell changes: then an active drag gets the new cell appended and, if that
     * completes the attempt, the level may advance.
     */
    @Override
    public void onMouseMove(MouseMoveEvent event) {
        // Right (-) | left (+)
        cursorX -= (event.getDeltaX() / 12d);
        // Dividing by 12 means 12 delta units move the cursor one cell: a deltaY of -30 raises
        // cursorY by 2.5.
        cursorY -= (event.getDeltaY() / 12d);

        // Check limit of cursor
        if (cursorX < 0) {
            // The cursor is kept within 0 to the level's size - 1 on both axes.
            cursorX = 0;
        } else if (cursorX >= level.getSize()) {
            // Clamping to size - 1 leaves the cursor at the start of the last cell: with size 5,
            // cursorX 6.2 becomes 4.0, so even a slight move back drops it to cell 3.
            cursorX = level.getSize() - 1;
        }

        if (cursorY < 0) {
            cursorY = 0;
        } else if (cursorY >= level.getSize()) {
            cursorY = level.getSize() - 1;
        }

        int oldX = cursorX_pixel;
        int oldY = cursorY_pixel;
        // The (int) cast truncates toward zero, which equals floor here because the clamping keeps
        // both values non-negative.
        cursorX_pixel = (int) cursorX;
        cursorY_pixel = (int) cursorY;
        // Movement within a cell does nothing further, so the attempt gets at most one point per
        // cell change; a large delta that crosses several cells appends only the landing cell.
        if (oldX != cursorX_pixel || oldY != cursorY_pixel) {
            // Check if we are dragging
            if (dragging != null) {
                dragging.addAttemptPoint(new Point2D(cursorX_pixel, cursorY_pixel));
                // Whether the new point completes the attempt is decided by Flow; once it does,
                // the drag ends so further movement cannot extend that flow.
                if (dragging.isAttemptCompleted()) {
                    dragging = null;
                    // Check if level finished
                    int expectedLength = 0;
                    int actualLength = 0;
                    for (Flow flow : level.getFlows()) {
                        expectedLength += flow.getLength();
                        actualLength += flow.getAttemptLength();
                    }
                    if (expectedLength == actualLength) {
                        // Advancing rebuilds the level and the screen; the cursor floats keep
                        // their values and are clamped to the new size on the next move.
                        currentLevel++;
                        level = createLevel(currentLevel);
                    }
                }
            }
        }
    }

    /**
     * Starts or cancels a drag. A left click on a head or tail with no drag active starts a new
     * attempt for that flow; a left click elsewhere or during a drag does nothing, and any other
     * button ends the drag.
     */
    @Override
    public void onMouseClick(MouseClickEvent event) {
        // These locals shadow the cell fields with the same truncation of the floats that
        // onMouseMove stores in them.
        int cursorX_pixel = (int) cursorX;
        int cursorY_pixel = (int) cursorY;
        if (event.getMouseKey() == MouseClickEvent.MouseKey.LEFT) {
            // If player hovers over a flow end, record it
            if (level.isHeadOrTail(cursorX_pixel, cursorY_pixel)) {
                if (dragging == null) {
                    // The field cell's value is passed to level.getFlow to find the flow; clearing
                    // the attempt and its completed flag discards any earlier path before the
                    // clicked endpoint becomes its first point, which loop then uses to orient the
                    // start circle.
                    dragging = level.getFlow(level.getField()[cursorX_pixel][cursorY_pixel]);
                    dragging.getAttempt().clear();
                    dragging.setAttemptCompleted(false);
                    dragging.addAttemptPoint(new Point2D(cursorX_pixel, cursorY_pixel));
                }
            }
        } else {
            // Ending a drag keeps the partial attempt, so loop goes on drawing it as an incomplete
            // path.
            dragging = null;
        }
    }

    /**
     * Registered as a key listener in onGameStart, but key input is ignored: both key handlers are
     * empty.
     */
    @Override
    public void onKeyDown(KeyDownEvent event) {

    }

    @Override
    public void onKeyUp(KeyUpEvent event) {

    }
}
