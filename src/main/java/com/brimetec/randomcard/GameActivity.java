/*
 * Runs a libGDX 3D card-dealing scene. create builds the deck, table, lights, cameras and HUD.
 * Each render frame releases queued cards, checks whether a return-to-deck has finished, advances
 * card animations, then draws a shadow depth pass, the table and cards, and finally the HUD. deal
 * pulls cards through spawn into lastDealtCards and the spawningCards queue, and render hands them
 * one at a time to animateCard. returnCardsToDeck sends every card back to the deck spot, and
 * render calls resetDeck once all have arrived, which swaps in a fresh CardDeck and CardBatch.
 */
package com.brimetec.randomcard;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalShadowLight;
import com.badlogic.gdx.graphics.g3d.utils.DepthShaderProvider;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import java.util.ArrayList;

public class GameActivity implements ApplicationListener {
    /**
     * Card sprites are sized to CARD_WIDTH by CARD_HEIGHT world units, the same units as the 20 by
     * 20 table.
     */
    public static final float CARD_WIDTH = 1f;
    public static final float CARD_HEIGHT = 1.385f;
    public static final int DEFAULT_CARDS_TO_SPAWN = 3;
    public static final int DEFAULT_ANIMATION_SPEED = 3;

    public static final float MINIMUM_VIEWPORT_SIZE = 7f;
    public static final float MINIMUM_VIEWPORT_SIZE_DESKTOP = 10f;
    /**
     * Virtual HUD height. The HUD width is derived from the screen aspect in create.
     */
    public static final float HUD_HEIGHT = 1000f;

    // General fields
    int cardsToSpawn;
    /**
     * flipPrevious, cardsToSpawn and animationSpeed mirror Preferences entries and are loaded at
     * the end of create.
     */
    boolean flipPrevious;
    int animationSpeed;
    Preferences preferences;
    private AdsController adsController;

    // Card-related fields
    private float spawnTimer = -1;
    /**
     * Starts at -1 so the first increment in spawn yields column 0.
     */
    float spawnX = -1;
    float spawnY = 0;
    float spawnZ = 0;
    Card lastCard;
    /**
     * Set by spawn once it has handed out lastCard. After that, deal spawns nothing until
     * resetDeck.
     */
    boolean deckEmpty;
    /**
     * While true, render polls each frame for all cards reaching the deck spot.
     */
    boolean returningCards;
    CardActions actions;
    CardDeck deck;
    /**
     * Cards already drawn and placed but not yet animated. render pops one per spawn interval.
     */
    ArrayList<Card> spawningCards;
    /**
     * Cards from the latest deal. The next deal moves them to previousCards, flipping them first
     * if flipPrevious is set.
     */
    ArrayList<Card> lastDealtCards;
    ArrayList<Card> previousCards;

    // 3d rendering fields
    PerspectiveCamera cam;
    ModelBatch modelBatch;
    CameraController camController;
    Environment environment;

    ModelInstance tableTop;
    Material material;
    CardBatch cards;
    Model tableTopModel;
    TextureAtlas atlas;

    ModelBatch shadowBatch;
    DirectionalShadowLight shadowLight;

    // HUD fields
    HUD hud;
    ExtendViewport hudViewport;
    float hudWidth;
    float hudHeight;
    float screenWidth;
    float screenHeight;

    public GameActivity(AdsController adsController) {
        this.adsController = adsController;
    }

    /**
     * With no AdsController, adsController stays null and create skips the banner call.
     */
    public GameActivity() {}

