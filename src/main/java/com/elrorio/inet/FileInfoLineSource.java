package com.elrorio.inet;

import com.elrorio.util.FileInfo;
import com.elrorio.util.FileInfoFormat;

public class FileInfoLineSource {
    private FileInfoFormat fileInfoFormat;
    private FileInfo[] fileInfos;

    public FileInfoLineSource(FileInfo[] fileInfos, FileInfoFormat fileInfoFormat) {
        this.fileInfos = fileInfos;
        this.fileInfoFormat = fileInfoFormat;
    }
}
