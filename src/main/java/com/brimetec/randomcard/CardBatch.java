/*
 * Packs every card on the table into one mesh each frame and hands it over as a single renderable
 * with the given material. The index buffer is built once: each card brings two quads of four
 * vertices, and each quad is drawn as two triangles. getRenderables copies each card's world-space
 * vertices back to back in set order. A card's update() must rebuild its vertices before drawing,
 * and the set may hold at most MAX_CARDS cards.
 */
package com.brimetec.randomcard;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.RenderableProvider;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Pool;

/**
 * The cards on the table as one mesh with the card material; a set, so a card added twice stays
 * one card.
 */
public class CardBatch extends ObjectSet<Card> implements RenderableProvider, Disposable {
    private static final int MAX_CARDS = 52;

    private final Material material;
    private final Mesh mesh;
    private final float[] vertices = new float[MAX_CARDS * Card.VERTICES * Card.VERTEX_SIZE];

    public CardBatch(Material material) {
        this.material = material;
        mesh = new Mesh(false, MAX_CARDS * Card.VERTICES, MAX_CARDS * 12, VertexAttribute.Position(),
                VertexAttribute.Normal(), VertexAttribute.TexCoords(0));
        // Two triangles for each of the 2 * MAX_CARDS quads
        short[] indices = new short[MAX_CARDS * 12];
        // quad steps by four vertices for every six indices, so the second quad becomes 4, 5, 6,
        // 6, 7, 4.
        for (int quad = 0, i = 0; i < indices.length; quad += 4) {
            indices[i++] = (short) quad;
            indices[i++] = (short) (quad + 1);
            indices[i++] = (short) (quad + 2);
            indices[i++] = (short) (quad + 2);
            indices[i++] = (short) (quad + 3);
            indices[i++] = (short) quad;
        }
        mesh.setIndices(indices);
    }

    @Override
    public void getRenderables(Array<Renderable> renderables, Pool<Renderable> pool) {
        if (size == 0) {
            return;
        }
        int offset = 0;
        for (Card card : this) {
            System.arraycopy(card.vertices, 0, vertices, offset, card.vertices.length);
            offset += card.vertices.length;
        }
        mesh.setVertices(vertices, 0, offset);

        Renderable renderable = pool.obtain();
        renderable.material = material;
        renderable.worldTransform.idt();
        // Twelve indices a card: three cards draw 36 indices over vertices 0 to 23, and the rest
        // of the mesh is not drawn.
        renderable.meshPart.set("cards", mesh, 0, size * 12, GL20.GL_TRIANGLES);
        renderables.add(renderable);
    }

    @Override
    public void dispose() {
        mesh.dispose();
    }
}
