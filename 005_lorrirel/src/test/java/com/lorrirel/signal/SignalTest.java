/*
 * Feeds a sampled sine into MutableSignalSpectrum and checks the frequency and magnitude of the
 * peak bucket. It also drives FloatRingBuffer and RingBuffer through single and bulk reads,
 * writes, peeks and windows that wrap past the end, and checks that a write beyond capacity is
 * refused.
 */
package com.lorrirel.signal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorrirel.signal.generators.SinSignalGenerator;

import org.junit.Test;

public class SignalTest {

    @Test
    public void sinePeakInSpectrum() {
        float sampleLength = 0.01f; // 100 samples/s
        float[] samples = new float[300];
        // The final asserts expect a 10 Hz peak of magnitude 1, half of the 2 passed here. The 300
        // samples span 30 full periods at 100 samples/s.
        new SinSignalGenerator(10f, 2f, 1 / sampleLength).generate(samples);

        MutableSignalSpectrum spectrum = new MutableSignalSpectrum(50, sampleLength, 0);
        for (int i = 0; i < samples.length; i++) {
            // Timestamps advance by 10 per sample, in step with the 0.01 s sample length.
            spectrum.addSample(i * 10L, samples[i]);
        }
        float[] buckets = new float[50];
        assertTrue(spectrum.getSpectrum(buckets));
        int peak = 0;
        // Finds the index of the largest bucket; on a tie the earlier bucket wins.
        for (int i = 1; i < buckets.length; i++) {
            if (buckets[i] > buckets[peak]) peak = i;
        }
        assertEquals(10f, spectrum.getFrequency(peak), 0.01f);
        assertEquals(1f, spectrum.getMagnitude(peak), 0.2f); // half the amplitude per side
    }

    @Test
    public void floatRingBufferWrapsAfterBulkOpsAndKeepsCapacity() {
        FloatRingBuffer ring = new FloatRingBuffer(4);
        // Five values cannot fit in capacity 4, so nothing is written, as the first read in the
        // loop proves by getting 0 and 0.5.
        assertFalse(ring.write(new float[5]));
        float[] two = new float[2];
        // Each round writes 3 values and reads all 3 back, so over five rounds the positions wrap
        // around the 4 slots several times.
        for (int i = 0; i < 5; i++) {
            assertTrue(ring.write(new float[] {i, i + 0.5f, i + 0.25f}));
            assertTrue(ring.read(two));
            assertArrayEquals(new float[] {i, i + 0.5f}, two, 0f);
            assertTrue(ring.read(two, 1));
            assertEquals(0, ring.available());
        }
        // Four values fill the buffer exactly, so even one more is refused.
        assertTrue(ring.write(new float[] {1, 2, 3, 4}));
        assertFalse(ring.write(5f));
        float[] win = new float[3];
        // Each window call advances one position: the second call sees {2, 3, 4}, and a third
        // finds too few values.
        assertTrue(ring.window(win));
        assertTrue(ring.window(win));
        assertArrayEquals(new float[] {2, 3, 4}, win, 0f);
        assertFalse(ring.window(win));

        // single writes up to the end, then a read that wraps to the start
        FloatRingBuffer small = new FloatRingBuffer(2);
        float[] one = new float[1];
        assertTrue(small.write(1f) && small.write(2f) && small.read(two) && small.write(3f) && small.read(one));
        assertEquals(0, small.available());
        // After the emptying read, the value read must be the new 4, not a stale 2 left from the
        // first fill.
        assertTrue(small.write(4f) && small.read(one));
        assertEquals(4f, one[0], 0f);
    }

    @Test
    public void ringBufferWrapsAfterBulkOpsAndKeepsCapacity() {
        // The element class is passed because Java cannot create a T[] from the type parameter
        // alone.
        RingBuffer<String> ring = new RingBuffer<>(3, String.class);
        // Four items exceed capacity 3, so the write is refused as a whole.
        assertFalse(ring.write(new String[] {"a", "b", "c", "d"}));
        String[] three = new String[3];
        for (int i = 0; i < 4; i++) {
            assertTrue(ring.write(new String[] {"x" + i, "y" + i, "z" + i}));
            assertTrue(ring.read(three));
            assertArrayEquals(new String[] {"x" + i, "y" + i, "z" + i}, three);
        }
        String[] two = new String[2];
        assertTrue(ring.write("p"));
        assertTrue(ring.write(new String[] {"q", "r"}));
        // p, q and r fill all 3 slots, so s is refused.
        assertFalse(ring.write("s"));
        // peek and window together consume only p, so the read gets {q, r} and leaves the buffer
        // empty.
        assertTrue(ring.peek(two));
        assertTrue(ring.window(two));
        assertTrue(ring.read(two));
        assertArrayEquals(new String[] {"q", "r"}, two);
        assertEquals(0, ring.available());
    }
}
