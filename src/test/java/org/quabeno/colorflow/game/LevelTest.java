/*
 * Builds 30 boards for each size from 5 to 7, passing size - 4 as the second argument. For every
 * flow it checks at least two cells, a path that Flow.isValid accepts and the flow's id written in
 * Level's field at each of its cells. It then checks that the flows together cover every cell
 * exactly once.
 */
package org.quabeno.colorflow.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.quabeno.api.game.geometry.Point2D;

public class LevelTest {

    @Test
    public void scrambledBoardsCoverEveryCellOnceWithValidPaths() {
        // Boards are random, so several of each size are checked
        for (int size = 5; size <= 7; size++) {
            for (int n = 0; n < 30; n++) {
                Level level = new Level(size, size - 4);
                int[][] covered = new int[size][size];
                for (Flow flow : level.getFlows()) {
                    List<Point2D> path = new ArrayList<>();
                    path.add(flow.getHead());
                    path.addAll(flow.getMiddle());
                    path.add(flow.getTail());
                    assertTrue(flow.getLength() >= 2);
                    assertTrue(flow.isValid(path));
                    for (Point2D point : path) {
                        covered[point.getPixelX()][point.getPixelY()]++;
                        assertEquals(flow.getId(), level.getField()[point.getPixelX()][point.getPixelY()]);
                    }
                }
                // A count of exactly 1 per cell means no two flows overlap and no cell is left
                // empty.
                for (int x = 0; x < size; x++) {
                    for (int y = 0; y < size; y++) {
                        assertEquals(1, covered[x][y]);
                    }
                }
            }
        }
    }
}
