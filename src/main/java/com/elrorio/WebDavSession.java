package com.elrorio;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Base64;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A session with a WebDAV server (HTTP or HTTPS, basic sign-in): PROPFIND for
 * listings, sizes and dates, GET, PUT, DELETE, MKCOL, MOVE.
 */
public class WebDavSession extends RemoteSession {

    private static final String DAV = "DAV:";

    private final URI base;
    private final String authorization;
    private HttpClient http;
    private String directory = "/";

    public WebDavSession(String url, String username, String password) {
        this.base = URI.create(url.endsWith("/") ? url : url + "/");
        this.authorization = "Basic " + Base64.getEncoder().encodeToString(
                (username + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    public void connect() throws ProcessingException {
        HttpClient.Builder builder = HttpClient.newBuilder();
        if (timeout > 0) {
            builder.connectTimeout(Duration.ofMillis(timeout));
        }
        http = builder.build();
        try {
            propfind("", 0);
            connected(base.getHost());
        } catch (ProcessingException e) {
            http = null;
            throw e;
        }
    }

    public void disconnect() {
        http = null;
    }

    public boolean isConnected() {
        return http != null;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) throws ProcessingException {
        String path = resolve(directory.endsWith("/") ? directory : directory + "/");
        propfind(path, 0);
        this.directory = path;
    }

    public Enumeration getDirListing() throws ProcessingException {
        Vector infos = new Vector();
        NodeList responses = propfind(directory, 1).getElementsByTagNameNS(DAV, "response");
        String self = base.resolve(relative(directory)).getRawPath();
        for (int i = 0; i < responses.getLength(); i++) {
            Element response = (Element) responses.item(i);
            String href = text(response, "href");
            if (href == null || URI.create(href).getRawPath().equals(self)) {
                continue;
            }
            String name = href.endsWith("/") ? href.substring(0, href.length() - 1) : href;
            name = URLDecoder.decode(name.substring(name.lastIndexOf('/') + 1), StandardCharsets.UTF_8);
            boolean collection = response.getElementsByTagNameNS(DAV, "collection").getLength() > 0;
            infos.addElement(new RemoteFileInfo(name, collection));
        }
        return infos.elements();
    }

    public Enumeration getNameListing() throws ProcessingException {
        Vector names = new Vector();
        for (Enumeration e = getDirListing(); e.hasMoreElements();) {
            names.addElement(((RemoteFileInfo) e.nextElement()).getFilename());
        }
        return names.elements();
    }

    public Date getFileTimestamp(String path) throws ProcessingException {
        String value = text(propfind(resolve(path), 0).getDocumentElement(), "getlastmodified");
        if (value == null) {
            return null;
        }
        try {
            return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(value);
        } catch (java.text.ParseException e) {
            throw new ProcessingException(value, e);
        }
    }

    public long getFileSize(String path) throws ProcessingException {
        String value = text(propfind(resolve(path), 0).getDocumentElement(), "getcontentlength");
        return value == null ? -1 : Long.parseLong(value.trim());
    }

    public void deleteFile(String path) throws ProcessingException {
        send(request(resolve(path)).DELETE(), HttpResponse.BodyHandlers.discarding());
    }

    public void deleteDir(String path) throws ProcessingException {
        String dir = resolve(path);
        send(request(dir.endsWith("/") ? dir : dir + "/").DELETE(), HttpResponse.BodyHandlers.discarding());
    }

    public void makeDirectory(String path) throws ProcessingException {
        send(request(resolve(path)).method("MKCOL", HttpRequest.BodyPublishers.noBody()),
                HttpResponse.BodyHandlers.discarding());
    }

    public void rename(String from, String to) throws ProcessingException {
        send(request(resolve(from)).header("Destination", base.resolve(relative(resolve(to))).toString())
                .method("MOVE", HttpRequest.BodyPublishers.noBody()), HttpResponse.BodyHandlers.discarding());
    }

    public void upload(File local, String remotePath) throws ProcessingException {
        try {
            send(request(resolve(remotePath)).PUT(HttpRequest.BodyPublishers.ofFile(local.toPath())),
                    HttpResponse.BodyHandlers.discarding());
        } catch (FileNotFoundException e) {
            throw new ProcessingException(e.getMessage(), e);
        }
    }

    public void download(String remotePath, File local) throws ProcessingException {
        send(request(resolve(remotePath)).GET(), HttpResponse.BodyHandlers.ofFile(local.toPath()));
    }

    private Document propfind(String path, int depth) throws ProcessingException {
        HttpRequest.Builder request = request(path).header("Depth", String.valueOf(depth))
                .method("PROPFIND", HttpRequest.BodyPublishers.noBody());
        byte[] body = send(request, HttpResponse.BodyHandlers.ofByteArray()).body();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
        } catch (Exception e) {
            throw new ProcessingException(String.valueOf(e.getMessage()), e);
        }
    }

    private HttpRequest.Builder request(String path) throws ProcessingException {
        if (http == null) {
            throw new ProcessingException(base.toString());
        }
        HttpRequest.Builder builder = HttpRequest.newBuilder(base.resolve(relative(path)))
                .header("Authorization", authorization);
        if (timeout > 0) {
            builder.timeout(Duration.ofMillis(timeout));
        }
        return builder;
    }

    private <T> HttpResponse<T> send(HttpRequest.Builder request, HttpResponse.BodyHandler<T> handler)
            throws ProcessingException {
        try {
            HttpResponse<T> response = http.send(request.build(), handler);
            if (debug && debugStream != null) {
                debugStream.println(response.request().method() + " " + response.uri() + " " + response.statusCode());
            }
            if (response.statusCode() / 100 != 2) {
                throw new ProcessingException(response.statusCode() + " " + response.uri());
            }
            return response;
        } catch (IOException e) {
            throw new ProcessingException(String.valueOf(e.getMessage()), e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ProcessingException(String.valueOf(e.getMessage()), e);
        }
    }

    /** @return the path made absolute against the current directory */
    private String resolve(String path) {
        return path.startsWith("/") ? path : directory + path;
    }

    /** @return the path relative to the base URL, its characters escaped */
    private static String relative(String path) {
        String[] parts = (path.startsWith("/") ? path.substring(1) : path).split("/", -1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append('/');
            }
            sb.append(encode(parts[i]));
        }
        return sb.toString();
    }

    private static String encode(String part) {
        return java.net.URLEncoder.encode(part, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String text(Element element, String name) {
        NodeList list = element.getElementsByTagNameNS(DAV, name);
        return list.getLength() == 0 ? null : list.item(0).getTextContent();
    }
}
