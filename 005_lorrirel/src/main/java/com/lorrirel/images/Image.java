package com.lorrirel.images;

import com.lorrirel.math.Alignment;
import com.lorrirel.math.MathUtils;
import com.lorrirel.math.Rect;
import com.lorrirel.math.ScaleMode;
import com.lorrirel.math.Size;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Immutable raster image; every operation returns a new instance.
 */
public class Image {

    private final BufferedImage mImage;

    private Image(BufferedImage image) {
        mImage = image;
    }

    /**
     * Reads any format javax.imageio supports. An unreadable or unsupported file throws.
     */
    public static Image read(File file) throws IOException {
        BufferedImage img = ImageIO.read(file);
        if (img == null) {
            throw new IOException("Unsupported image format: " + file);
        }
        return new Image(img);
    }

    /**
     * Scales the image to cover a size x size square, keeping its aspect ratio, and crops the
     * overhang according to alignment.
     */
    public Image cropToSquare(int size, Alignment alignment) {
        Size square = new Size(size, size);
        Rect rect = MathUtils.rectRound(MathUtils.rectScaled(
                new Size(mImage.getWidth(), mImage.getHeight()), square, ScaleMode.ASPECT_FILL, alignment));
        int type = mImage.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
        BufferedImage out = new BufferedImage(size, size, type);
        Graphics2D g = out.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g.drawImage(mImage, (int) rect.origin.x, (int) rect.origin.y,
                    (int) rect.size.width, (int) rect.size.height, null);
        } finally {
            g.dispose();
        }
        return new Image(out);
    }

    /**
     * Writes the image in the given format. Returns false if no writer for the format is
     * available; I/O errors throw.
     */
    public boolean write(ImageFormat format, File file) throws IOException {
        // The JPEG writer accepts no alpha channel, so the image is drawn onto white RGB first.
        BufferedImage img = mImage;
        if (img.getType() != BufferedImage.TYPE_INT_RGB) {
            img = new BufferedImage(mImage.getWidth(), mImage.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            try {
                g.drawImage(mImage, 0, 0, Color.WHITE, null);
            } finally {
                g.dispose();
            }
        }
        return ImageIO.write(img, format.imageIoName, file);
    }
}
