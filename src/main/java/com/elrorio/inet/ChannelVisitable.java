package com.elrorio.inet;

public interface ChannelVisitable {
}
