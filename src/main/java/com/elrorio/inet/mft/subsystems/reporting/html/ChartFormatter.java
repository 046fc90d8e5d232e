package com.elrorio.inet.mft.subsystems.reporting.html;

import java.io.File;
import java.io.IOException;

/**
 * Turns a chart into an image file in the working directory and returns the HTML that shows it.
 */
public interface ChartFormatter {
    String format(Chart chart, File workingDir, String filename) throws IOException;
}
