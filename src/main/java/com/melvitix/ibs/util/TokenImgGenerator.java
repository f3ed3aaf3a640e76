/*
 * Turns a token's text into a PNG written to the caller's stream, either by drawing it locally
 * with AWT or by passing the text to a Formatter and writing what comes back. Both methods are
 * static and share only the random source; neither closes the stream.
 */
package com.melvitix.ibs.util;

import com.melvitix.pe.transform.Formatter;
import com.melvitix.pe.transform.TransformException;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Renders a token's text as a picture.
 */
public final class TokenImgGenerator {
    /**
     * Shared by every call; it picks line positions, colours and each glyph's vertical jitter,
     * never the token text itself.
     */
    private static final Random RANDOM = new Random();

    private TokenImgGenerator() {
    }

    /**
     * Draws the text on a noisy background and writes it as PNG.
     */
    public static void createPic(OutputStream out, String text) throws IOException {
        // Sets headless mode only when no value is given, so an explicit setting is left as it is.
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        // Width allows 16 px per character plus a 16 px margin: a 6-character token gives a 112 x
        // 30 image.
        BufferedImage image = new BufferedImage(16 * text.length() + 16, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < 12; i++) {
            g.setColor(new Color(RANDOM.nextInt(200), RANDOM.nextInt(200), RANDOM.nextInt(200)));
            g.drawLine(RANDOM.nextInt(image.getWidth()), RANDOM.nextInt(30), RANDOM.nextInt(image.getWidth()), RANDOM.nextInt(30));
        }
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 22));
        for (int i = 0; i < text.length(); i++) {
            g.setColor(new Color(RANDOM.nextInt(120), RANDOM.nextInt(120), RANDOM.nextInt(120)));
            // Glyph i starts at x = 8 + 16i, and its baseline lies between 20 and 24, since
            // nextInt(5) gives 0..4 and 2 is subtracted.
            g.drawString(String.valueOf(text.charAt(i)), 8 + 16 * i, 22 + RANDOM.nextInt(5) - 2);
        }
        g.dispose();
        ImageIO.write(image, "png", out);
    }

    /**
     * Hands the text to the captcha service, a Formatter, and writes what it returns: bytes, or
     * an image as PNG.
     */
    public static void invokeCaptchaService(Object service, String text, OutputStream out) throws IOException {
        Object picture;
        try {
            picture = ((Formatter) service).format(text, null);
        } catch (TransformException e) {
            throw new IOException("captcha service failed: " + e.getMessageKey());
        }
        if (picture instanceof RenderedImage) {
            ImageIO.write((RenderedImage) picture, "png", out);
        } else {
            // Any result that is not a RenderedImage is cast to byte[], so a service returning
            // another type ends in a ClassCastException here.
            out.write((byte[]) picture);
        }
    }
}
