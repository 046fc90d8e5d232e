package com.elrorio.inet;

import com.elrorio.inet.util.ConnectionParameters;

public interface ChannelFactory {
    public static Channel open(int value, int value2, ConnectionParameters connectionParameters, ConnectionParameters connectionParameters2, ConnectionManager connectionManager) {
        return null;
    }
}
