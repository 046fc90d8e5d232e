package com.elrorio.inet;

public class ChannelResponse {
}
