/*
 * Holds one coloured line on a square board: the fixed solution path as head, tail and ordered
 * middle cells, plus the player's drawn attempt. The constructor lays the path straight along x =
 * i, from y = 0 to y = size-1. Level later reshapes it through the setters and the live middle
 * list. addAttemptPoint grows the attempt one cell at a time, using isValid to keep it a connected
 * chain with no repeats, and sets the completed flag once the attempt joins head and tail.
 */
package org.quabeno.colorflow.game;

import java.util.ArrayList;
import java.util.List;

import org.quabeno.api.game.geometry.Point2D;

public class Flow {
    private int id;
    private Point2D head;
    private Point2D tail;
    private List<Point2D> middle;
    private List<Point2D> attempt;
    private boolean attemptCompleted;

    /**
     * For size 4 and i 2 the path is head (2,0), middle [(2,1),(2,2)] and tail (2,3); with size 1
     * head and tail are the same cell (i,0).
     */
    public Flow(int size, int i) {
        this.middle = new ArrayList<>();
        this.attempt = new ArrayList<>();
        this.setId(i);
        this.head = new Point2D(i, 0);
        this.tail = new Point2D(i, size - 1);
        for (int j = 1; j < size - 1; j ++)
            this.middle.add(new Point2D(i, j));
    }

    public Point2D getHead() {
        return head;
    }

    /**
     * Counts the head and tail along with the middle cells, so a flow with an empty middle has
     * length 2.
     */
    public int getLength() {
        return middle.size() + 2;
    }

    public int getAttemptLength() {
        return attempt.size();
    }

    /**
     * Walks the path and rejects any repeated cell and any step that is not to an orthogonally
     * adjacent cell, so only moves of exactly one in x or one in y pass. The path must hold at
     * least one point, because the first point is read with no check.
     */
    public boolean isValid(List<Point2D> path) {
        List<Point2D> travelled = new ArrayList<>();
        travelled.add(path.get(0));
        for (int i=1; i<path.size(); i++) {
            Point2D middlePoint = path.get(i);
            if (travelled.contains(middlePoint))
                return false;
            if (middlePoint.getPixelX() != travelled.get(travelled.size()-1).getPixelX() && middlePoint.getPixelY() != travelled.get(travelled.size()-1).getPixelY())
                return false;
            if (Math.abs(travelled.get(travelled.size()-1).getPixelX() - middlePoint.getPixelX()) > 1 || Math.abs(travelled.get(travelled.size()-1).getPixelY() - middlePoint.getPixelY()) > 1)
                return false;
            travelled.add(middlePoint);
        }
        return true;
    }

    public void setHead(Point2D head) {
        this.head = head;
    }

    public Point2D getTail() {
        return tail;
    }

    public void setTail(Point2D tail) {
        this.tail = tail;
    }

    /**
     * Returns the live list rather than a copy, and Level edits it in place to move cells between
     * flows.
     */
    public List<Point2D> getMiddle() {
        return middle;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<Point2D> getAttempt() {
        return attempt;
    }

    /**
     * Returns false and leaves the attempt unchanged when it is already complete, when the point
     * is already in it, or when the new step fails isValid. In that last case the point is added
     * first so isValid can check the new last step, and then removed again.
     */
    public boolean addAttemptPoint(Point2D point) {
        if (isAttemptCompleted())
            return false;
        if (attempt.contains(point))
            return false;
        attempt.add(point);
        if (!isValid(attempt)) {
            attempt.remove(attempt.size()-1);
            return false;
        }
        // Completion accepts drawing in either direction. The first point need not be an end, so
        // the flag is set only once both ends of the attempt sit on the flow's two ends.
        if ((attempt.get(0).equals(this.getHead()) && attempt.get(attempt.size()-1).equals(this.getTail())) ||
                (attempt.get(0).equals(this.getTail()) && attempt.get(attempt.size()-1).equals(this.getHead()))) {
            this.setAttemptCompleted(true);
            System.out.println("flow completed");
        }
        return true;
    }

    public boolean isAttemptCompleted() {
        return attemptCompleted;
    }

    public void setAttemptCompleted(boolean attemptCompleted) {
        this.attemptCompleted = attemptCompleted;
    }
}
