package app.game;

import java.util.Vector;

public final class EntityRegistry {
    Vector items;
    Rect pending;
    Rect queue;
    Vector objects;

    public EntityRegistry() {
        this.pending = new Rect();
        this.queue = new Rect();
        this.objects = new Vector();
    }

    /**
     * Null when ImageEffects.isOutOfBounds reports n for items.
     */
    public final MenuItem2 getItem(final int n) {
        return ImageEffects.isOutOfBounds(n, this.items) ? null : (MenuItem2) this.items.elementAt(n);
    }

    /**
     * There is no bounds check here; Vector.elementAt throws for a bad index.
     */
    public final SpriteFrame getObject(final int n) {
        return (SpriteFrame) this.objects.elementAt(n);
    }
}
