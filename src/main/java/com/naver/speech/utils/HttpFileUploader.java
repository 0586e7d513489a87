/*
 * Sends one multipart/form-data POST built by hand: the builder calls collect text fields and a
 * single file, and upload() writes each field part, then the file part with its Content-Type, then
 * the closing boundary, and then reads the status and body. addFile must be called before
 * upload(), because the file part is always written and file.getName() is read.
 */
package com.naver.speech.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * multipart/form-data POST of text parameters and one file.
 */
public class HttpFileUploader {
    /**
     * Each part starts with "--" plus this value, and the body ends with "--" plus this value plus
     * "--".
     */
    private static final String BOUNDARY = "HttpFileUploaderBoundary7e3a91";

    private URL url;
    /**
     * Kept in insertion order, so adding a name again replaces its value but keeps its first
     * place.
     */
    private Map<String, String> parameters = new LinkedHashMap<String, String>();
    private String filenameParameter = "file";
    private File file;
    private String contentType;
    /**
     * Set only when upload() gets a status, so a failed upload leaves the earlier value.
     */
    private String response;

    public HttpFileUploader(URL url) {
        this.url = url;
    }

    public HttpFileUploader addParameter(String name, String value) {
        parameters.put(name, value);
        return this;
    }

    public HttpFileUploader setFilenameParameter(String name) {
        this.filenameParameter = name;
        return this;
    }

    /**
     * Holds a single file, so a later call replaces the earlier one.
     */
    public HttpFileUploader addFile(File file, String contentType) {
        this.file = file;
        this.contentType = contentType;
        return this;
    }

    /**
     * Sends the request and keeps the response body for getResponse().
     * @return the HTTP status, or -1 when the request could not be made
     */
    public int upload() {
        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            OutputStream out = conn.getOutputStream();
            for (Map.Entry<String, String> e : parameters.entrySet()) {
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                        + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
            }
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + filenameParameter
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: " + contentType + "\r\n\r\n")
                    .getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            copy(in, out);
            in.close();
            // The leading CRLF ends the file bytes, and the trailing "--" marks the last part.
            out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            out.close();

            int status = conn.getResponseCode();
            // Bodies of statuses 400 and up come from the error stream, which can be null; an
            // empty response is then kept.
            InputStream body = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (body != null) {
                copy(body, text);
                body.close();
            }
            response = text.toString("UTF-8");
            conn.disconnect();
            return status;
        } catch (IOException e) {
            e.printStackTrace();
            // -1 tells a failed request apart from any HTTP status.
            return -1;
        }
    }

    public String getResponse() {
        return response;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
    }
}
