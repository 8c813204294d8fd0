/*
 * Builds a random puzzle board of size by size cells shared among size flows, and answers
 * questions about which cells the flows own. The constructor starts with one straight flow per
 * column. It then repeatedly moves a flow's end cell onto an adjacent end of another flow, which
 * shrinks one flow and grows the other while every cell stays owned. getNeighbours finds those
 * candidate ends through the ownership grid from getField. That grid is rebuilt on each call
 * during generation and cached once the constructor stores it in field. Flows are looked up by id
 * as a list index, so each id must match its position.
 */
package org.quabeno.colorflow.game;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.quabeno.api.game.geometry.Point2D;

public class Level {
    private int size;
    private List<Flow> flows;
    /**
     * Ownership grid indexed [x][y] that holds flow ids. It stays null during generation so that
     * getField recomputes it after each move, and once it is set nothing refreshes it.
     */
    int[][] field = null;

    /**
     * complexity scales the number of scramble steps to size*size*complexity; for example size 5
     * and complexity 2 give 5*5*2 = 50 steps.
     */
    public Level(int size, int complexity) {
        this.flows = new ArrayList<>();
        this.setSize(size);
        // Flow i is created with id i at index i, which getFlow relies on when it turns a grid
        // value back into a flow.
        for (int i=0;i<size;i++)
            this.addFlow(new Flow(size, i));
        Random randomFlow = new Random();
        Random randomNeighbour = new Random();
        // Scramble the board by moving flow ends onto the ends of neighbouring flows
        for (int i=0; i<size*size*complexity;i++) {
            int idx = randomFlow.nextInt(size);
            Flow flow = this.flows.get(idx);
            // A flow needs at least one middle cell to promote to a new head, so a flow of length
            // 2 is never shortened further.
            if (flow.getLength() < 3)
                continue;
            Map<Point2D, Flow> neighbours = this.getNeighbours(flow.getHead(), flow.getId());
            if (neighbours.isEmpty())
                continue;
            int randomNeighbourIdx = (neighbours.size() == 1) ? 0 : randomNeighbour.nextInt(neighbours.size());
            // Picks one key by its position in the map's iteration order. The map holds at most
            // four entries, one per side.
            Point2D neighbourPoint = (Point2D) neighbours.keySet().toArray()[randomNeighbourIdx];
            Flow neighbour = neighbours.get(neighbourPoint);

            // Example for size 3: flow 1 is head (1,0), middle [(1,1)], tail (1,2). If the chosen
            // point is flow 0's head (0,0), flow 1's head becomes (1,1) with an empty middle, and
            // flow 0's head becomes (1,0) with (0,0) pushed to the front of its middle. The
            // lengths go from 3 and 3 to 2 and 4.
            Point2D currentHead = flow.getHead();
            flow.setHead(flow.getMiddle().get(0));
            flow.getMiddle().remove(0);
            // The cell given up becomes the neighbour's new end, and the neighbour's old end joins
            // its middle on the matching side, which keeps the middle ordered from head to tail.
            if (neighbour.getHead().equals(neighbourPoint)) {
                Point2D currentPoint = neighbour.getHead();
                neighbour.setHead(currentHead);
                neighbour.getMiddle().add(0, currentPoint);
            } else if (neighbour.getTail().equals(neighbourPoint)) {
                Point2D currentPoint = neighbour.getTail();
                neighbour.setTail(currentHead);
                neighbour.getMiddle().add(currentPoint);
            } else {
                int neighbourIdx = neighbour.getMiddle().indexOf(neighbourPoint);
                Point2D currentPoint = neighbour.getMiddle().get(neighbourIdx);
                neighbour.getMiddle().set(neighbourIdx, currentHead);
                neighbour.getMiddle().add(neighbourIdx + 1, currentPoint);
            }
            // The head move shortened this flow, so its length is checked again before the tail is
            // moved the same way.
            if (flow.getLength() < 3)
                continue;
            // The grid is rebuilt here from the flows as they stand after the head move, because
            // field is still null.
            neighbours = this.getNeighbours(flow.getTail(), flow.getId());
            if (neighbours.isEmpty())
                continue;
            randomNeighbourIdx = (neighbours.size() == 1) ? 0 : randomNeighbour.nextInt(neighbours.size());
            neighbourPoint = (Point2D) neighbours.keySet().toArray()[randomNeighbourIdx];
            neighbour = neighbours.get(neighbourPoint);

            Point2D currentTail = flow.getTail();
            // The last middle cell, which lies next to the old tail, becomes the new tail.
            flow.setTail(flow.getMiddle().get(flow.getMiddle().size() - 1));
            flow.getMiddle().remove(flow.getMiddle().size() - 1);
            if (neighbour.getHead().equals(neighbourPoint)) {
                Point2D currentPoint = neighbour.getHead();
                neighbour.setHead(currentTail);
                neighbour.getMiddle().add(0, currentPoint);
            } else if (neighbour.getTail().equals(neighbourPoint)) {
                Point2D currentPoint = neighbour.getTail();
                neighbour.setTail(currentTail);
                neighbour.getMiddle().add(currentPoint);
            } else {
                int neighbourIdx = neighbour.getMiddle().indexOf(neighbourPoint);
                Point2D currentPoint = neighbour.getMiddle().get(neighbourIdx);
                neighbour.getMiddle().set(neighbourIdx, currentTail);
                neighbour.getMiddle().add(neighbourIdx + 1, currentPoint);
            }
        }
        // Caches the final grid, so later calls to getField and getNeighbours use this array even
        // if the flows change afterwards.
        this.field = this.getField();
    }

