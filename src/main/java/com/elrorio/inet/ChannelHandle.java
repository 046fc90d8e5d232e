package com.elrorio.inet;

public class ChannelHandle {
}
