/*
 * Feeds raw SMM/1 bytes straight into a MessageDecoder on an EmbeddedChannel, with no network, and
 * checks two things: message framing when zero-length parts carry no data, and that a file being
 * written for a part is closed when the channel closes.
 */
package com.lorrirel.netty_smm.smm1;

import com.lorrirel.netty_smm.message.DecodedMessage;
import com.lorrirel.netty_smm.message.Message;
import com.lorrirel.netty_smm.utils.Charsets;
import com.lorrirel.netty_smm.utils.DecoderStrictness;

import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * The SMM/1 framing rules the messages rest on.
 */
public class MessageDecoderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Parts of length 0 send no data, so a message ending in them is complete with its last byte. */
    @Test
    public void messageEndingInEmptyPartsIsEmittedAtOnce() {
        EmbeddedChannel ch = new EmbeddedChannel(new MessageDecoder(DecoderStrictness.IGNORE_WHITESPACE, tmp.getRoot(), 1024, 1024));

        // The input holds two messages. The first has the header {"type":"t"} and three parts of
        // lengths 3, 0 (with its own header {"k":2}) and 0. After the $ only "abc" follows,
        // because zero-length parts add no bytes. The space and the newline are skipped under
        // IGNORE_WHITESPACE. Then [1] with $x forms a second message holding one 1-byte part.
        ch.writeInbound(Unpooled.copiedBuffer("[{\"type\":\"t\"},3,[0,{\"k\":2}],0]$abc [1]\n$x", Charsets.UTF_8));

        Message first = ((DecodedMessage) ch.readInbound()).getMessage();
        assertEquals("t", first.getHeader().getCustom().getString("type", null));
        assertEquals(3, first.getPartsCount());
        assertEquals(3, first.getParts().get(0).getLength());
        assertEquals(2, first.getParts().get(1).getHeader().getCustom().getInt("k", 0));
        assertEquals(0, first.getParts().get(2).getLength());
        Message second = ((DecodedMessage) ch.readInbound()).getMessage();
        assertEquals(1, second.getPartsCount());
        // A null here means both messages were emitted and nothing else, whole or partial, is
        // queued.
        assertNull(ch.readInbound());
        ch.finishAndReleaseAll();
    }

    /** A part spooled to disk that the channel closes in the middle of leaves no file open. */
    @Test
    public void partlyReceivedFilePartIsClosedWithTheChannel() throws Exception {
        // The decoder settings match the first test except that the last argument is 4 instead of
        // 1024; with this one, the 10-byte part is expected to be written to a file under the temp
        // root.
        EmbeddedChannel ch = new EmbeddedChannel(new MessageDecoder(DecoderStrictness.IGNORE_WHITESPACE, tmp.getRoot(), 1024, 4));

        // Only 3 of the 10 announced bytes arrive, so the part stays incomplete and its file stays
        // open.
        ch.writeInbound(Unpooled.copiedBuffer("[10]$abc", Charsets.UTF_8));
        assertEquals(1, openFilesIn(tmp.getRoot()));
        // finishAndReleaseAll closes the channel, and the decoder is expected to close the
        // half-written file at that point.
        ch.finishAndReleaseAll();
        assertEquals(0, openFilesIn(tmp.getRoot()));
    }

    private static int openFilesIn(File dir) throws IOException {
        int count = 0;
        // On Linux each open descriptor of the process appears as a symbolic link under
        // /proc/self/fd; counting those whose target lies inside dir gives the number of files
        // open there.
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : fds) {
                try {
                    // A descriptor can close between the listing and the reading of its link;
                    // readSymbolicLink then throws and that entry is not counted.
                    count += Files.readSymbolicLink(fd).startsWith(dir.toPath()) ? 1 : 0;
                } catch (IOException closedMeanwhile) {
                }
            }
        }
        return count;
    }
}
