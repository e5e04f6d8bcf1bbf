package com.lorrirel.math;

/**
 * Position of a rect within its bounds on a 3x3 grid, where y grows downward (TOP is y = 0).
 */
public enum Alignment {
    TOP_LEFT, TOP, TOP_RIGHT,
    LEFT, CENTER, RIGHT,
    BOTTOM_LEFT, BOTTOM, BOTTOM_RIGHT
}
