package com.elrorio.util.gui.tools;

import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
 * Prints on a printer the user chooses in the system's print dialog.
 */
public class CommonPrinter {

    /**
     * @return false where the user cancelled the print dialog
     */
    public boolean print(Printable printable) throws PrinterException {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(printable);
        if (!job.printDialog()) {
            return false;
        }
        job.print();
        return true;
    }
}
