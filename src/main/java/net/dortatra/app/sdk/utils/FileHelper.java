/*
 * Reads a whole text file as UTF-8 into one string, and writes or appends strings to files,
 * creating parent directories first. Each method opens and closes its own stream, so the methods
 * share no state and need no call order.
 */
package net.dortatra.app.sdk.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * 文件操作帮助类.
 * Read本地文件.
 */

public class FileHelper {

    /**
     * Builds the result line by line and ends each line with "\n", so the result ends with a
     * newline even when the file does not. A read error inside the try is printed, and the text
     * read so far is returned.
     */
    public static String readFileByBytes(String path) throws Exception {
        File file = new File(path);
        StringBuffer sb = new StringBuffer();
        // A missing path or a directory goes to the else branch and throws, instead of returning
        // an empty string.
        if (file.isFile() && file.exists())  {
            try {
                String encoding = "UTF-8";
                InputStreamReader read = new InputStreamReader(new FileInputStream(file), encoding);// 考虑到编码格式
                BufferedReader bufferedReader = new BufferedReader(read);
                String lineTxt = null;
                while ((lineTxt = bufferedReader.readLine()) != null)
                {
                    sb.append(lineTxt).append("\n");
                }
                bufferedReader.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            throw new Exception("找不到指定的文件，请确认文件路径是否正确 path:" + file.getAbsolutePath());
        }
        return sb.toString();
    }
    public static void reSetContent(String filePath,String content ) throws Exception {
        File file = new File(filePath);
        // Creates any missing parent folders so that FileOutputStream can open a file in a new
        // directory.
        file.getParentFile().mkdirs();
        // Without the append flag the stream truncates an existing file, so its old content is
        // replaced.
        OutputStream stream =  new FileOutputStream(file);
        // getBytes() uses the platform default charset, while readFileByBytes decodes as UTF-8.
        stream.write(content.getBytes());
        stream.flush();
        stream.close();
    }
    public static void append(String filePath,String content ) throws Exception {
        File file = new File(filePath);
        file.getParentFile().mkdirs();
        OutputStream stream =  new FileOutputStream(file,true);
        stream.write(content.getBytes());
        // Ends every appended entry with CRLF, so each call adds exactly one line.
        stream.write("\r\n".getBytes());
        stream.flush();
        stream.close();
    }
}
