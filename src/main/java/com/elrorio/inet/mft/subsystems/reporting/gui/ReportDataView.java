package com.elrorio.inet.mft.subsystems.reporting.gui;

import java.awt.print.Printable;

/** Shows the formatted data of a report. */
public interface ReportDataView {

    void show(Listener listener);

    void hide();

    void setData(String contentType, String data);

    Printable asPrintable();

    void showPrintError(Exception e);

    void showFormatError(Exception e, Listener listener);

    interface Listener {

        void onFormatErrorShown(ReportDataView view);

        void onCancel(ReportDataView view);

        void onPrint(ReportDataView view);
    }
}
