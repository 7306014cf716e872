/*
 * Classifies one touch gesture as a vertical scroll or a horizontal page swipe and turns a
 * finished swipe into an adjacent page index. Call begin at touch-down to reset the start point
 * and the flags, call move on each movement, and call finish at touch-up, which reuses move so the
 * same rules apply.
 */
package com.raldatia.app;

/**
 * Swipe state machine for switching between pages.
 */
final class TabSwipeGesture {
    enum Target { NONE, PREVIOUS, NEXT }

    private final float interceptDistance;
    private final float finishDistance;
    private final float slop;
    private float startX;
    private float startY;
    private boolean blocked;
    private boolean vertical;
    private boolean horizontal;

    TabSwipeGesture(float interceptDistance, float finishDistance, float slop) {
        this.interceptDistance = interceptDistance;
        this.finishDistance = finishDistance;
        this.slop = slop;
    }

    void begin(float x, float y, boolean blocked) {
        startX = x;
        startY = y;
        this.blocked = blocked;
        vertical = false;
        horizontal = false;
    }

    /**
     * Vertical can win only before horizontal is set, and horizontal then stays set until begin.
     * For example, dx 50 and dy 30 pass because 50 > 1.6 × 30 = 48.
     */
    boolean move(float x, float y) {
        if (blocked || vertical) return false;
        float dx = Math.abs(x - startX);
        float dy = Math.abs(y - startY);
        if (!horizontal && dy > slop && dy >= dx) {
            vertical = true;
            return false;
        }
        if (dx >= interceptDistance && dx > 1.6f * dy) horizontal = true;
        return horizontal;
    }

    Target finish(float x, float y) {
        if (!move(x, y) || Math.abs(x - startX) < finishDistance) return Target.NONE;
        return x < startX ? Target.NEXT : Target.PREVIOUS;
    }

    static int indexAfter(int current, int pageCount, Target target) {
        if (pageCount < 1 || current < 0 || current >= pageCount) {
            throw new IllegalArgumentException("Invalid page index");
        }
        if (target == Target.NONE) return current;
        // PREVIOUS adds pageCount - 1 so the sum never goes negative: page 0 of 3 gives (0 + 2) %
        // 3 = 2.
        int step = target == Target.NEXT ? 1 : pageCount - 1;
        return (current + step) % pageCount;
    }
}
