/*
 * Builds the 2D stage on the given viewport with the uiskin.json skin. It holds a settings window,
 * packed to its preferred size and hidden, and a table of buttons pinned top left. Each button
 * runs its Runnable from a ChangeListener: Deal and Return call straight into the game, and
 * Settings shows the window. The window is added after the table, so it is drawn over the buttons.
 */
package com.brimetec.randomcard;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * The 2D overlay: Deal, Return and Settings buttons in the top left corner, and the one settings
 * window.
 */
public class HUD extends Stage {
    Skin skin;
    SettingsWindow settingsWindow;

    public HUD(final GameActivity gameActivity, Viewport viewport) {
        super(viewport);
        skin = new Skin(Gdx.files.internal("uiskin.json"));

        settingsWindow = new SettingsWindow(skin, gameActivity);
        settingsWindow.pack();
        settingsWindow.setVisible(false);

        Table buttons = new Table();
        buttons.setFillParent(true);
        buttons.top().left().pad(20);
        // Defaults apply to every cell added after them, so all three buttons share one width and
        // one gap.
        buttons.defaults().minWidth(300).spaceBottom(20).fillX();
        addButton(buttons, "Deal", new Runnable() {
            public void run() {
                gameActivity.deal();
            }
        });
        addButton(buttons, "Return", new Runnable() {
            public void run() {
                gameActivity.returnCardsToDeck();
            }
        });
        addButton(buttons, "Settings", new Runnable() {
            public void run() {
                settingsWindow.setVisible(true);
                settingsWindow.toFront();
            }
        });
        addActor(buttons);
        addActor(settingsWindow);
    }

    private void addButton(Table buttons, String text, final Runnable action) {
        TextButton button = new TextButton(text, skin);
        button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                action.run();
            }
        });
        // row() ends the row, so the buttons stack vertically.
        buttons.add(button).row();
    }
}
