/*
 * Checks Flow's attempt rules in isolation: a step must go to a cell sharing a side with the last
 * one, a cell already on the attempt is refused, and nothing is added once the attempt completes.
 * The tests treat (2,0) and (2,4) as the ends of Flow(5, 2), and (0,0) and (0,2) as those of
 * Flow(3, 0).
 */
package org.quabeno.colorflow.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.quabeno.api.game.geometry.Point2D;

public class FlowTest {

    @Test
    public void addAttemptPointRefusesDiagonalJumpRevisitAndPointsAfterCompletion() {
        Flow flow = new Flow(5, 2);
        assertTrue(flow.addAttemptPoint(new Point2D(2, 0)));
        // (3,1) is diagonal to (2,0) and (2,2) is two cells away, so both are refused.
        assertFalse(flow.addAttemptPoint(new Point2D(3, 1)));
        assertFalse(flow.addAttemptPoint(new Point2D(2, 2)));
        assertTrue(flow.addAttemptPoint(new Point2D(2, 1)));
        assertFalse(flow.addAttemptPoint(new Point2D(2, 0)));
        assertEquals(2, flow.getAttemptLength());
        // A detour through column 3 is accepted; completion does not need the straight path.
        assertTrue(flow.addAttemptPoint(new Point2D(3, 1)));
        assertTrue(flow.addAttemptPoint(new Point2D(3, 2)));
        // (2,1) is refused, being both diagonal to (3,2) and already on the attempt.
        assertFalse(flow.addAttemptPoint(new Point2D(2, 1)));
        assertEquals(4, flow.getAttemptLength());
        assertFalse(flow.isAttemptCompleted());
        assertTrue(flow.addAttemptPoint(new Point2D(2, 2)));
        assertTrue(flow.addAttemptPoint(new Point2D(2, 3)));
        assertTrue(flow.addAttemptPoint(new Point2D(2, 4)));
        assertTrue(flow.isAttemptCompleted());
        // Once the attempt is complete, even a neighbour of the end is refused and the length
        // stays 7.
        assertFalse(flow.addAttemptPoint(new Point2D(1, 4)));
        assertEquals(7, flow.getAttemptLength());
    }

    @Test
    public void attemptCompletesFromEitherEnd() {
        // Started from (0,2), the attempt completes on reaching (0,0); below, the reverse order
        // completes too.
        Flow fromTail = new Flow(3, 0);
        fromTail.addAttemptPoint(new Point2D(0, 2));
        fromTail.addAttemptPoint(new Point2D(0, 1));
        assertFalse(fromTail.isAttemptCompleted());
        fromTail.addAttemptPoint(new Point2D(0, 0));
        assertTrue(fromTail.isAttemptCompleted());

        Flow fromHead = new Flow(3, 0);
        fromHead.addAttemptPoint(new Point2D(0, 0));
        fromHead.addAttemptPoint(new Point2D(0, 1));
        fromHead.addAttemptPoint(new Point2D(0, 2));
        assertTrue(fromHead.isAttemptCompleted());
    }
}
