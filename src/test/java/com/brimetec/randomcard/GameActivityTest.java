/*
 * Starts the game on its own thread with the LWJGL3 backend and drives it from the JUnit thread.
 * Every read of game state and every injected input is wrapped in a FutureTask that DrivenGame
 * runs after a frame, so it sees the game between frames on the GL thread. on() runs one step,
 * waitUntil repeats a check until it holds, and waitSettled waits for all animation and spawning
 * to end. Actors are found by type and text in the HUD and touched at screen coordinates through
 * the active input processor. exit() stops the app and rethrows anything thrown on the game
 * thread.
 */
package com.brimetec.randomcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationLogger;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.ScreenUtils;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the real game on the LWJGL3 backend (under Xvfb) and plays each job through the HUD, as a
 * user would; the preferences live in a temporary folder.
 */
public class GameActivityTest {
    @Rule
    public TemporaryFolder prefsFolder = new TemporaryFolder();

    private DrivenGame game;
    private Thread thread;
    private volatile Throwable failure;
    private final List<String> spawnLog = new ArrayList<>();

    /**
     * The game, with a hook that runs the test's steps on the GL thread after each frame.
     */
    static class DrivenGame extends GameActivity {
        /**
         * Filled by the test thread and drained on the GL thread, so it must be a concurrent
         * queue.
         */
        final ConcurrentLinkedQueue<FutureTask<?>> steps = new ConcurrentLinkedQueue<>();

        @Override
        public void render() {
            super.render();
            for (FutureTask<?> step; (step = steps.poll()) != null; ) {
                step.run();
            }
        }
    }

    private void start() throws Exception {
        game = new DrivenGame();
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(1280, 720);
        // An absolute path in the test's temporary folder, so each test starts from its own
        // preferences and a restart within a test reads the same file.
        config.setPreferencesConfig(prefsFolder.getRoot().getPath(), Files.FileType.Absolute);
        thread = new Thread(() -> {
            try {
                // Runs the main loop and returns only when the application exits. Anything thrown
                // is kept for on() and exit() to report.
                new Lwjgl3Application(game, config);
            } catch (Throwable t) {
                failure = t;
            }
        });
        thread.start();
        // The first step installs a logger that keeps Spawn messages, before any button is
        // pressed.
        on(() -> {
            Gdx.app.setApplicationLogger(new Lwjgl3ApplicationLogger() {
                @Override
                public void log(String tag, String message) {
                    if (tag.equals("Spawn")) {
                        spawnLog.add(message);
                    }
                    super.log(tag, message);
                }
            });
            return null;
        });
    }

    private void exit() throws Exception {
        on(() -> {
            Gdx.app.exit();
            return null;
        });
        // Gives the loop up to 20 s to end; a thread still alive fails the test.
        thread.join(20000);
        assertFalse(thread.isAlive());
        if (failure != null) {
            throw new AssertionError(failure);
        }
    }

    @After
    public void tearDown() throws Exception {
        // Only a game that is still running is stopped, so tests that call exit() themselves are
        // not stopped twice.
        if (thread != null && thread.isAlive()) {
            exit();
        }
    }

    /**
     * Runs a step on the GL thread after a frame and returns its result.
     */
    private <T> T on(Callable<T> step) throws Exception {
        FutureTask<T> task = new FutureTask<>(step);
        game.steps.add(task);
        long deadline = System.currentTimeMillis() + 30000;
        // Polls every 5 ms for up to 30 s, and stops early when the game thread has failed.
        while (!task.isDone() && failure == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
        }
        if (failure != null) {
            throw new AssertionError(failure);
        }
        // With a zero timeout, a step not done by the deadline throws TimeoutException, and a step
        // that threw surfaces as ExecutionException.
        return task.get(0, TimeUnit.MILLISECONDS);
    }

