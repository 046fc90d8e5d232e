package com.elrorio.inet;

public interface HelpRequestHandler {
}
