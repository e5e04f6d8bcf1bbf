/*
 * Checks rect scaling and alignment for each ScaleMode, the similarity transform derived from two
 * point pairs and its round trip through a matrix, and the order and size filter of
 * Combinatorics.powerset.
 */
package com.lorrirel.math;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;

public class MathTest {

    @Test
    public void fitFillAndAlignRects() {
        Size img = new Size(200, 100);
        Size box = new Size(100, 100);
        // ASPECT_FIT scales 200x100 by 0.5 to 100x50. CENTER gives y = (100 - 50) / 2 = 25.
        assertEquals(new Rect(0, 25, 100, 50), MathUtils.rectScaled(img, box, ScaleMode.ASPECT_FIT, Alignment.CENTER));
        // BOTTOM_LEFT puts the rect against the bottom edge, at y = 100 - 50 = 50.
        assertEquals(new Rect(0, 50, 100, 50), MathUtils.rectScaled(img, box, ScaleMode.ASPECT_FIT, Alignment.BOTTOM_LEFT));
        // ASPECT_FILL keeps scale 1, so the rect is 200x100. TOP_RIGHT gives x = 100 - 200 = -100.
        assertEquals(new Rect(-100, 0, 200, 100), MathUtils.rectScaled(img, box, ScaleMode.ASPECT_FILL, Alignment.TOP_RIGHT));
        // SizeSpec bundles size, mode and alignment. TOP centres horizontally: (100 - 200) / 2 =
        // -50.
        assertEquals(new Rect(-50, 0, 200, 100),
                MathUtils.rectScaledSpec(img, new SizeSpec(box, ScaleMode.ASPECT_FILL, Alignment.TOP)));
        // FILL ignores the aspect ratio and takes the box size.
        assertEquals(new Rect(0, 0, 100, 100), MathUtils.rectScaled(img, box, ScaleMode.FILL, Alignment.TOP_LEFT));
        // NONE keeps 50x20, centred at ((100 - 50) / 2, (100 - 20) / 2) = (25, 40).
        assertEquals(new Rect(25, 40, 50, 20), MathUtils.rectScaled(new Size(50, 20), box, ScaleMode.NONE, Alignment.CENTER));
    }

    @Test
    public void similarityFromPointMapping() {
        // (0,0) -> (1,1) and (1,0) -> (1,3): scale 2, a quarter turn, translation (1,1)
        SimpleTransform2 t = SimpleTransform2.fromPointMapping(
                Vector2.ZERO, Vector2.with(1, 1), Vector2.with(1, 0), Vector2.with(1, 3));
        assertEquals(2f, t.getScale(), 1e-6f);
        assertEquals((float) Math.PI / 2, t.getRotation(), 1e-6f);
        assertEquals(1f, t.getTranslation().getX(), 1e-6f);
        assertEquals(1f, t.getTranslation().getY(), 1e-6f);

        // Scale and rotation come back through hypot and atan2 and need a tolerance. The
        // translation is compared exactly because toSimpleTransform copies m02 and m12 unchanged.
        SimpleTransform2 back = t.toMatrix().toSimpleTransform();
        assertEquals(t.getScale(), back.getScale(), 1e-6f);
        assertEquals(t.getRotation(), back.getRotation(), 1e-6f);
        assertEquals(t.getTranslation(), back.getTranslation());
        // Both pairs share the offset (3, 4), so the mapping has scale 1, angle 0 and translation
        // 0 and must equal IDENTITY exactly.
        assertEquals(SimpleTransform2.IDENTITY, SimpleTransform2.fromPointMapping(
                Vector2.with(2, 3), Vector2.with(2, 3), Vector2.with(5, 7), Vector2.with(5, 7)));
    }

    @Test
    public void powersetBySizeThenOrder() {
        // The items are sorted first, and Integer.MAX_VALUE is capped at 3, giving the 7 non-empty
        // subsets by size and then in sorted order.
        List<List<Integer>> sets = Combinatorics.powerset(Arrays.asList(3, 1, 2), 1, Integer.MAX_VALUE,
                Comparator.naturalOrder());
        assertEquals(Arrays.asList(Arrays.asList(1), Arrays.asList(2), Arrays.asList(3),
                Arrays.asList(1, 2), Arrays.asList(1, 3), Arrays.asList(2, 3), Arrays.asList(1, 2, 3)), sets);
        // Only subsets of size 2 remain: C(3, 2) = 3.
        assertEquals(3, Combinatorics.powerset(Arrays.asList(3, 1, 2), 2, 2, Comparator.<Integer>naturalOrder()).size());
    }
}
