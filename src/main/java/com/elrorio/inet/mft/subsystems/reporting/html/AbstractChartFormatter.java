/*
 * Renders a Chart as an HTML fragment that refers to a saved image file. format asks the
 * subclass's createChart for a JFreeChart and saves it through the configured ImageType at 640 by
 * 400 pixels, while JFreeChart fills a ChartRenderingInfo. It then writes the image URL, size and
 * chart title, and, when tooltips are requested, an image map built from that rendering info.
 * ImageType decides whether the file is PNG or JPEG and which extension it gets.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import java.io.File;
import java.io.IOException;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.imagemap.ImageMapUtilities;

public abstract class AbstractChartFormatter implements ChartFormatter {

    private static int DEFAULT_WIDTH  = 640;
    private static int DEFAULT_HEIGHT = 400;

    /**
     * Chosen at construction; it decides both the file extension and the encoder used by format.
     */
    protected ImageType imageType;

    private static final String[] labels = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
    };

    public AbstractChartFormatter(ImageType imageType) {
        this.imageType = imageType;
    }

    public String format(Chart chart, File workingDir, String filename) throws IOException {
        // Saving fills this with the areas of the drawn chart entities, which the image map reads
        // later, so the save has to happen before the map is built.
        ChartRenderingInfo info = new ChartRenderingInfo();
        // The returned file is the working directory plus the filename plus the type's extension,
        // e.g. "pie3" saved as PNG becomes pie3.png.
        File imgFile = imageType.save(workingDir, filename, createChart(chart), info, DEFAULT_WIDTH, DEFAULT_HEIGHT);

        StringBuffer buffer = new StringBuffer();
        buffer.append(labels[3]).append(imgFile.toURL()).append("");

        buffer.append(labels[1]).append(DEFAULT_WIDTH).append("");

        buffer.append(labels[2]).append(DEFAULT_HEIGHT).append("");

        buffer.append(labels[4]).append(chart.getTitle()).append("");

        if (chart.isGenerateTooltips()) {
            // The image map below is named after this same file name, which ties the map to the
            // image.
            buffer.append(labels[0]).append(imgFile.getName()).append("");

            buffer.append("");
            // Builds the map markup from the entity areas that were recorded in info during
            // saving.
            buffer.append(ImageMapUtilities.getImageMap(imgFile.getName(), info));

            if (HtmlMetricsFormatter.debugMode) {
                buffer.append("");
            }
        } else {
            buffer.append("");
        }

        return buffer.toString();
    }

    /**
     * Subclasses turn the report's Chart description into a JFreeChart; this is called once for
     * each format call.
     */
    protected abstract JFreeChart createChart(Chart chart);

    // Strings are kept XOR-encoded and restored when the class is loaded.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR; empty and longer strings go to decode
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x14;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each character is XORed with a key chosen by its position modulo five, cycling through
        // the five keys, and the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * The image formats a chart is saved in.
     */
    public enum ImageType {
        PNG(".png"),
        JPEG(".jpg");

        private final String extension;

        ImageType(String extension) {
            this.extension = extension;
        }

        /**
         * Creates the file under dir, has JFreeChart write the chart at the given size while
         * filling info, and returns the file so the caller can link to it.
         */
        public File save(File dir, String name, JFreeChart chart, ChartRenderingInfo info,
                         int width, int height) throws IOException {
            File file = new File(dir, name + extension);
            // Any constant other than PNG goes to the JPEG writer.
            if (this == PNG) {
                ChartUtilities.saveChartAsPNG(file, chart, width, height, info);
            } else {
                ChartUtilities.saveChartAsJPEG(file, chart, width, height, info);
            }
            return file;
        }
    }
}
