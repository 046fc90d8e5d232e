package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.DefaultRecordFormat;
import com.elrorio.inet.mft.FileMetadata;
import com.elrorio.inet.mft.RecordFormat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * An export of a domain's text log (FileLogHandler's answer to a ReportRecordQuery, which BackupLogApplication
 * replays) reads the log files one after the other.
 */
class SequentialFileReaderTest {

    @TempDir
    File dir;

    @Test
    void aLogFileWithoutRecordsDoesNotEndTheExport() throws Exception {
        File[] files = {write("1.log", "a"), write("2.log"), write("3.log", "b", "c")};
        SequentialFileReader reader = new SequentialFileReader(new DefaultRecordFormat(), files);
        List<String> names = new ArrayList<String>();
        for (FileMetadata record; (record = reader.next()) != null; ) {
            names.add(record.getName());
        }
        reader.close();
        assertEquals(List.of("a", "b", "c"), names);
    }

    private File write(String fileName, String... names) throws Exception {
        File file = new File(dir, fileName);
        RecordFormat format = new DefaultRecordFormat();
        try (OutputStream out = new FileOutputStream(file)) {
            format.writeHeader(out);
            for (String name : names) {
                FileMetadata record = new FileMetadata();
                record.setName(name);
                format.write(record, out);
            }
        }
        return file;
    }
}
