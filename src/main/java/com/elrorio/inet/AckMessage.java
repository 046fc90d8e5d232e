package com.elrorio.inet;

public class AckMessage implements Resource2 {
}
