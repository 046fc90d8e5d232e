package com.incors.plaf.alloy;

import java.util.Properties;

import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Stand-in for the Alloy look and feel (INCORS), which no registry serves: a plain look and feel
 * that Swing can install (the Metal one under another name), with the static properties the
 * clients set before they install it.
 */
public class AlloyLookAndFeel extends MetalLookAndFeel {

    private static final Properties properties = new Properties();

    public static void setProperty(String key, String value) {
        properties.setProperty(key, value);
    }

    public String getName() {
        return "Alloy";
    }

    public String getID() {
        return "Alloy";
    }

    public String getDescription() {
        return "Stand-in for the Alloy look and feel";
    }
}
