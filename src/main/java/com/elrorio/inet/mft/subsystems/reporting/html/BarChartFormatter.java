package com.elrorio.inet.mft.subsystems.reporting.html;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Draws a chart as bars, one group per key and one bar per series.
 */
public class BarChartFormatter extends AbstractChartFormatter {

    public BarChartFormatter(ImageType imageType) {
        super(imageType);
    }

    @Override
    protected JFreeChart createChart(Chart chart) {
        return ChartFactory.createBarChart(
                chart.getTitle(),
                chart.getCategoryTitle(),
                chart.getValueTitle(),
                createDataset(chart),
                PlotOrientation.VERTICAL,
                chart.isLegendVisible(),
                chart.isGenerateTooltips(),
                chart.isGenerateUrls());
    }

    private DefaultCategoryDataset createDataset(Chart chart) {
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        String[] series = chart.getSeries();
        for (Comparable key : chart.getKeys()) {
            Number[] values = chart.getValues(key);
            for (int i = 0; i < series.length; i++) {
                dataset.addValue(values[i], series[i], key);
            }
        }
        return dataset;
    }
}
