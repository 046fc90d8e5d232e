package com.elrorio.inet;

public class ChannelPlugin implements EventHandler2 {
}
