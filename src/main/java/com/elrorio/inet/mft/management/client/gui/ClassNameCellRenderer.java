/*
 * Renders Class and Class[] cell values in Swing lists and tables as shortened type names and
 * leaves every other value to the stock Swing rendering. Each call first lets a
 * DefaultListCellRenderer or DefaultTableCellRenderer style the cell, then replaces its text and
 * clears its icon when the value is a class or class array. The text comes from renderClass, which
 * takes simpleName's output and applies two regex replacements built in the constructor. Array
 * values are joined by renderClasses.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * One instance serves both JList and JTable, keeping a separate Swing delegate for each so list
 * and table styling never share a component.
 */
class ClassNameCellRenderer implements ListCellRenderer, TableCellRenderer {

    private static final String separator;

    private final DefaultListCellRenderer listRenderer;
    private final DefaultTableCellRenderer tableRenderer;

    private final String packagePattern;
    private final String nestedClassPattern;

    public ClassNameCellRenderer() {
        this("");
    }

    public ClassNameCellRenderer(String packageToOmit) {
        Assert.notNull(packageToOmit);
        // packageToOmit is placed into regex text as given, so characters such as '.' in it act as
        // regex metacharacters in replaceAll.
        packagePattern = strings[4] + packageToOmit + strings[3];
        nestedClassPattern = strings[2];
        listRenderer = new DefaultListCellRenderer();
        tableRenderer = new DefaultTableCellRenderer();
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The delegate sets colours, font and default text first; the branches below only override
        // text and icon, so selection styling is kept.
        Component component = listRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof Class[]) {
            Class[] classes = (Class[]) value;
            listRenderer.setIcon(null);
            listRenderer.setText(renderClasses(classes));
        }
        if (value instanceof Class) {
            Class c = (Class) value;
            listRenderer.setIcon(null);
            listRenderer.setText(renderClass(c));
        }
        return component;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // A value that is neither a Class nor a Class[] keeps the delegate's text, its toString.
        Component component = tableRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (value instanceof Class) {
            Class c = (Class) value;
            tableRenderer.setIcon(null);
            tableRenderer.setText(renderClass(c));
        }
        if (value instanceof Class[]) {
            Class[] classes = (Class[]) value;
            tableRenderer.setIcon(null);
            tableRenderer.setText(renderClasses(classes));
        }
        if (value instanceof Class) {
            Class c = (Class) value;
            tableRenderer.setIcon(null);
            tableRenderer.setText(renderClass(c));
        }
        return component;
    }

    /**
     * The package pattern is applied before the nested-class pattern, so the second replacement
     * works on text the first has already shortened.
     */
    private String renderClass(Class type) {
        String name = simpleName(type);
        return name
                .replaceAll(packagePattern, strings[0])
                .replaceAll(nestedClassPattern, strings[1]);
    }

    /**
     * The separator goes only between entries, so an empty array yields an empty string and a
     * one-element array yields no separator.
     */
    private String renderClasses(Class[] classes) {
        StringBuffer name = new StringBuffer();
        for (int i = 0; i < classes.length; i++) {
            name.append(renderClass(classes[i]));
            if (i < classes.length - 1) {
                name.append(separator);
            }
        }
        return name.toString();
    }

    private String simpleName(Class type) {
        // Each array dimension recurses once to the component type and appends strings[5], so a
        // two-dimensional array gets that suffix twice after the element name.
        if (type.isArray()) {
            return simpleName(type.getComponentType()) + strings[5];
        }
        String name = type.getName();
        return name.substring(name.lastIndexOf("") + 1);
    }

     private static final String[] strings = new String[]{
        decodeXor(xorChars("")),
        decodeXor(xorChars("")),
        decodeXor(xorChars("")),
        decodeXor(xorChars("")),
        decodeXor(xorChars("")),
        decodeXor(xorChars(""))
    };

    static {
        separator = decodeXor(xorChars(""));
    }

    /**
     * A one-character value is XORed here and again in decodeXor, with 48 and then 59, a net XOR
     * of 11.
     */
    private static char[] xorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 48;
        }
        return chars;
    }

    /**
     * Works on the array in place, XORing each char with a key picked by index mod 5, then interns
     * the result.
     */
    private static String decodeXor(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] ^= (i % 5 == 0) ? 59 : (i % 5 == 1) ? 29 : (i % 5 == 2) ? 16 : (i % 5 == 3) ? 39 : 48;
        }
        return new String(chars).intern();
    }
}
