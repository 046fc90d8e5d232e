package com.elrorio.inet;

import com.elrorio.inet.ftp2.Data2;

public class ProtocolData implements Data2 {
    private ArgumentList argumentList;
    private ProtocolData protocolData;
    private FileProtocolSession fileProtocolSession;
    private String text;

    public ProtocolData(String text, FileProtocolSession fileProtocolSession) {
        this.text = text;
        this.fileProtocolSession = fileProtocolSession;
    }

    public ProtocolData(ProtocolData protocolData, String text, FileProtocolSession fileProtocolSession) {
        this.protocolData = protocolData;
        this.text = text;
        this.fileProtocolSession = fileProtocolSession;
    }

    public ProtocolData(ProtocolData protocolData, String text, ArgumentList argumentList, FileProtocolSession fileProtocolSession) {
        this.protocolData = protocolData;
        this.text = text;
        this.argumentList = argumentList;
        this.fileProtocolSession = fileProtocolSession;
    }
}
