package com.elrorio.inet;

public class StartEventHandler implements EventHandler2 {
    public void onStart(StartEvent startEvent) {
    }
}
