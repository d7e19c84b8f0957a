package com.brimetec.randomcard;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

/**
 * One playing card: a front and a back quad in world space. Angle 0 shows the front to the camera
 * (+z) and 180 the back.
 */
public class Card {
    /**
     * Floats per vertex: position, normal and texture coordinates.
     */
    public static final int VERTEX_SIZE = 3 + 3 + 2;
    /**
     * Four corners for the front and four for the back.
     */
    public static final int VERTICES = 8;

    public enum Suit {
        CLUBS("clubs", 0), DIAMONDS("diamonds", 1), HEARTS("hearts", 2), SPADES("spades", 3);

        public final String name;
        public final int index;

        Suit(String name, int index) {
            this.name = name;
            this.index = index;
        }
    }

    public enum Pip {
        ACE(1), TWO(2), THREE(3), FOUR(4), FIVE(5), SIX(6), SEVEN(7), EIGHT(8), NINE(9), TEN(10),
        JACK(11), QUEEN(12), KING(13);

        public final int value;
        public final int index;

        Pip(int value) {
            this.value = value;
            this.index = value - 1;
        }
    }

    public final Suit suit;
    public final Pip pip;
    public final Vector3 position = new Vector3();
    public float angle;
    public Vector3 intendedPosition = new Vector3();
    public float intendedAngle;
    public boolean dealt;

    // The world-space vertices that CardBatch draws, rebuilt by update()
    final float[] vertices = new float[VERTICES * VERTEX_SIZE];
    private final float[] local = new float[VERTICES * VERTEX_SIZE];
    private final Matrix4 transform = new Matrix4();
    private final Vector3 tmp = new Vector3();

    public Card(Suit suit, Pip pip, Sprite back, Sprite front) {
        this.suit = suit;
        this.pip = pip;
        // The front faces +z with its corners counter-clockwise; the back faces -z, wound the
        // other way.
        setQuad(0, front, 1, front.getU(), front.getV2(), front.getU2(), front.getV());
        setQuad(4, back, -1, back.getU2(), back.getV2(), back.getU(), back.getV());
        update();
    }

    private void setQuad(int first, Sprite sprite, float normalZ, float u1, float v1, float u2, float v2) {
        float hw = sprite.getWidth() / 2f * normalZ;
        float hh = sprite.getHeight() / 2f;
        setVertex(first, -hw, -hh, normalZ, u1, v1);
        setVertex(first + 1, hw, -hh, normalZ, u2, v1);
        setVertex(first + 2, hw, hh, normalZ, u2, v2);
        setVertex(first + 3, -hw, hh, normalZ, u1, v2);
    }

    private void setVertex(int vertex, float x, float y, float normalZ, float u, float v) {
        int i = vertex * VERTEX_SIZE;
        local[i] = x;
        local[i + 1] = y;
        local[i + 5] = normalZ;
        local[i + 6] = u;
        local[i + 7] = v;
    }

    /**
     * Turns position and angle into the drawn vertices. A card half turned over is lifted by half its
     * width, so its edge never passes under the table top at z = 0.
     */
    public void update() {
        float lift = Math.abs(MathUtils.sinDeg(angle)) * GameActivity.CARD_WIDTH / 2f;
        transform.setToTranslation(position.x, position.y, position.z + lift).rotate(Vector3.Y, angle);
        for (int i = 0; i < vertices.length; i += VERTEX_SIZE) {
            tmp.set(local[i], local[i + 1], local[i + 2]).mul(transform);
            vertices[i] = tmp.x;
            vertices[i + 1] = tmp.y;
            vertices[i + 2] = tmp.z;
            tmp.set(local[i + 3], local[i + 4], local[i + 5]).rot(transform);
            vertices[i + 3] = tmp.x;
            vertices[i + 4] = tmp.y;
            vertices[i + 5] = tmp.z;
            vertices[i + 6] = local[i + 6];
            vertices[i + 7] = local[i + 7];
        }
    }
}