    /**
     * The order matters: loadDeck needs atlas and material, HUD needs hudViewport, and the final
     * resize needs both cam and hud.
     */
    @Override
    public void create() {
        // Create preferences
        preferences = Gdx.app.getPreferences("preferences");

        // Create model batch for rendering
        modelBatch = new ModelBatch();

        // Load cards and create a material with cards' texture
        atlas = new TextureAtlas("carddeck.atlas");
        // Only the atlas's first texture page is bound, so all card regions must sit on that page.
        // The alpha test discards fragments below 0.2 alpha, cutting out transparent sprite edges
        // while blending is off.
        material = new Material(
                // Set diffuse with entire texture from image
                TextureAttribute.createDiffuse(atlas.getTextures().first()),
                // Blending disabled, fully opaque
                new BlendingAttribute(false, 1f),
                // Set alpha test to .2f
                FloatAttribute.createAlphaTest(.2f)
        );

        loadDeck();

        // Create camera and set its position and direction
        cam = new PerspectiveCamera();
        cam.position.set(0, 0, 10);
        cam.lookAt(0, 0, 0);

        // Create camera controller
        camController = new CameraController(cam);

        ModelBuilder modelBuilder = new ModelBuilder();
        modelBuilder.begin();
        // 20 by 20 node
        modelBuilder.node().id = "top";
        // A 20 by 20 by 1 box centred at z = -0.5 puts its top face at z = 0, so cards at z =
        // 0.001 rest just above it.
        modelBuilder.part("top", GL20.GL_TRIANGLES, Usage.Position|Usage.Normal, new Material(ColorAttribute.createDiffuse(new Color(Color.FIREBRICK)))).box(0, 0, -.5f, 20, 20, 1);
        tableTopModel = modelBuilder.end();
        tableTop = new ModelInstance(tableTopModel);

        // Create shadow batch and directional shadow light
        shadowBatch = new ModelBatch(new DepthShaderProvider());
        // 1024 by 1024 depth map covering a 10 by 10 area with near 1 and far 20. Light colour 0.8
        // grey, pointing along (-0.4, -0.4, -0.4).
        shadowLight = new DirectionalShadowLight(1024, 1024, 10f, 10f, 1f, 20f);
        shadowLight.set(.8f, .8f, .8f, -.4f, -.4f, -.4f);

        // Create an environment object and enable shadow light
        environment = new Environment();
        environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.4f, 0.4f, 0.4f, 1f));
        environment.add(shadowLight);
        environment.shadowMap = shadowLight;

        actions = new CardActions();

        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();

        hudHeight = HUD_HEIGHT;
        // Keeps the HUD aspect equal to the screen's. For example, 1920 by 1080 gives 1000 × 1920
        // / 1080 ≈ 1777.8.
        hudWidth = (hudHeight * screenWidth / screenHeight);
        OrthographicCamera hudCam = new OrthographicCamera(hudWidth, hudHeight);
        hudViewport = new ExtendViewport(hudWidth, hudHeight, hudCam);

        hud = new HUD(this, hudViewport);

        InputMultiplexer im = new InputMultiplexer();
        // The HUD is added before the camera controller, so the multiplexer offers it input first.
        im.addProcessor(hud);
        im.addProcessor(camController);
        Gdx.input.setInputProcessor(im);

        if (adsController != null) {
            adsController.showBannerAd();
        }

        cardsToSpawn = getCardsToSpawn();
        flipPrevious = getFlipPrevious();
        animationSpeed = getAnimationSpeed();
    }

    /**
     * The preference is only persisted when pause flushes it. Only previous cards already dealt
     * are animated to face down (180) or face up (0). Cards still queued are left alone.
     */
    public void setFlipPrevious(boolean flipPrevious) {
        this.preferences.putBoolean("flip_previous", flipPrevious);
        this.flipPrevious = flipPrevious;
        for (Card card : previousCards) {
            if (flipPrevious) {
                if (card.dealt) {
                    actions.animate(card, 180f, animationSpeed);
                }
            } else {
                if (card.dealt) {
                    actions.animate(card, 0f, animationSpeed);
                }
            }
        }
    }

    public boolean getFlipPrevious() {
        return preferences.getBoolean("flip_previous", false);
    }

    /**
     * Stored only in memory Preferences until pause calls flush.
     */
    public void setCardsToSpawn(int cardsToSpawn) {
        this.cardsToSpawn = cardsToSpawn;
        this.preferences.putInteger("cards_to_spawn", cardsToSpawn);
    }

    public int getCardsToSpawn() {
        return preferences.getInteger("cards_to_spawn", DEFAULT_CARDS_TO_SPAWN);
    }

    public void setAnimationSpeed(int animationSpeed) {
        this.animationSpeed = animationSpeed;
        this.preferences.putInteger("animation_speed", animationSpeed);
    }

    public int getAnimationSpeed() {
        return preferences.getInteger("animation_speed", DEFAULT_ANIMATION_SPEED);
    }


    /**
     * Every card in the batch animates to the deck spot (2.5, -3.5, 0.001), face down. Pending
     * spawns are dropped so no new card heads out during the return.
     */
    public void returnCardsToDeck() {
        for (Card card : cards) {
            actions.animate(card, 2.5f, -3.5f, 0.001f, 180f, animationSpeed);
        }

        for (int i = spawningCards.size() - 1; i >= 0; i--) {
            spawningCards.remove(i);
        }

        returningCards = true;
    }

    /**
     * Resets the spawn cursor to (-1, 0, 0), so the next deal starts again at the top-left slot.
     */
    public void resetDeck() {
        returningCards = false;
        removeDeck();
        loadDeck();
        spawnX = -1;
        spawnY = 0;
        spawnZ = 0;
    }

    /**
     * Nulls the lists that render and deal read, so loadDeck must follow before the next frame.
     */
    public void removeDeck() {
        lastDealtCards = null;
        previousCards = null;
        spawningCards = null;
        cards.dispose();
        cards = null;
        deck = null;
    }

    /**
     * One random card is placed face down at the deck spot to show the deck, and is kept as
     * lastCard. spawn hands it out only after every other card has been drawn.
     */
    public void loadDeck() {
        cards = new CardBatch(material);
        deck = new CardDeck(atlas, 1);
        deckEmpty = false;
        Card card = deck.getRandomCard();
        card.position.set(2.5f, -3.5f, 0.001f);
        card.angle = 180;
        card.update();
        cards.add(card);
        lastCard = card;
        lastDealtCards = new ArrayList<Card>();
        previousCards = new ArrayList<Card>();
        spawningCards = new ArrayList<Card>();
    }

    /**
     * min is half the visible height in world units: 3.5 on Android and iOS, 5 elsewhere. In
     * portrait it grows so the narrower width still spans that minimum. For example, 1080 by 1920
     * gives 3.5 × 1920 / 1080 ≈ 6.22. The camera distance is min / tan(fov / 2). At a 67° field of
     * view, 3.5 / tan(33.5°) ≈ 5.29.
     */
    @Override
    public void resize(int width, int height) {
        // Half of the minimum visible height
        float min;
        if (Gdx.app.getType() == Application.ApplicationType.Android || Gdx.app.getType() == Application.ApplicationType.iOS) {
            min = MINIMUM_VIEWPORT_SIZE / 2f;
        } else {
            min = MINIMUM_VIEWPORT_SIZE_DESKTOP / 2f;
        }
        if (height > width) {
            min *= height / (float) width;
        }

        float fov = cam.fieldOfView;
        float halfFovRadians = MathUtils.degreesToRadians * fov * 0.5f;
        float distance = min / (float) Math.tan(halfFovRadians);
        cam.viewportWidth = width;
        cam.viewportHeight = height;
        cam.position.set(0, 0, distance);
        cam.lookAt(0, 0, 0);
        cam.update();
        // true recentres the HUD camera on the new viewport.
        hud.getViewport().update(width, height, true);
    }

    @Override
    public void render() {
        // Get delta time and restrict it to 0.0333...
        float delta = Math.min((1f/30f), Gdx.graphics.getDeltaTime());
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        // Update camera with controller
        camController.update();

        float minTimeBetweenCardSpawns = 0.25f;
        // At most one card leaves the queue per frame. The timer keeps counting down while the
        // queue is empty, so an idle pause never delays the next release.
        if ((spawnTimer -= delta) < 0 && spawningCards.size() > 0) {
            // Update spawn timer to limit frequency of spawns
            spawnTimer = minTimeBetweenCardSpawns / (float)Math.sqrt(animationSpeed);
            animateCard(spawningCards.remove(0));
        }

        // Update returning cards
        if (returningCards) {
            boolean allCardsReturned = true;
            // Only x and y are compared, within 0.01, so stacking depth in z does not block
            // completion.
            Vector3 position = new Vector3(2.5f, -3.5f, 0.001f);
            for (Card card : cards) {
                if (!(Math.abs(card.position.x - position.x) < 0.01 && Math.abs(card.position.y - position.y) < 0.01)) {
                    allCardsReturned = false;
                    break;
                }
            }

            // This check runs before actions.update, so the reset happens on the frame after the
            // last card arrives.
            if (allCardsReturned) {
                resetDeck();
            }
        }

        // Update card animations
        actions.update(delta);

        // Set up shadow batch to render shadows mapped
        shadowLight.begin(Vector3.Zero, Vector3.Zero);
        // The depth pass must come before the main pass, because the environment's shadowMap
        // samples what it writes. Only cards cast shadows; the table just receives them.
        shadowBatch.begin(shadowLight.getCamera());

        // Render all cards using shadow batch
        shadowBatch.render(cards);

        // End shadow light and batch
        shadowBatch.end();
        shadowLight.end();

        // Begin model batch and use our camera
        modelBatch.begin(cam);

        // Render the top of the table
        modelBatch.render(tableTop, environment);

        // Render cards
        modelBatch.render(cards, environment);

        // End model batch for this render call
        modelBatch.end();

        // Render HUD
        hud.draw();
    }

    /**
     * Dealing during a return cancels it and starts from a fresh deck.
     */
    public void deal() {
        if (returningCards) {
            resetDeck();
        }

        // If deck is not empty, continue dealing
        if (!deckEmpty) {
            // Switch last dealt cards to previous
            if (flipPrevious) {
                flipLastDealtCards();
            } else {
                switchLastDealtToPrevious();
            }

            // Reset spawning timer so first spawn happens immediately
            spawnTimer = 0;

            // Iterate up to the number of cards to spawn
            for (int i = 0; i < cardsToSpawn; i++) {
                // Stops spawning once spawn has given out lastCard. For example, with 1 card left
                // in the deck and cardsToSpawn = 3, the loop deals that card, then lastCard, and
                // the third pass does nothing.
                if (!deckEmpty) {
                    // Spawn a new card for each iteration
                    Card card = spawn();

                    lastDealtCards.add(card);
                    spawningCards.add(card);
                }
            }
        }
    }


    /**
     * The card starts face down at the deck spot before its animation begins. dealt gates the
     * flips in setFlipPrevious and flipLastDealtCards.
     */
    public void animateCard(Card card) {
        card.position.set(2.5f, -3.5f, 0.001f);

        card.angle = 180;
        actions.animate(card, animationSpeed);
        cards.add(card);
        card.dealt = true;
    }

    // Spawns cards from top to bottom
    public Card spawn() {
        Card card;
        // Deal with empty decks and returned last card
        if (!deck.isDeckEmpty()) {
            card = deck.getRandomCard();
        } else {
            // With the deck list empty, lastCard is the final card, and deckEmpty blocks any
            // further spawns.
            card = lastCard;
            deckEmpty = true;
        }

        // Increment spawn position
        spawnX++;
        // Five columns, 0 to 4. The sixth card wraps to column 0, half a unit lower and 0.002
        // higher in z, so each new row lies over the one before it.
        if (spawnX > 4) {
            spawnX = 0;
            spawnY += .5f;
            spawnZ += 0.002f;
        }

        // x runs from -2 to 2. For example, the first card lands at (-2, 3.5, 0.001) and the sixth
        // at (-2, 3.0, 0.003).
        card.intendedPosition = new Vector3(-2 + spawnX, 3.5f - spawnY, 0.001f + spawnZ);
        card.intendedAngle = 0;
        return card;
    }

    /**
     * Walks backwards so remove(card) never shifts a slot still to be visited. Cards not yet dealt
     * only get the face-down target angle, with no immediate animation.
     */
    public void flipLastDealtCards() {
        for (int i = lastDealtCards.size() - 1; i >= 0; i--) {
            Card card = lastDealtCards.get(i);
            card.intendedAngle = 180;
            if (card.dealt) {
                actions.animate(card, 180f, animationSpeed);
            }
            previousCards.add(card);
            lastDealtCards.remove(card);
        }
    }

    /**
     * Same backward walk as flipLastDealtCards, moving cards without touching their angles.
     */
    public void switchLastDealtToPrevious() {
        for (int i = lastDealtCards.size() - 1; i >= 0; i--) {
            Card card = lastDealtCards.get(i);
            previousCards.add(card);
            lastDealtCards.remove(card);
        }
    }


    /**
     * Writes the settings stored by the setters to disk.
     */
    @Override
    public void pause() {
        this.preferences.flush();
    }

    @Override
    public void resume() {
    }

    /**
     * Frees the GPU-backed resources created in create and loadDeck.
     */
    @Override
    public void dispose() {
        modelBatch.dispose();
        atlas.dispose();
        cards.dispose();
        tableTopModel.dispose();

        shadowBatch.dispose();
        shadowLight.dispose();
    }
}
