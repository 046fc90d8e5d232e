package com.elrorio.inet;

import com.elrorio.inet.ftp2.StatusLine;

public class MessageBuilder {
    public void add(StatusLine statusLine) {
    }
}
