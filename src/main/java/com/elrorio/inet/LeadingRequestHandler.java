package com.elrorio.inet;

public class LeadingRequestHandler implements EventHandler2 {
}
