package com.elrorio.inet.mft;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The record format of the log files: an XML declaration as header, then each record as one
 * empty XML element whose attributes are the record's fields.
 */
public class DefaultRecordFormat implements RecordFormat {

    private static final String HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    private static final String ELEMENT = "record";
    private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    public void writeHeader(OutputStream output) throws IOException {
        output.write(HEADER.getBytes(StandardCharsets.UTF_8));
        output.write(RECORD_DELIMITER);
    }

    public void readHeader(InputStream input) throws IOException, RecordFormatException {
        String line = readLine(input);
        if (line == null || !line.startsWith("<?xml")) {
            throw new RecordFormatException("no log header: " + line);
        }
    }

    public void write(FileMetadata record, OutputStream output) throws IOException {
        output.write(format(record).getBytes(StandardCharsets.UTF_8));
        output.write(RECORD_DELIMITER);
    }

    public FileMetadata read(InputStream input) throws IOException, RecordFormatException {
        String line;
        do {
            line = readLine(input);
            if (line == null) {
                return null;
            }
        } while (line.trim().length() == 0);
        return parse(line);
    }

    public String format(FileMetadata record) {
        StringBuilder text = new StringBuilder("<").append(ELEMENT);
        Date date = record.getDate();
        if (date != null) {
            attribute(text, "date", Long.toString(date.getTime()));
        }
        attribute(text, "size", Long.toString(record.getSize()));
        attribute(text, "type", Integer.toString(record.getType()));
        attribute(text, "state", Integer.toString(record.getState()));
        attribute(text, "start", Long.toString(record.getStart()));
        attribute(text, "end", Long.toString(record.getEnd()));
        attribute(text, "name", record.getName());
        attribute(text, "path", record.getPath());
        attribute(text, "owner", record.getOwner());
        attribute(text, "group", record.getGroup());
        attribute(text, "alias", record.getAlias());
        attribute(text, "label", record.getLabel());
        attribute(text, "comment", record.getComment());
        return text.append("/>").toString();
    }

    public FileMetadata parse(String text) throws RecordFormatException {
        String line = text.trim();
        if (!line.startsWith("<" + ELEMENT) || !line.endsWith("/>")) {
            throw new RecordFormatException("not a log record: " + text);
        }
        Map<String, String> values = new LinkedHashMap<String, String>();
        Matcher matcher = ATTRIBUTE.matcher(line.substring(ELEMENT.length() + 1, line.length() - 2));
        while (matcher.find()) {
            values.put(matcher.group(1), unescape(matcher.group(2)));
        }
        try {
            FileMetadata record = new FileMetadata();
            if (values.containsKey("date")) {
                record.setDate(new Date(Long.parseLong(values.get("date"))));
            }
            record.setSize(Long.parseLong(value(values, "size", "0")));
            record.setType(Integer.parseInt(value(values, "type", "0")));
            record.setState(Integer.parseInt(value(values, "state", "0")));
            record.setStart(Long.parseLong(value(values, "start", "0")));
            record.setEnd(Long.parseLong(value(values, "end", "0")));
            record.setName(values.get("name"));
            record.setPath(values.get("path"));
            record.setOwner(values.get("owner"));
            record.setGroup(values.get("group"));
            record.setAlias(values.get("alias"));
            record.setLabel(values.get("label"));
            record.setComment(values.get("comment"));
            return record;
        } catch (NumberFormatException e) {
            throw new RecordFormatException("bad log record: " + text, e);
        }
    }

    private static String value(Map<String, String> values, String name, String defaultValue) {
        String value = values.get(name);
        return value != null ? value : defaultValue;
    }

    private static void attribute(StringBuilder text, String name, String value) {
        if (value == null) {
            return;
        }
        text.append(' ').append(name).append("=\"");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': text.append("&amp;"); break;
                case '<': text.append("&lt;"); break;
                case '>': text.append("&gt;"); break;
                case '"': text.append("&quot;"); break;
                case '\n': text.append("&#10;"); break;
                case '\r': text.append("&#13;"); break;
                default: text.append(c);
            }
        }
        text.append('"');
    }

    private static String unescape(String value) {
        return value.replace("&#13;", "\r").replace("&#10;", "\n").replace("&quot;", "\"")
                .replace("&gt;", ">").replace("&lt;", "<").replace("&amp;", "&");
    }

    private static String readLine(InputStream input) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = input.read()) != -1 && b != RECORD_DELIMITER[0]) {
            line.write(b);
        }
        if (b == -1 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }
}