    /**
     * Returns the orthogonally adjacent cells owned by a flow other than flowId, each mapped to
     * that flow, and keeps a cell only if it is that flow's head or tail. The corner, edge and
     * interior branches each test only the sides inside the board, so no index leaves the range 0
     * to size-1.
     */
    private Map<Point2D, Flow> getNeighbours(Point2D point, int flowId) {
        Map<Point2D, Flow> neighbours = new HashMap<>();
        int[][] field = this.getField();
        if (point.getPixelX() == 0 && point.getPixelY() == 0) {
            if (field[point.getPixelX()+1][point.getPixelY()] != flowId)
                neighbours.put(new Point2D(point.getPixelX()+1, point.getPixelY()), this.getFlow(field[point.getPixelX()+1][point.getPixelY()]));
            if (field[point.getPixelX()][point.getPixelY()+1] != flowId)
                neighbours.put(new Point2D(point.getPixelX(), point.getPixelY()+1), this.getFlow(field[point.getPixelX()][point.getPixelY()+1]));
        }
        else if (point.getPixelX() == this.getSize()-1 && point.getPixelY() == 0) {
            if (field[point.getPixelX()-1][point.getPixelY()] != flowId)
                neighbours.put(new Point2D(point.getPixelX()-1, point.getPixelY()), this.getFlow(field[point.getPixelX()-1][point.getPixelY()]));
            if (field[point.getPixelX()][point.getPixelY()+1] != flowId)
                neighbours.put(new Point2D(point.getPixelX(), point.getPixelY()+1), this.getFlow(field[point.getPixelX()][point.getPixelY()+1]));
        }
        else if (point.getPixelX() == this.getSize()-1 && point.getPixelY() == this.getSize()-1) {
            if (field[point.getPixelX()-1][point.getPixelY()] != flowId)
                neighbours.put(new Point2D(point.getPixelX()-1, point.getPixelY()), this.getFlow(field[point.getPixelX()-1][point.getPixelY()]));
            if (field[point.getPixelX()][point.getPixelY()-1] != flowId)
                neighbours.put(new Point2D(point.getPixelX(), point.getPixelY()-1), this.getFlow(field[point.getPixelX()][point.getPixelY()-1]));
        }
        else if (point.getPixelX() == 0 && point.getPixelY() == this.getSize()-1) {
            if (field[point.getPixelX()+1][point.getPixelY()] != flowId)
                neighbours.put(new Point2D(point.getPixelX()+1, point.getPixelY()), this.getFlow(field[point.getPixelX()+1][point.getPixelY()]));
            if (field[point.getPixelX()][point.getPixelY()-1] != flowId)
                neighbours.put(new Point2D(point.getPixelX(), point.getPixelY()-1), this.getFlow(field[point.getPixelX()][point.getPixelY()-1]));
        }
        else if (point.getPixelX() == 0) {
            if (field[point.getPixelX()+1][point.getPixelY()] != flowId)
                neighbours.put(new Point2D(point.getPixelX()+1, point.getPixelY()), this.getFlow(field[point.getPixelX()+1][point.getPixelY()]));
            if (field[point.getPixelX()][point.getPixelY()-1] != flowId)
                neighbours.put(new Point2D(point.getPixelX(), point.getPixelY()-1), this.getFlow(field[point.getPixelX()][point.getPixelY()-1]));
            if (field[point.getPixelX()][point.getPixelY()+1] != flowId)
                neighbours.put(new Point2D(point.getPixelX(), point.getPixelY()+1), this.getFlow(field[point.getPixelX()][point.getPixelY()+1]));
        }
        else if (point.getPixelX() == this.getSize()-1) {
            if (field[point.getPixelX()-1][point.getPixelY()] != flowId)
                neighbours.put(new Point2D(point.getPixelX()-1, point.getPixelY()), this.getFlow(field[point.getPixelX()-1][point.getPixelY()]));
            if (field[point.getPixelX()][point.getPixelY()-1] != flowId)
                neighbours.put(new Point2D(point.getPixelX(), point.getPixelY()-1), this.getFlow(field[point.getPixelX()][point.getPixelY()-1]));
            if (field[point.getPixelX()][point.getPixelY()+1] != flowId)
                neighbours.put(new Point2D(point.getPixelX(), point.getPixelY()+1), this.getFlow(field[point.getPixelX()][point.getPixelY()+1]));
        }
        else if (point.getPixelY() == 0) {
            if (field[point.getPixelX()+1][point.getPixelY()] != flowId)
                neighbours.put(new Point2D(point.getPixelX()+1, point.getPixelY()), this.getFlow(field[point.getPixelX()+1][point.getPixelY()]));
            if (field[point.getPixelX()-1][point.getPixelY()] != flowId)
                neighbours.put(new Point2D(point.getPixelX()-1, point.getPixelY()), this.getFlow(field[point.getPixelX()-1][point.getPixelY()]));
            if (field[point.getPixelX()][point.getPixelY()+1] != flowId)
                neighbours.put(new Point2D(point.getPixelX(), point.getPixelY()+1), this.getFlow(field[point.getPixelX()][point.getPixelY()+1]));
        }
        else if (point.getPixelY() == this.getSize()-1) {
            if (field[point.getPixelX()+1][point.getPixelY()] != flowId)
                neighbours.put(new Point2D(point.getPixelX()+1, point.getPixelY()), this.getFlow(field[point.getPixelX()+1][point.getPixelY()]));
            if (field[point.getPixelX()-1][point.getPixelY()] != flowId)
                neighbours.put(new Point2D(point.getPixelX()-1, point.getPixelY()), this.getFlow(field[point.getPixelX()-1][point.getPixelY()]));
            if (field[point.getPixelX()][point.getPixelY()-1] != flowId)
                neighbours.put(new Point2D(point.getPixelX(), point.getPixelY()-1), this.getFlow(field[point.getPixelX()][point.getPixelY()-1]));
        }
        else {
            if (field[point.getPixelX()+1][point.getPixelY()] != flowId)
                neighbours.put(new Point2D(point.getPixelX()+1, point.getPixelY()), this.getFlow(field[point.getPixelX()+1][point.getPixelY()]));
            if (field[point.getPixelX()-1][point.getPixelY()] != flowId)
                neighbours.put(new Point2D(point.getPixelX()-1, point.getPixelY()), this.getFlow(field[point.getPixelX()-1][point.getPixelY()]));
            if (field[point.getPixelX()][point.getPixelY()-1] != flowId)
                neighbours.put(new Point2D(point.getPixelX(), point.getPixelY()-1), this.getFlow(field[point.getPixelX()][point.getPixelY()-1]));
            if (field[point.getPixelX()][point.getPixelY()+1] != flowId)
                neighbours.put(new Point2D(point.getPixelX(), point.getPixelY()+1), this.getFlow(field[point.getPixelX()][point.getPixelY()+1]));
        }
        // Only the ends of neighbouring flows are candidates
        for (Map.Entry<Point2D, Flow> neighbour : new HashMap<>(neighbours).entrySet()) {
            if (!neighbour.getValue().getHead().equals(neighbour.getKey()) && !neighbour.getValue().getTail().equals(neighbour.getKey()))
                neighbours.remove(neighbour.getKey());
        }
        return neighbours;
    }