    private void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        // Each check runs as its own step after a frame, so animations advance between checks.
        while (!on(condition)) {
            assertTrue("Timed out", System.currentTimeMillis() < deadline);
        }
    }

    /**
     * Waits until nothing is queued and every card on the table stands still, face up or down.
     */
    private void waitSettled() throws Exception {
        waitUntil(() -> {
            for (Card card : game.cards) {
                // && binds tighter than ||. A card is unsettled when it is dealt but off its
                // intended place, or when any card is between face up and face down.
                if (card.dealt && !card.position.epsilonEquals(card.intendedPosition, 0.0001f)
                        || card.angle != 0 && card.angle != 180) {
                    return false;
                }
            }
            return game.spawningCards.isEmpty();
        });
    }

    private <T extends Actor> List<T> find(Group group, Class<T> type, String text) {
        List<T> found = new ArrayList<>();
        for (Actor actor : group.getChildren()) {
            // With text given, a match is cast to TextButton, so text is used only with TextButton
            // and other types pass null.
            if (type.isInstance(actor) && (text == null || ((TextButton) actor).getText().toString().equals(text))) {
                found.add(type.cast(actor));
            }
            if (actor instanceof Group) {
                found.addAll(find((Group) actor, type, text));
            }
        }
        return found;
    }

    private <T extends Actor> T find(Class<T> type, String text) throws Exception {
        // Searches depth-first from the HUD root and takes the first match; no match throws.
        return on(() -> find(game.hud.getRoot(), type, text).get(0));
    }

    /**
     * Touches an actor at a fraction of its width, through the game's input processor.
     */
    private void touch(Actor actor, float across) throws Exception {
        on(() -> {
            // A point at the given fraction of the width and half the height, taken to stage and
            // then to screen coordinates, where y grows downward.
            Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() * across, actor.getHeight() / 2));
            game.hud.stageToScreenCoordinates(point);
            InputProcessor input = Gdx.input.getInputProcessor();
            input.touchDown((int) point.x, (int) point.y, 0, 0);
            // touchDown then touchUp at the same point completes a click, which fires the button's
            // ChangeListener.
            return input.touchUp((int) point.x, (int) point.y, 0, 0);
        });
    }

    private void press(String text) throws Exception {
        touch(find(TextButton.class, text), 0.5f);
    }

    private void writePreferences(int cardsToSpawn, int animationSpeed, boolean flipPrevious) throws Exception {
        Properties properties = new Properties();
        properties.setProperty("cards_to_spawn", String.valueOf(cardsToSpawn));
        properties.setProperty("animation_speed", String.valueOf(animationSpeed));
        properties.setProperty("flip_previous", String.valueOf(flipPrevious));
        // newFile fails if the file exists, so preferences are written once, before start().
        try (OutputStream out = new FileOutputStream(prefsFolder.newFile("preferences"))) {
            properties.storeToXML(out, null);
        }
    }

    private List<Card> dealt() throws Exception {
        return on(() -> {
            List<Card> dealt = new ArrayList<>();
            for (Card card : game.cards) {
                if (card.dealt) {
                    dealt.add(card);
                }
            }
            return dealt;
        });
    }

    @Test
    public void startShowsTableAndPileAndReadsPreferences() throws Exception {
        writePreferences(2, 5, true);
        start();
        assertEquals(2, (int) on(() -> game.cardsToSpawn));
        assertEquals(5, (int) on(() -> game.animationSpeed));
        assertTrue(on(() -> game.flipPrevious));
        for (String text : List.of("Deal", "Return", "Settings")) {
            assertTrue(find(TextButton.class, text).isVisible());
        }

        assertEquals(1, (int) on(() -> game.cards.size));
        Card pile = on(() -> game.cards.first());
        // The deck starts as one face-down pile card at (2.5, -3.5, 0.001).
        assertTrue(pile.position.epsilonEquals(2.5f, -3.5f, 0.001f, 0.0001f));
        assertEquals(180, pile.angle, 0);

        // The table is red in the middle of the window
        Color centre = on(() -> new Color(ScreenUtils.getFrameBufferPixmap(640, 300, 1, 1).getPixel(0, 0)));
        assertTrue(centre.toString(), centre.r > 0.4f && centre.g < 0.3f && centre.b < 0.3f);
    }

    @Test
    public void dealFliesCardsFaceUpIntoTheGrid() throws Exception {
        start();
        press("Deal");
        waitSettled();
        List<Float> columns = new ArrayList<>();
        for (Card card : dealt()) {
            // With default settings a deal brings three cards face up to the row at y = 3.5, in
            // columns -2, -1 and 0.
            assertEquals(3.5f, card.position.y, 0);
            assertEquals(0, card.angle, 0);
            columns.add(card.position.x);
        }
        columns.sort(null);
        assertEquals(List.of(-2f, -1f, 0f), columns);
        assertEquals(3, spawnLog.size());
        // Each spawned card logs its suit name, a dash and a lowercase word.
        assertTrue(spawnLog.get(2), spawnLog.get(2).matches("(clubs|diamonds|hearts|spades) - [a-z]+"));
    }

    @Test
    public void deckRunsOutWithThePileCardLast() throws Exception {
        writePreferences(5, 5, false);
        start();
        Card pile = on(() -> game.lastCard);
        // Pressed without waiting, so deals overlap. Ten deals of five use 50 cards, and the
        // eleventh brings the 51st card and the pile card.
        for (int i = 0; i < 11; i++) {
            press("Deal");
        }
        // The 11th deal gives the last random card, then the pile card
        List<Card> last = on(() -> new ArrayList<>(game.lastDealtCards));
        assertEquals(2, last.size());
        assertSame(pile, last.get(1));
        press("Deal");
        waitSettled();
        assertEquals(52, dealt().size());
        // Only the 51 random cards log a spawn; the pile card does not.
        assertEquals(51, spawnLog.size());
        // The 52nd card, at index 51, sits in row 10, column 1
        assertTrue(pile.position.toString(), pile.position.epsilonEquals(-1f, 3.5f - 5f, 0.021f, 0.0001f));
        assertEquals(0, pile.angle, 0);
    }

    @Test
    public void hidePreviousTurnsEarlierCardsDownAndUp() throws Exception {
        writePreferences(2, 5, true);
        start();
        press("Deal");
        List<Card> first = on(() -> new ArrayList<>(game.lastDealtCards));
        waitSettled();
        press("Deal");
        waitSettled();
        assertEquals(180, first.get(0).angle + first.get(1).angle, 180);
        for (Card card : on(() -> game.lastDealtCards)) {
            assertEquals(0, card.angle, 0);
        }

        // Unticked in the settings window, the earlier cards turn up when it closes
        press("Settings");
        // The HUD holds one checkbox; this unticks the flip setting, and OK applies it.
        touch(find(CheckBox.class, null), 0.5f);
        press("OK");
        waitSettled();
        assertEquals(0, first.get(0).angle + first.get(1).angle, 0);
    }

    @Test
    public void returnBringsCardsBackAndRebuildsTheDeck() throws Exception {
        start();
        press("Deal");
        waitSettled();
        CardBatch before = on(() -> game.cards);
        press("Return");
        // The return swaps in a new CardBatch, so waiting for the reference to change waits for
        // the return to finish.
        waitUntil(() -> game.cards != before);
        for (Card card : before) {
            assertEquals(180, card.angle, 0);
        }
        assertEquals(1, (int) on(() -> game.cards.size));

        // A deal during the return starts a fresh deck at once
        press("Deal");
        waitSettled();
        CardBatch dealtBatch = on(() -> game.cards);
        press("Return");
        press("Deal");
        // A deal during the return replaces the batch at once, without waiting for the cards to
        // arrive.
        assertNotSame(dealtBatch, on(() -> game.cards));
        waitSettled();
        assertEquals(3, dealt().size());
    }

    @Test
    public void settingsApplyAndAreKeptAcrossARestart() throws Exception {
        start();
        press("Settings");
        List<Slider> sliders = on(() -> find(game.hud.getRoot(), Slider.class, null));
        // Near the right end of the first slider gives 5 cards a deal, and near the left end of
        // the second gives speed 1; both apply at once.
        touch(sliders.get(0), 0.98f);
        touch(sliders.get(1), 0.02f);
        assertEquals(5, (int) on(() -> game.cardsToSpawn));
        assertEquals(1, (int) on(() -> game.animationSpeed));

        // The checkbox waits for the window to close
        touch(find(CheckBox.class, null), 0.5f);
        assertFalse(on(() -> game.flipPrevious));
        SettingsWindow window = on(() -> game.hud.settingsWindow);
        press("X");
        // Closing with X applies the ticked box.
        assertTrue(on(() -> game.flipPrevious));
        assertFalse(on(() -> window.isVisible()));
        press("Settings");
        assertTrue(on(() -> window.isVisible()));

        exit();
        // A new game on the same preferences folder reads back the saved values.
        start();
        assertEquals(5, (int) on(() -> game.cardsToSpawn));
        assertEquals(1, (int) on(() -> game.animationSpeed));
        assertTrue(on(() -> game.flipPrevious));
    }

    @Test
    public void draggingMovesTheViewAndResizeKeepsTheTableInView() throws Exception {
        start();
        Vector3 before = on(() -> game.cam.position.cpy());
        on(() -> {
            InputProcessor input = Gdx.input.getInputProcessor();
            input.touchDown(640, 400, 0, 0);
            // A 100-pixel horizontal drag through the game's input must move the camera.
            return input.touchDragged(740, 400, 0);
        });
        assertNotEquals(before, on(() -> game.cam.position.cpy()));

        // In portrait the whole grid and the pile stay on screen
        on(() -> {
            // The window size change runs on the GL thread; waitUntil then waits for the new width
            // to take effect.
            Gdx.graphics.setWindowedMode(400, 800);
            return null;
        });
        waitUntil(() -> Gdx.graphics.getWidth() == 400);
        // Corners around the grid and the pile, projected into the 400 × 800 window, must land
        // inside it.
        for (Vector3 corner : new Vector3[] {new Vector3(-2.5f, 4.2f, 0), new Vector3(3f, -4.2f, 0)}) {
            Vector3 screen = on(() -> game.cam.project(corner.cpy()));
            assertTrue(screen.toString(), screen.x >= 0 && screen.x <= 400 && screen.y >= 0 && screen.y <= 800);
        }
    }

    @Test
    public void exitFreesTheGame() throws Exception {
        start();
        Texture cardTexture = on(() -> game.atlas.getTextures().first());
        exit();
        // Disposing a libGDX texture sets its handle to 0, so this shows the card texture was
        // disposed on exit.
        assertEquals(0, cardTexture.getTextureObjectHandle());
    }
}
