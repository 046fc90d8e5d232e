package com.elrorio.inet;

public class FailureEventHandler implements EventHandler2 {
}
