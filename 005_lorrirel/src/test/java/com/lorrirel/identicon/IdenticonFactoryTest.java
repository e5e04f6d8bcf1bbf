/*
 * Checks that IdenticonFactory renders the same identicon for the same string. A repeated create
 * returns the cached instance, a different name gets a different code, and a salt changes the
 * code.
 */
package com.lorrirel.identicon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lorrirel.identicon.renderer.String2DRenderer;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class IdenticonFactoryTest {

    @Test
    public void rendersFromStringDeterministicallyWithSaltAndCache() {
        IdenticonFactory<Object, String> factory = new IdenticonFactory<>(String2DRenderer.with(5, 7), 10);
        Identicon<Object, String> alice = factory.create("alice");
        String rendered = alice.getRendered();
        // String2DRenderer.with(5, 7) yields 7 lines of 5 characters, each drawn from ".-=#@" and
        // ending in a newline.
        assertTrue(rendered, rendered.matches("([.\\-=#@]{5}\\n){7}"));
        // The second create for the same name returns the identical instance, not merely an equal
        // one.
        assertSame(alice, factory.create("alice"));
        assertNotEquals(alice.getCode(), factory.create("bob").getCode());

        // same code on a fresh factory, another code with a salt
        IdenticonFactory<Object, String> other = new IdenticonFactory<>(String2DRenderer.with(5, 7));
        // A separate factory gives the same rendering, so the result depends on the input alone.
        assertEquals(rendered, other.create("alice").getRendered());
        IdenticonFactory<Object, String> salted =
                new IdenticonFactory<>("s".getBytes(StandardCharsets.UTF_8), String2DRenderer.with(5, 7));
        assertNotEquals(alice.getCode(), salted.create("alice").getCode());
    }
}
