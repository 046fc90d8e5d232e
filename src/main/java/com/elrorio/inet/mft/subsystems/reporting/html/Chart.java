package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data of one chart: a title, the titles of both axes, the names of its series and,
 * for each key of the category axis (in the order they were added), one value per series.
 */
public class Chart {
    private final String title;
    private final String categoryTitle;
    private final String valueTitle;
    private final String[] series;
    private final Map<Comparable, Number[]> values = new LinkedHashMap<Comparable, Number[]>();
    private boolean legendVisible;
    private boolean generateTooltips = true;
    private boolean generateUrls;

    public Chart(String title, String categoryTitle, String valueTitle) {
        this(title, categoryTitle, valueTitle, new String[]{valueTitle});
    }

    public Chart(String title, String categoryTitle, String valueTitle, String[] series) {
        Assert.notNull(series);
        this.title = title;
        this.categoryTitle = categoryTitle;
        this.valueTitle = valueTitle;
        this.series = series;
        this.legendVisible = series.length > 1;
    }

    public void addValue(Comparable key, Number value) {
        addValues(key, new Number[]{value});
    }

    public void addValues(Comparable key, Number[] keyValues) {
        Assert.notNull(key);
        Assert.isTrue(keyValues.length == series.length, "one value per series");
        values.put(key, keyValues);
    }

    public List<Comparable> getKeys() {
        return new ArrayList<Comparable>(values.keySet());
    }

    public Number[] getValues(Comparable key) {
        return values.get(key);
    }

    public String[] getSeries() {
        return series;
    }

    public String getTitle() {
        return title;
    }

    public String getCategoryTitle() {
        return categoryTitle;
    }

    public String getValueTitle() {
        return valueTitle;
    }

    public boolean isLegendVisible() {
        return legendVisible;
    }

    public boolean isGenerateTooltips() {
        return generateTooltips;
    }

    public boolean isGenerateUrls() {
        return generateUrls;
    }

}
