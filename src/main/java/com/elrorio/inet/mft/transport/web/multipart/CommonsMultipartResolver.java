package com.elrorio.inet.mft.transport.web.multipart;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * The multipart resolver the web application's multipart filter loads by class name: it reads
 * the request with Commons FileUpload, keeping large files in the upload directory.
 */
public class CommonsMultipartResolver implements MultipartResolver {
    private long maxUploadSize = -1L;
    private File uploadTempDir;

    public void setMaxUploadSize(long maxUploadSize) {
        this.maxUploadSize = maxUploadSize;
    }

    public void setUploadTempDir(File uploadTempDir) {
        this.uploadTempDir = uploadTempDir;
    }

    public boolean isMultipart(HttpServletRequest request) {
        return ServletFileUpload.isMultipartContent(request);
    }

    public MultipartHttpServletRequest resolveMultipart(HttpServletRequest request) throws MultipartException {
        DiskFileItemFactory factory = new DiskFileItemFactory();
        if (uploadTempDir != null) {
            factory.setRepository(uploadTempDir);
        }
        ServletFileUpload upload = new ServletFileUpload(factory);
        upload.setSizeMax(maxUploadSize);
        String encoding = request.getCharacterEncoding();
        if (encoding != null) {
            upload.setHeaderEncoding(encoding);
        }
        try {
            return new Request(request, (List<FileItem>) upload.parseRequest(request), encoding);
        } catch (FileUploadException e) {
            throw new MultipartException(e.getMessage(), e);
        } catch (UnsupportedEncodingException e) {
            throw new MultipartException(e.getMessage(), e);
        }
    }

    public void cleanupMultipart(MultipartHttpServletRequest request) {
        for (MultipartFile[] files : request.getFileMap().values()) {
            for (MultipartFile file : files) {
                ((CommonsFile) file).item.delete();
            }
        }
    }

    private static class Request extends HttpServletRequestWrapper implements MultipartHttpServletRequest {
        private final Map<String, String[]> parameters = new LinkedHashMap<String, String[]>();
        private final Map<String, MultipartFile[]> files = new LinkedHashMap<String, MultipartFile[]>();

        Request(HttpServletRequest request, List<FileItem> items, String encoding) throws UnsupportedEncodingException {
            super(request);
            Map<String, List<String>> fields = new LinkedHashMap<String, List<String>>();
            Map<String, List<MultipartFile>> uploads = new LinkedHashMap<String, List<MultipartFile>>();
            for (FileItem item : items) {
                if (item.isFormField()) {
                    add(fields, item.getFieldName(), encoding != null ? item.getString(encoding) : item.getString());
                } else {
                    add(uploads, item.getFieldName(), new CommonsFile(item));
                }
            }
            for (Map.Entry<String, List<String>> field : fields.entrySet()) {
                parameters.put(field.getKey(), field.getValue().toArray(new String[0]));
            }
            for (Map.Entry<String, List<MultipartFile>> upload : uploads.entrySet()) {
                files.put(upload.getKey(), upload.getValue().toArray(new MultipartFile[0]));
            }
        }

        private static <T> void add(Map<String, List<T>> map, String name, T value) {
            List<T> values = map.get(name);
            if (values == null) {
                values = new ArrayList<T>();
                map.put(name, values);
            }
            values.add(value);
        }

        public Map<String, MultipartFile[]> getFileMap() {
            return files;
        }

        @Override
        public String getParameter(String name) {
            String[] values = getParameterValues(name);
            return values != null && values.length > 0 ? values[0] : null;
        }

        @Override
        public String[] getParameterValues(String name) {
            String[] values = parameters.get(name);
            return values != null ? values : super.getParameterValues(name);
        }

        @Override
        public Map getParameterMap() {
            Map<String, String[]> map = new LinkedHashMap<String, String[]>(super.getParameterMap());
            map.putAll(parameters);
            return map;
        }

        @Override
        public Enumeration getParameterNames() {
            return Collections.enumeration(getParameterMap().keySet());
        }
    }

    private static class CommonsFile implements MultipartFile {
        private final FileItem item;

        CommonsFile(FileItem item) {
            this.item = item;
        }

        public String getName() {
            String name = item.getName();
            if (name == null) {
                return null;
            }
            int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
            return name.substring(slash + 1);
        }

        public long getSize() {
            return item.getSize();
        }

        public InputStream getInputStream() throws IOException {
            return item.getInputStream();
        }
    }
}
