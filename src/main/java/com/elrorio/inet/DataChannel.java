package com.elrorio.inet;

import com.elrorio.inet.util.connection.Connection;

import com.elrorio.inet.ftp2.Data2;

public class DataChannel implements Data2 {
    private Object port;
    private boolean active;
    private ArgumentList argumentList;
    private DataChannel dataChannel;
    private SessionFactory sessionFactory;
    private String text;

    public DataChannel(String text, SessionFactory sessionFactory) {
        this.text = text;
        this.sessionFactory = sessionFactory;
    }

    public DataChannel(DataChannel dataChannel, String text, SessionFactory sessionFactory) {
        this.dataChannel = dataChannel;
        this.text = text;
        this.sessionFactory = sessionFactory;
    }

    public DataChannel(DataChannel dataChannel, String text, ArgumentList argumentList, SessionFactory sessionFactory) {
        this.dataChannel = dataChannel;
        this.text = text;
        this.argumentList = argumentList;
        this.sessionFactory = sessionFactory;
    }

    public boolean isActive() {
        return active;
    }

    public Object getPort() {
        return port;
    }

    public Connection openConnection() {
        return null;
    }
}
