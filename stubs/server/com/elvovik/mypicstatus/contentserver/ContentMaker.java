// Placeholder content for the stand-in ContentServer: content/<host>/<package>/<file>, with 2 s
// H.264/AAC clips made by ffmpeg and solid-shape PNG pictures (also under the .webp names the app asks for).
package com.elvovik.mypicstatus.contentserver;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

final class ContentMaker {

    /** The template packages PSI_ImageActivity asks videostatus.example for. */
    static final String[] TEMPLATES = {"lyrical_tamil", "lyrical_love", "lyrical_sad", "lyrical_romantic",
            "lyrical_birthday", "lyrical_anniversary", "lyrical_friendship"};
    /** Category icons of Prashi_Snakvideo_Category; each name is also the package of its videos. */
    static final String[] CATEGORIES = {"Attitude", "Funny", "Love", "Sad"};
    /** The packages CategoryNewFragment asks videostatus-api.example for. */
    static final String[] XSTATUS = {"XStatus_All", "XStatus_Funny", "XStatus_Love", "XStatus_Attitude",
            "XStatus_girl", "XStatus_devotional", "XStatus_festival", "XStatus_inspiration", "XStatus_dialogue",
            "XStatus_dance", "XStatus_breakup", "XStatus_boy"};
    /** Dark enough for white words; consecutive items differ. */
    static final int[] COLOURS = {0xC62828, 0x1565C0, 0x2E7D32, 0x6A1B9A, 0xEF6C00, 0x00695C, 0xAD1457, 0x283593,
            0x4E342E, 0x37474F};
    static int next;

    private ContentMaker() {
    }

    /** Makes everything unless a previous run finished (it writes the marker file last). */
    static void makeIfMissing(File content) throws IOException, InterruptedException {
        File done = new File(content, ".done");
        if (done.exists()) {
            return;
        }
        // Templates: NAME.mp4 with thumbs/, frame/ and mask/NAME.webp beside it, as PSI_ImageActivity derives them.
        for (String pkg : TEMPLATES) {
            File dir = new File(content, "videostatus.example/" + pkg);
            for (int n = 1; n <= 3; n++) {
                String name = pkg + "_" + n;
                Color colour = colour();
                String word = pkg.substring("lyrical_".length()) + " " + n;
                File thumb = new File(dir, "thumbs/" + name + ".webp");
                picture(thumb, 320, 180, colour, "rect", false, word);
                clip(thumb, new File(dir, name + ".mp4"));
                // The frame is transparent where the photo shows, the mask opaque there.
                picture(new File(dir, "frame/" + name + ".webp"), 640, 360, colour, "rect", true, null);
                picture(new File(dir, "mask/" + name + ".webp"), 640, 360, Color.WHITE, "circle", false, null);
            }
        }
        for (String host : new String[]{"videos.example", "snackvideo.example"}) {
            clips(new File(content, host + "/Prashi_Snakvideo_All"), "Prashi_Snakvideo_All", "All", 3);
        }
        // Category icons CAT.png with press/CAT.png; CAT is the package of that category's clips.
        File icons = new File(content, "snackvideo.example/Prashi_Snakvideo_Category");
        for (String cat : CATEGORIES) {
            Color colour = colour();
            picture(new File(icons, cat + ".png"), 240, 96, new Color(0x616161), "round", false, cat);
            picture(new File(icons, "press/" + cat + ".png"), 240, 96, colour, "round", false, cat);
            // Love holds more clips than the feed, so a later load can be longer than the one before it.
            clips(new File(content, "snackvideo.example/" + cat), cat, cat, cat.equals("Love") ? 4 : 2);
        }
        for (String pkg : XSTATUS) {
            for (int n = 1; n <= 3; n++) {
                picture(new File(content, "videostatus-api.example/" + pkg + "/" + pkg + "_" + n + ".png"), 180, 320,
                        colour(), "rect", false, pkg.substring("XStatus_".length()) + " " + n);
            }
        }
        done.createNewFile();
    }

    /** count portrait clips PKG_n.mp4 in dir, each showing "WORD n". */
    static void clips(File dir, String pkg, String word, int count) throws IOException, InterruptedException {
        File still = new File(dir, "still.png");
        for (int n = 1; n <= count; n++) {
            picture(still, 180, 320, colour(), "rect", false, word + " " + n);
            clip(still, new File(dir, pkg + "_" + n + ".mp4"));
        }
        still.delete();
    }

    /** A 2 s clip of a still picture with a tone, streamable (moov first). */
    static void clip(File still, File mp4) throws IOException, InterruptedException {
        run("ffmpeg", "-y", "-v", "error", "-loop", "1", "-framerate", "15", "-i", still.getPath(),
                "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100", "-t", "2",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-tune", "stillimage", "-preset", "ultrafast", "-c:a", "aac", "-b:a", "48k",
                "-movflags", "+faststart", mp4.getPath());
    }

    /**
     * A PNG of one solid shape ("rect" fills it, "round", "circle"), optionally with a transparent hole
     * where the circle would be, and an optional white word.
     */
    static void picture(File out, int w, int h, Color fill, String shape, boolean hole, String word) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(fill);
        int m = Math.min(w, h) / 16;
        Ellipse2D circle = new Ellipse2D.Float(w / 2f - h * 0.4f, h * 0.1f, h * 0.8f, h * 0.8f);
        if (shape.equals("rect")) {
            g.fillRect(0, 0, w, h);
        } else if (shape.equals("round")) {
            g.fill(new RoundRectangle2D.Float(m, m, w - 2 * m, h - 2 * m, h / 2f, h / 2f));
        } else {
            g.fill(circle);
        }
        if (hole) {
            g.setComposite(AlphaComposite.Clear);
            g.fill(circle);
            g.setComposite(AlphaComposite.SrcOver);
        }
        if (word != null) {
            g.setColor(Color.WHITE);
            float size = h * 0.3f;
            Font font = new Font("DejaVu Sans", Font.BOLD, (int) size);
            FontMetrics fm = g.getFontMetrics(font);
            while (fm.stringWidth(word) > w * 0.85 && size > 6) {
                size -= 1;
                font = font.deriveFont(size);
                fm = g.getFontMetrics(font);
            }
            g.setFont(font);
            g.drawString(word, (w - fm.stringWidth(word)) / 2, (h - fm.getHeight()) / 2 + fm.getAscent());
        }
        g.dispose();
        out.getParentFile().mkdirs();
        ImageIO.write(image, "png", out);
    }

    static Color colour() {
        return new Color(COLOURS[next++ % COLOURS.length]);
    }

    /** Runs a tool, failing with its output if it fails. */
    static void run(String... command) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException(String.join(" ", command) + " failed:\n" + output);
        }
    }
}
