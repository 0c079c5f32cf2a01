package com.brarobex.data;

/**
 * Width and height of an image in pixels.
 */
public class Size {
    /**
     * Fixed at construction. Zero or negative values are accepted without checks.
     */
    private int width;
    private int height;

    public Size(int width, int height) {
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
