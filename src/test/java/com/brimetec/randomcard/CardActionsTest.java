/*
 * Checks CardActions on a bare card. A turn that replaces a move keeps its target and lands on it
 * exactly. A replaced move starts from where the card is. A card turning over keeps every vertex
 * at or above z = 0.
 */
package com.brimetec.randomcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector3;

import org.junit.Test;

/**
 * The animation rules that dealing, hiding and returning rest on.
 */
public class CardActionsTest {
    /**
     * Sprites with a size but no texture, since only the geometry matters here.
     */
    private static Card card() {
        Sprite back = new Sprite();
        back.setSize(GameActivity.CARD_WIDTH, GameActivity.CARD_HEIGHT);
        Sprite front = new Sprite();
        front.setSize(GameActivity.CARD_WIDTH, GameActivity.CARD_HEIGHT);
        return new Card(Card.Suit.HEARTS, Card.Pip.ACE, back, front);
    }

    @Test
    public void turnReplacesAMoveAndKeepsItsTarget() {
        CardActions actions = new CardActions();
        Card card = card();
        card.intendedPosition = new Vector3(-2f, 3.5f, 0.001f);
        // Speed 2 takes 0.5 s, so after 0.25 s progress is 0.5 and the smoothed x is -1, halfway
        // from 0 to -2.
        actions.animate(card, 2);
        actions.update(0.25f);
        Vector3 halfway = card.position.cpy();
        assertTrue(halfway.x < 0 && halfway.x > -2);

        // Turned while on its way: it still ends on the intended place, exactly
        actions.animate(card, 180f, 2);
        actions.update(0.25f);
        assertTrue(card.position.x < halfway.x);
        for (int i = 0; i < 10; i++) {
            actions.update(0.1f);
        }
        assertEquals(card.intendedPosition, card.position);
        assertEquals(180f, card.angle, 0);

        // A move replaced by another starts from where the card is now
        actions.animate(card, 1f, 1f, 0f, 0f, 5);
        actions.update(0.1f);
        actions.animate(card, 0f, 0f, 0f, 0f, 5);
        actions.update(1f);
        assertEquals(new Vector3(0, 0, 0), card.position);
    }

    @Test
    public void aCardTurningOverStaysAboveTheTable() {
        CardActions actions = new CardActions();
        Card card = card();
        card.position.set(0, 0, 0.001f);
        actions.animate(card, 180f, 1);
        for (int step = 0; step < 10; step++) {
            actions.update(0.1f);
            for (int i = 2; i < card.vertices.length; i += Card.VERTEX_SIZE) {
                assertTrue("z " + card.vertices[i] + " at angle " + card.angle, card.vertices[i] >= 0);
            }
        }
        assertEquals(180f, card.angle, 0);
    }
}