    /**
     * Each flow writes its head, tail and middle cells in list order. A cell that no flow covers
     * keeps the default 0, which is also flow 0's id.
     */
    public int[][] getField() {
        if (this.field != null)
            return this.field;
        int[][] field = new int[this.size][this.size];
        for (Flow flow : this.flows) {
            field[flow.getHead().getPixelX()][flow.getHead().getPixelY()] = flow.getId();
            field[flow.getTail().getPixelX()][flow.getTail().getPixelY()] = flow.getId();
            for (Point2D middle : flow.getMiddle())
                field[middle.getPixelX()][middle.getPixelY()] = flow.getId();
        }
        return field;
    }

    /**
     * idx is used as a list index, so it matches a flow id only while the flows stay in creation
     * order.
     */
    public Flow getFlow(int idx) {
        return this.getFlows().get(idx);
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Scans every flow and returns true at the first head or tail found at (x,y). It returns false
     * if none matches, including when the list is empty.
     */
    public boolean isHeadOrTail(int x, int y) {
        for (Flow flow : this.flows) {
            if (flow.getHead().getPixelY() == y && flow.getHead().getPixelX() == x)
                return true;
            if (flow.getTail().getPixelY() == y && flow.getTail().getPixelX() == x)
                return true;
        }
        return false;
    }

    /**
     * Returns this so that calls can be chained.
     */
    public Level addFlow(Flow flow) {
        this.flows.add(flow);
        return this;
    }

    public List<Flow> getFlows() {
        return flows;
    }

    /**
     * Replaces the list without touching the cached field, so a grid that is already stored still
     * describes the old flows.
     */
    public void setFlows(List<Flow> flows) {
        this.flows = flows;
    }
}
