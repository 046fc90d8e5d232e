package com.elrorio.inet;

public interface Request {
}
