package com.elrorio.inet;

public class Packet3 {
    private int checksum;
    private byte[] payload;
    private TransferType transferType;
    private int value;
    private byte[] bytes;

    public Packet3(byte[] bytes, int value, TransferType transferType) {
        this.bytes = bytes;
        this.value = value;
        this.transferType = transferType;
    }

    public byte[] getPayload() {
        return payload;
    }

    public int getChecksum() {
        return checksum;
    }

    public Object getTransferType() {
        return transferType;
    }
}
