/*
 * Draws an 80x40 ARGB PNG with red, green and blue stripes and a transparent right quarter. It
 * then crops the image to squares with different alignments, writes them as JPEG and samples the
 * colours through near.
 */
package com.lorrirel.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorrirel.math.Alignment;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void cropToSquareAndWriteJpeg() throws IOException {
        // 80x40 PNG with alpha: red | green | blue | transparent, 20 px each
        BufferedImage src = new BufferedImage(80, 40, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = src.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 20, 40);
        g.setColor(Color.GREEN);
        g.fillRect(20, 0, 20, 40);
        g.setColor(Color.BLUE);
        g.fillRect(40, 0, 20, 40);
        g.dispose();
        // The source is saved as PNG so that its alpha channel reaches Image.read.
        File png = tmp.newFile("in.png");
        ImageIO.write(src, "png", png);

        File jpg = tmp.newFile("out" + ImageFormat.JPEG.fileExtension);
        // ASPECT_FILL scales 80x40 by 0.5 to 40x20 to cover the 20x20 square, and CENTER shifts it
        // left by 10. Output x 2 lands on source x 24 (green) and x 17 on source x 54 (blue).
        assertTrue(Image.read(png).cropToSquare(20, Alignment.CENTER).write(ImageFormat.JPEG, jpg));

        BufferedImage out = ImageIO.read(jpg);
        assertEquals(20, out.getWidth());
        assertEquals(20, out.getHeight());
        // the centre 20x20 of the 40x20 scaled image: green left, blue right
        assertEquals(Color.GREEN.getRGB() & 0xffffff, near(out.getRGB(2, 10)));
        assertEquals(Color.BLUE.getRGB() & 0xffffff, near(out.getRGB(17, 10)));

        File right = tmp.newFile("right.jpg");
        assertTrue(Image.read(png).cropToSquare(20, Alignment.RIGHT).write(ImageFormat.JPEG, right));
        // RIGHT shifts the scaled image left by 20, so x 17 lands on source x 74, inside the
        // transparent quarter.
        assertEquals(0xffffff, near(ImageIO.read(right).getRGB(17, 10))); // transparent turns white
        assertEquals("image/jpeg", ImageFormat.JPEG.mimeType);
    }

    /** Rounds each channel to 0 or 255, as JPEG does not keep exact colours. */
    private static int near(int rgb) {
        // Each channel is thresholded at 127, so 0x1FE203 becomes 0x00FF00. The alpha bits fall
        // outside every mask.
        int r = (rgb >> 16 & 0xff) > 127 ? 0xff0000 : 0;
        int g = (rgb >> 8 & 0xff) > 127 ? 0xff00 : 0;
        int b = (rgb & 0xff) > 127 ? 0xff : 0;
        return r | g | b;
    }

    @Test(expected = IOException.class)
    public void readRejectsNonImages() throws IOException {
        // ImageIO finds no reader for text, so Image.read throws instead of returning null.
        File txt = tmp.newFile("x.txt");
        java.nio.file.Files.write(txt.toPath(), "no image".getBytes());
        Image.read(txt);
    }
}
