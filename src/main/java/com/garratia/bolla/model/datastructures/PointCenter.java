/*
 * Immutable pair of integer x and y positions, fixed at construction with no setters.
 */
package com.garratia.bolla.model.datastructures;

public class PointCenter {

    private int mXPosition;
    private int mYPosition;

    public PointCenter(int xPosistion, int yPosition) {
        mXPosition = xPosistion;
        mYPosition = yPosition;
    }

    public int getXPosition() {
        return mXPosition;
    }

    public int getYPosition() {
        return mYPosition;
    }
}
