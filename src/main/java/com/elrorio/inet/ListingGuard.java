package com.elrorio.inet;

public class ListingGuard implements EventHandler2 {
}
