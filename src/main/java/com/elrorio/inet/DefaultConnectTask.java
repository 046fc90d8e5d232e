package com.elrorio.inet;

public class DefaultConnectTask implements Command {
}
