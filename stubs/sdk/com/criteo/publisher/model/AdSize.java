// Stand-in for the Criteo Publisher SDK (com.criteo.publisher): a banner size.
package com.criteo.publisher.model;

public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
