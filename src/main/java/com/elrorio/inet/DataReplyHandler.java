package com.elrorio.inet;

public class DataReplyHandler implements EventHandler2 {
}
