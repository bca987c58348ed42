/*
 * Downloads a file by FileID and writes it to the output path frame by frame, where each frame is
 * one header byte whose bits pick the payload length from frameSizes. Progress goes to onProgress
 * every 25 frames. onFinished gets the file and a duration, or null and 0 on failure.
 */
package com.weldazo.sdk.qplus.http.request;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

import com.weldazo.sdk.qplus.api.login.LoginUtils;
import com.weldazo.sdk.qplus.upload.ResponseCallback;

/**
 * 获取文件请求
 *
 */
public class GetFileRequest extends AuthenticatedRequest implements  ResponseCallback{
    private String outputPath;
    private static int[] frameSizes = {12, 13, 15, 17, 19, 20, 26, 31, 5, 6, 5, 5, 0, 0, 0, 0};
    /**
     * onError re-sends the request once, on LoginUtils.serverUrl, and then stops retrying.
     */
    private int retryCount = 1;
    public GetFileRequest(String username, String key, String output) {
        super("GetFile", username, key);

        outputPath = output;
    }

    public final void setFileId(String fileId) {
        this.addParam("FileID", fileId);
    }

    @Override
    public final boolean handleEntity(HttpEntity entity) {
        InputStream content = null;
        FileOutputStream fos = null;
        try {
            content = entity.getContent();
            BufferedInputStream bufin = new BufferedInputStream(content, 4096);
            File localFile = new File(outputPath);
            if(!localFile.exists()) {
                localFile.createNewFile();
            }
            fos = new FileOutputStream(localFile);



            DataInputStream dis = new DataInputStream(bufin);
            int ch;
            int frameSize;
            byte[] buffer = new byte[2046];

            long length = entity.getContentLength();
            int count = 0;
            float total = 0;

            while( (ch = dis.read()) != -1) {
                fos.write(ch);
                // Bits 3 to 6 of the header select the table entry. Header 0x3C gives (0x3C >> 3)
                // & 0x0F = 7, so a 31-byte payload follows.
                ch = (ch>>3)&0x0F;
                frameSize = frameSizes[ch];
                try {
                    // A final frame that is cut short throws EOFException and ends the loop, and
                    // its partial payload is not written.
                    dis.readFully(buffer, 0, frameSize);
                    fos.write(buffer, 0, frameSize);
                    count++;
                    // The total counts header plus payload, so a 31-byte frame adds 32.
                    total += (frameSize+1);
                    if((count%25) == 0) onProgress(total/length);
                } catch (EOFException e) {
                    break;
                }
            }
            // The "#!AMR" bytes are written after all frames, at the end of the file.
            fos.write("#!AMR".getBytes());
            fos.flush();
            onProgress(1.0f);
            // Duration is the frame count times 20, so 50 frames give 1000.
            onFinished(localFile, count * 20);
        } catch (Exception e) {
            onFinished(null, 0);
        } finally {
            if(content != null) {
                try {
                    content.close();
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

    @Override
    public void onSuccess() {

    }

    @Override
    public void onError(int error) {
        // The retry runs before the counter drops, so with retryCount 1 exactly one extra attempt
        // is made.
        if(retryCount > 0) {
            super.execute(LoginUtils.serverUrl, this);
            --retryCount;
        }
    }

    public void onFinished(File file, int duration) {

    }
}
