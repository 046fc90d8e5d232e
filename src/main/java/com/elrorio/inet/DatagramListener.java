package com.elrorio.inet;

public class DatagramListener implements EventHandler2 {
}
