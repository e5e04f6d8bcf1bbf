/*
 * Slides a window of left + 1 + right items across an input array and calls the supplied function
 * once per position, passing the center index and the window, then stores one result per item.
 * Window slots that fall before the start or past the end of the input are filled with null, so
 * the function has to accept null entries.
 */
package com.lorrirel.signal;

import java.lang.reflect.Array;

public class Kernel<T, R> {

    public interface KernelFunc<T, R> {
        R compute(int i, T[] window);
    }

    private final int mLeft;
    private final int mRight;
    private final int mWidth;
    /**
     * Allocated once and refilled at every position, so the array passed to compute is overwritten
     * on the next step.
     */
    private final T[] mKernelBuffer;
    private final KernelFunc<T, R> mFunc;
    private final Class<R> mClassR;

    public Kernel(int left, int right, Class<T> classT, Class<R> classR, KernelFunc<T, R> func) {
        this.mLeft = left;
        this.mRight = right;
        this.mWidth = left + 1 + right;

        this.mFunc = func;
        this.mClassR = classR;

        mKernelBuffer = (T[]) Array.newInstance(classT, this.mLeft + 1 + this.mRight);
    }

    /**
     * Width 4 gives left 1 and right 2, and width 5 gives 2 and 2.
     */
    public Kernel(int width, Class<T> classT, Class<R> classR, KernelFunc<T, R> func) {
        // move kernel to the left if even width is given
        this((width - 1) / 2,
                width - 1 - ((width - 1) / 2),
                classT, classR, func);
    }

    /**
     * Compute result array by running kernel across items with null padding at the boundaries.
     */
    public R[] apply(T[] items) {
        R[] result = (R[]) Array.newInstance(mClassR, items.length);
        this.apply(items, result);
        return result;
    }

    public void apply(T[] items, R[] result) {
        if (items.length != result.length) {
            throw new IllegalArgumentException("items and result have different length!");
        }

        for(int i = 0; i < items.length; i++) {
            for (int j = 0; j < mWidth; j++) {
                int idx = i - mLeft + j;
                if (idx < 0 || idx >= items.length) {
                    // boundary condition here is null padding
                    mKernelBuffer[j] = null;
                }
                else {
                    mKernelBuffer[j] = items[idx];
                }
            }
            result[i] = mFunc.compute(i, mKernelBuffer);
        }
    }
}
