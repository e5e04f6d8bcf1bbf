package com.lorrirel.math;

/**
 * How a size is scaled into bounds: NONE keeps it, FILL takes the bounds size ignoring the aspect
 * ratio, ASPECT_FIT fits inside the bounds and ASPECT_FILL covers them, both keeping the aspect
 * ratio.
 */
public enum ScaleMode {
    NONE, FILL, ASPECT_FIT, ASPECT_FILL
}
