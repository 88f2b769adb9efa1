/*
 * Builds a multipart/form-data POST body by hand for Volley: each text parameter as a part, then
 * each file part returned by the subclass's getFileParts, then the closing delimiter. The boundary
 * is fixed when the instance is created and is shared by getBodyContentType and every delimiter
 * written in getBody, so the header and the body agree. Subclasses fill params, which go out as
 * text parts rather than URL-encoded fields, and return their files keyed by form field name.
 */
package app.account;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Multipart form-data request: text parameters followed by file parts.
 */
public abstract class BaseMultipartRequest extends StringRequest {

    private static final String CRLF = "\r\n";

    /**
     * Data holder for a file part
     */
    public static class FilePart {

        public final String fileName;
        public final byte[] data;
        public final String contentType;

        public FilePart(String fileName, byte[] data, String contentType) {
            this.fileName = fileName;
            this.data = data;
            this.contentType = contentType;
        }
    }

    public final Map<String, String> headers = new HashMap<>();
    public final Map<String, String> params = new HashMap<>();
    /**
     * Hex text of the creation time in milliseconds; it stays the same for the life of the
     * request.
     */
    public final String boundary = Long.toHexString(System.currentTimeMillis());

    public BaseMultipartRequest(AccountApi.Endpoint endpoint, Response.Listener<String> successListener, Response.ErrorListener errorListener) {
        super(1 /* POST */, endpoint.url, successListener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Called once per getBody and must not return null, because getBody calls size() on the
     * result; the keys become the parts' field names.
     */
    public abstract Map<String, BaseMultipartRequest.FilePart> getFileParts();

    @Override
    public String getBodyContentType() {
        // getBody must delimit parts with this same boundary so the header matches the body.
        return "multipart/form-data;boundary=" + boundary;
    }

    /**
     * Layout for one text and one file part: --B, disposition, blank line, value; --B, disposition
     * with filename, optional Content-Type, blank line, bytes; then --B--. An IOException is
     * printed and makes the method return null.
     */
    @Override
    public byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        try {

            // populate text payload
            Map<String, String> params = this.params;
            if (params != null && params.size() > 0) {
                String encoding = "UTF-8";
                writeTextParts(dos, params, encoding);
            }

            // populate file payload
            Map<String, FilePart> fileFilePart = getFileParts();
            if (fileFilePart.size() > 0) {
                writeFileParts(dos, fileFilePart);
            }

            // send multipart form data necessary after file data...
            dos.writeBytes("--" + boundary + "--" + CRLF);

            return bos.toByteArray();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * encoding appears only in the error message; writeTextPart always encodes values as UTF-8.
     */
    public final void writeTextParts(DataOutputStream dos, Map<String, String> params, String encoding) throws IOException {
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                writeTextPart(dos, entry.getKey(), entry.getValue());
            }

        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + encoding, uee);
        }
    }

    public final void writeTextPart(DataOutputStream dataOutputStream, String name, String value) throws IOException {
        // The value is written as UTF-8; writeBytes would keep only the low 8 bits of each char.
        dataOutputStream.writeBytes("--" + boundary + CRLF);
        // The name goes through writeBytes, which keeps only the low 8 bits of each char, so field
        // names need to be ASCII.
        dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + CRLF);
        dataOutputStream.writeBytes(CRLF);
        dataOutputStream.write((value + CRLF).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    public final void writeFileParts(DataOutputStream dos, Map<String, FilePart> fileFilePart) throws IOException {
        for (Map.Entry<String, FilePart> entry : fileFilePart.entrySet()) {
            BaseMultipartRequest.FilePart fileData = entry.getValue();
            String fieldName = entry.getKey();

            dos.writeBytes("--" + boundary + CRLF);

            // the headers we're sending
            dos.writeBytes("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileData.fileName + "\"" + CRLF);

            //file MIME
            if (fileData.contentType != null && !fileData.contentType.trim().isEmpty()) {
                dos.writeBytes("Content-Type: " + fileData.contentType + CRLF);
            }

            dos.writeBytes(CRLF);

            //writing the file bytes
            final ByteArrayInputStream inputStream = new ByteArrayInputStream(fileData.data);
            // Copies data in chunks of at most 1 MiB: 2.5 MiB goes out as 1 MiB, 1 MiB and 0.5
            // MiB, then available() is 0, the zero-length read returns no bytes and the loop ends.
            // Empty data writes nothing between the blank line and the trailing CRLF.
            int bytesAvailable = inputStream.available();
            int maxBufferSize = 1024 * 1024;
            int bufferSize = Math.min(bytesAvailable, maxBufferSize);
            byte[] buffer = new byte[bufferSize];

            // read file and write it into form...
            int bytesRead = inputStream.read(buffer, 0, bufferSize);

            while (bytesRead > 0) {
                dos.write(buffer, 0, bufferSize);
                bytesAvailable = inputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = inputStream.read(buffer, 0, bufferSize);
            }
            // Ends the part's data so the next delimiter starts on its own line.
            dos.writeBytes(CRLF);
        }
    }
}
