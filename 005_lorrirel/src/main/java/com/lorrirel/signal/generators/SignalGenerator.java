/*
 * Contract for sample sources that yield either one sample or a whole buffer.
 */
package com.lorrirel.signal.generators;

public interface SignalGenerator {

    public float generate();

    public void generate(float[] buffer);

}
