package com.elrorio.inet;

public interface VisitablePacket {
}
