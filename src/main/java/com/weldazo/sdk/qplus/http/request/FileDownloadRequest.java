/*
 * Streams a response body into the file at the output path. Progress is reported through
 * onProgress and the result through onFinished, both of which callers override.
 */
package com.weldazo.sdk.qplus.http.request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

import com.weldazo.sdk.qplus.upload.ResponseCallback;

/**
 * 文件下载请求
 *
 */
public class FileDownloadRequest extends AuthenticatedRequest implements ResponseCallback{
    private String filePath;

    public FileDownloadRequest(String url, String output, String username, String key) {
        super("", username, key);
        filePath = output;
    }

    @Override
    public final boolean handleEntity(HttpEntity entity) {
        InputStream input = null;
        FileOutputStream fos = null;
        try {
            input = entity.getContent();
            // Progress is bytes written divided by this length, so 8196 of 16392 bytes reports
            // 0.5.
            long length = entity.getContentLength();
            fos = new FileOutputStream(filePath);
            int byte_read;
            byte[] buf = new byte[8196];
            float read_bytes = 0;
            onProgress(read_bytes);
            while ((byte_read = input.read(buf)) > 0) {
                fos.write(buf, 0, byte_read);
                read_bytes += byte_read;
                onProgress(read_bytes / length);
            }
            fos.flush();
            // After the last chunk, 1.0 is reported before onFinished receives the written file.
            onProgress(1.0f);
            onFinished(new File(filePath));
        } catch (Exception e) {
            // On any failure onFinished gets null, yet handleEntity still returns true.
            onFinished(null);
        } finally {
            if(input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
            if(fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
        return true;
    }

    public void onFinished(File file) {

    }

}
