/*
 * Builds one Card for each suit and pip pairing from a texture atlas. The cards are kept in a
 * suit-by-pip grid for direct lookup and in a list of cards still available. Every getCard
 * overload ends in getCard(Card), which moves the card from the available list to the removed
 * list. Random draws therefore pick only cards not yet drawn, until loadDeck rebuilds everything.
 */
package com.brimetec.randomcard;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CardDeck {
    private static final String[] suits = {"clubs", "diamonds", "hearts", "spades"};
    private static final String[] pips = {
            "ace", "two", "three", "four", "five", "six", "seven", "eight", "nine", "ten",
            "jack", "queen", "king"
    };

    /**
     * Indexed as [suit.index][pip.index], so each enum's index must stay within 0 to
     * values().length - 1.
     */
    private Card[][] cards;
    private List<Card> cardsLeft;
    private List<Card> cardsRemoved;
    private TextureAtlas atlas;
    private int backIndex;
    private Random random;

    public CardDeck(TextureAtlas atlas, int backIndex) {
        this.atlas = atlas;
        this.backIndex = backIndex;
        loadDeck();
        random = new Random();
    }

    /**
     * Replaces the grid and both lists, so calling it again drops all drawn state and creates
     * fresh sprites for every card.
     */
    public void loadDeck() {
        cards = new Card[Card.Suit.values().length][];
        cardsRemoved = new ArrayList<>();
        cardsLeft = new ArrayList<>();
        for (Card.Suit suit : Card.Suit.values()) {
            // Set each dimension of the 2D array to the number of pips
            cards[suit.index] = new Card[Card.Pip.values().length];
            for (Card.Pip pip : Card.Pip.values()) {
                // Create front sprite and set its size
                Sprite front = atlas.createSprite(suit.name, pip.value);
                front.setSize(GameActivity.CARD_WIDTH, GameActivity.CARD_HEIGHT);

                // Create Sprite for back and flip over
                Sprite back = atlas.createSprite("back", backIndex);
                back.setSize(GameActivity.CARD_WIDTH, GameActivity.CARD_HEIGHT);
                back.flip(true, false);

                // Create card and put it in deck
                cards[suit.index][pip.index] = new Card(suit, pip, back, front);
                cardsLeft.add(cards[suit.index][pip.index]);
            }
        }
    }

    /**
     * If the card is no longer in cardsLeft, the remove does nothing but the card is still
     * appended to cardsRemoved. The log line names the pip through the pips array, using
     * pip.index.
     */
    public Card getCard(Card card) {
        cardsLeft.remove(card);
        cardsRemoved.add(card);
        Gdx.app.log("Spawn", card.suit.name + " - " + pips[card.pip.index]);
        return card;
    }

    public Card getCard(int suit, int pip) {
        return getCard(cards[suit][pip]);
    }

    public Card getCard(Card.Suit suit, Card.Pip pip) {
        return getCard(suit.index, pip.index);
    }

    public Card getRandomCard() {
        // Callers must check isDeckEmpty() first
        Card card = cardsLeft.get(random.nextInt(cardsLeft.size()));
        return getCard(card);
    }

    public boolean isDeckEmpty() {
        return cardsLeft.size() == 0;
    }
}
