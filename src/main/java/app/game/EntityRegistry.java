/*
 * Holds an entity's widgets and sprite frames, plus two rectangles, with indexed accessors.
 */
package app.game;

import java.util.Vector;

public final class EntityRegistry {
    Vector widgets;
    Rect boundingBox;
    Rect collisionBox;
    Vector frameList;

    public EntityRegistry() {
        this.boundingBox = new Rect();
        this.collisionBox = new Rect();
        this.frameList = new Vector();
    }

    /**
     * Null when ImageEffects.isOutOfBounds reports n for widgets.
     */
    public final ActionBuilder getItem(final int n) {
        return ImageEffects.isOutOfBounds(n, this.widgets) ? null : (ActionBuilder) this.widgets.elementAt(n);
    }

    /**
     * There is no bounds check, so a bad index throws ArrayIndexOutOfBoundsException from
     * Vector.elementAt.
     */
    public final SpriteFrame frameAt(final int n) {
        return (SpriteFrame) this.frameList.elementAt(n);
    }
}
