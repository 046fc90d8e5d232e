package com.elrorio.inet;

public interface ChannelResponder {
}
