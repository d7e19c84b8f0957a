package com.brimetec.randomcard;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Moves and turns cards over time, one running animation a card. Speed is the Animation Speed
 * setting, 1..5: an animation takes 1 / speed seconds.
 */
public class CardActions {
    private final ObjectMap<Card, CardAction> running = new ObjectMap<>();

    /**
     * Takes a card from where it is now to a place and angle; it replaces the card's running one.
     */
    public void animate(Card card, float x, float y, float z, float angle, float speed) {
        CardAction action = new CardAction();
        action.fromPosition.set(card.position);
        action.fromAngle = card.angle;
        action.toPosition.set(x, y, z);
        action.toAngle = angle;
        action.speed = speed;
        running.put(card, action);
    }

    public void animate(Card card, float speed) {
        Vector3 to = card.intendedPosition;
        animate(card, to.x, to.y, to.z, card.intendedAngle, speed);
    }

    /**
     * Turns a card to an angle; a card still on its way keeps going where it was going.
     */
    public void animate(Card card, float angle, float speed) {
        CardAction action = running.get(card);
        Vector3 to = action == null ? card.position : action.toPosition;
        animate(card, to.x, to.y, to.z, angle, speed);
    }

    public void update(float delta) {
        for (ObjectMap.Entries<Card, CardAction> entries = running.entries(); entries.hasNext(); ) {
            ObjectMap.Entry<Card, CardAction> entry = entries.next();
            Card card = entry.key;
            CardAction action = entry.value;
            action.progress = Math.min(1f, action.progress + delta * action.speed);
            if (action.progress == 1f) {
                // The card ends exactly on its target
                card.position.set(action.toPosition);
                card.angle = action.toAngle;
                entries.remove();
            } else {
                float alpha = Interpolation.smooth.apply(action.progress);
                card.position.set(action.fromPosition).lerp(action.toPosition, alpha);
                card.angle = action.fromAngle + (action.toAngle - action.fromAngle) * alpha;
            }
            card.update();
        }
    }

    private static class CardAction {
        final Vector3 fromPosition = new Vector3();
        final Vector3 toPosition = new Vector3();
        float fromAngle;
        float toAngle;
        float speed;
        float progress;
    }
}
