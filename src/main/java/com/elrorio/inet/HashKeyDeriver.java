package com.elrorio.inet;

public class HashKeyDeriver extends KeyDeriver {
}
