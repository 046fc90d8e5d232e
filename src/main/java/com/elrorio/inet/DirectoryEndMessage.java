package com.elrorio.inet;

public class DirectoryEndMessage implements Resource2 {
}
