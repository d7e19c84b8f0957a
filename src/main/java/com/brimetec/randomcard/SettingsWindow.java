/*
 * Builds a settings dialog in a scene2d window, seeded from the game's current values when it is
 * created. The two sliders write each change to the game straight away, while the hide-previous
 * checkbox is only kept in a field until the window closes. The X and OK buttons both go through
 * closeWindow, which commits that flag and hides the window.
 */
package com.brimetec.randomcard;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

public class SettingsWindow extends Window {

    private static final String NAME = "Settings";

    GameActivity gameActivity;
    /**
     * Pending checkbox state, copied to the game only in closeWindow.
     */
    boolean flipPrevious;

    TextButton exitButton, saveButton;
    CheckBox flipPreviousCheckbox;

    public SettingsWindow(Skin skin, GameActivity gameActivity) {
        super(NAME, skin);

        this.gameActivity = gameActivity;

        setPosition(0, 0);
        defaults().spaceBottom(10);

        exitButton = new TextButton("X", skin);
        exitButton.addListener(new InputListener() {
            // Without returning true here, the listener would not get the matching touchUp, so the
            // button would never close the window.
            public boolean touchDown(InputEvent e, float x, float y, int pointer, int button) {
                // Needs to return true for touchUp event to occur
                return true;
            }

            public void touchUp(InputEvent e, float x, float y, int pointer, int button) {
                closeWindow();
            }
        });
        getTitleTable().add(exitButton);

        flipPrevious = gameActivity.getFlipPrevious();
        flipPreviousCheckbox = new CheckBox(" Hide Previous Cards", skin);
        flipPreviousCheckbox.setChecked(flipPrevious);
        flipPreviousCheckbox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Only updates the local copy; the game sees it when the window closes.
                flipPrevious = flipPreviousCheckbox.isChecked();
            }
        });

        // NUM CARDS TO SPAWN
        final Label cardsToSpawnTitle = new Label("Cards to Deal", skin);
        final int cardsToSpawn = gameActivity.getCardsToSpawn();
        final Label cardsToSpawnLabel = new Label(String.valueOf(cardsToSpawn), skin);
        // Whole-number steps from 1 to 5, so the int casts below lose nothing.
        final Slider cardsToSpawnSlider = new Slider(1, 5, 1, false, skin);
        cardsToSpawnSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                cardsToSpawnLabel.setText(String.valueOf((int)cardsToSpawnSlider.getValue()));
                // The game setting is written on every drag step, not on OK, so closing with X
                // keeps slider changes too.
                gameActivity.setCardsToSpawn((int)cardsToSpawnSlider.getValue());
            }
        });
        // Set after the listener is attached, so a starting value other than the slider's minimum
        // of 1 fires the listener once and writes the same value back to the game.
        cardsToSpawnSlider.setValue(cardsToSpawn);

        // ANIMATION SPEED
        final Label animationSpeedTitle = new Label("Animation Speed", skin);
        final int animationSpeed = gameActivity.getAnimationSpeed();
        final Label animationSpeedLabel = new Label(String.valueOf(animationSpeed), skin);
        final Slider animationSpeedSlider = new Slider(1, 5, 1, false, skin);
        animationSpeedSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                animationSpeedLabel.setText(String.valueOf((int)animationSpeedSlider.getValue()));
                gameActivity.setAnimationSpeed((int)animationSpeedSlider.getValue());
            }
        });
        // Same as the card slider: a starting speed of 1 fires nothing, and the label already
        // shows it.
        animationSpeedSlider.setValue(animationSpeed);

        saveButton = new TextButton("OK", skin);
        saveButton.addListener(new InputListener() {
            public boolean touchDown(InputEvent e, float x, float y, int pointer, int button) {
                // Needs to return true for touchUp event to occur
                return true;
            }

            public void touchUp(InputEvent e, float x, float y, int pointer, int button) {
                closeWindow();
            }
        });

        row();
        add(flipPreviousCheckbox);

        row();
        add(cardsToSpawnTitle);
        row();
        // For a HUD width of 1000, the slider is at least 650 wide, leaving its value label beside
        // it.
        add(cardsToSpawnSlider).minWidth(gameActivity.hudWidth * 0.65f);
        add(cardsToSpawnLabel);

        row();
        add(animationSpeedTitle);
        row();
        add(animationSpeedSlider).minWidth(gameActivity.hudWidth * 0.65f);
        add(animationSpeedLabel);

        row();
        // The span of 4 lets OK sit centred under the slider-and-label rows.
        add(saveButton).minWidth(200).colspan(4).center();
    }

    /**
     * Called by both X and OK, so there is no cancel path for the checkbox.
     */
    public void closeWindow() {
        gameActivity.setFlipPrevious(flipPrevious);
        this.setVisible(false);
    }

}
