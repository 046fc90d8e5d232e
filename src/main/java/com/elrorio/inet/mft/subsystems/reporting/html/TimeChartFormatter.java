/*
 * Builds a JFreeChart step chart with a time x-axis from a Chart whose keys are Dates. The
 * constructor fixes the JFreeChart period class, Month, Day or Hour, from the Period it is given.
 * Each key date is mapped to that period, and the first of its values becomes the plotted value.
 * Dates that fall in the same period collapse into one point, and the later key wins through
 * addOrUpdate. AbstractChartFormatter, which receives the image type, handles rendering.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.time.Day;
import org.jfree.data.time.Hour;
import org.jfree.data.time.Month;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;

public class TimeChartFormatter extends AbstractChartFormatter {

  public static final int MONTHLY = 0;
  public static final int DAILY = 1;
  public static final int HOURLY = 2;

  /**
   * This value is set once from Period and used for the TimeSeries and for every
   * RegularTimePeriod, so the two always agree.
   */
  private Class timePeriodClass;

  private static final String[] timeChartStrings = {
      xor(xorString("")),
      xor(xorString("")),
  };


  public TimeChartFormatter(AbstractChartFormatter.ImageType imageType, TimeChartFormatter.Period period) {
    super(imageType);
    timePeriodClass = period.getPeriodClass();
  }

  @Override
  protected JFreeChart createChart(Chart chart) {
    // Legend, tooltips and URLs follow the flags on the Chart, and the dataset comes from
    // createDataset.
    JFreeChart jFreeChart = ChartFactory.createXYStepChart(
        chart.getTitle(),
        chart.getCategoryTitle(),
        chart.getValueTitle(),
        createDataset(chart),
        PlotOrientation.VERTICAL,
        chart.isLegendVisible(),
        chart.isGenerateTooltips(),
        chart.isGenerateUrls());
    // The cast holds because the XY step chart that ChartFactory builds uses a DateAxis for its
    // domain.
    DateAxis domainAxis = (DateAxis) jFreeChart.getXYPlot().getDomainAxis();
    domainAxis.setDateFormatOverride(new SimpleDateFormat(timeChartStrings[0]));
    return jFreeChart;
  }

  private XYDataset createXYDataset(Chart chart) {
    TimeSeriesCollection timeSeriesCollection = new TimeSeriesCollection();
    TimeSeries timeSeries = new TimeSeries(timeChartStrings[1], timePeriodClass);
    timeSeriesCollection.addSeries(timeSeries);
    for (Date date : (List<Date>) (List) chart.getKeys()) {
      timeSeries.addOrUpdate(getTimePeriod(date), chart.getValues(date)[0]);
      if (HtmlMetricsFormatter.debugMode) {
        break;
      }
    }
    return timeSeriesCollection;
  }

  private TimeSeriesCollection createDataset(Chart chart) {
    TimeSeriesCollection timeSeriesCollection = new TimeSeriesCollection();
    TimeSeries timeSeries = new TimeSeries(timeChartStrings[1], timePeriodClass);
    timeSeriesCollection.addSeries(timeSeries);
    // The double cast through a raw List treats the keys as Dates, so a key of another type fails
    // with ClassCastException inside the loop.
    for (Date date : (List<Date>) (List) chart.getKeys()) {
      // Only values[0] is plotted. For example, with Hour, keys at 14:10 and 14:50 both map to the
      // 14:00 hour, and the second value replaces the first.
      timeSeries.addOrUpdate(getTimePeriod(date), chart.getValues(date)[0]);
      if (HtmlMetricsFormatter.debugMode) {
        break;
      }
    }
    return timeSeriesCollection;
  }

  private RegularTimePeriod getTimePeriod(Date date) {
    // Periods are computed in RegularTimePeriod's default time zone, so the bucket boundaries
    // follow that zone.
    return RegularTimePeriod.createInstance(timePeriodClass, date, RegularTimePeriod.DEFAULT_TIME_ZONE);
  }

  /**
   * Only single-character input is XORed, here with 0x72.
   */
  private static char[] xorString(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x72;
    }
    return chars;
  }

  private static String xor(char[] encryptedChars) {
    int len = encryptedChars.length;
    for (int i = 0; len > i; i++) {
      // The value 114 is used only when i % 5 == 4, because that index has no case.
      int key = 114;//0x72;
      switch (i % 5) {
        case 2: key = 0x4d;
          break;
        case 1: key = 0x69;//0x69;
          break;
        case 0: key = 0x4a;
          break;
        case 3: key = 0x2f;
          break;
      }
      encryptedChars[i] ^= key;
    }
    return new String(encryptedChars).intern();
  }

  /**
   * The time period each value of a time chart stands for.
   */
  public enum Period {
    MONTHLY(Month.class),
    DAILY(Day.class),
    HOURLY(Hour.class);

    /**
     * Holds the JFreeChart period class that TimeChartFormatter passes to TimeSeries and
     * RegularTimePeriod.createInstance.
     */
    private final Class periodClass;

    Period(Class periodClass) {
      this.periodClass = periodClass;
    }

    public Class getPeriodClass() {
      return periodClass;
    }
  }
}
