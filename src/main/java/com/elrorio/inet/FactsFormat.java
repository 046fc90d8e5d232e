package com.elrorio.inet;

import com.elrorio.util.FileInfoFormat;

public class FactsFormat implements FileInfoFormat {
}
