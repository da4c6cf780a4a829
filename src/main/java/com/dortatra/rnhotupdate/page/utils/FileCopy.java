/*
 * Copies assets bundled in the app to the file system: copyAssets walks an asset path recursively,
 * creating destination directories, and hands each leaf to copy, which streams it in 1 KB chunks.
 * Any exception from copy propagates out of copyAssets and stops the rest of the walk.
 */
package com.dortatra.rnhotupdate.page.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCopy {
    private static final int BUFFER_SIZE = 1024;

    /**
     * 复制asset文件
     */
    public static void copy(Context context,String sourcePath,String desPath) throws Exception {
        // Empty or null paths make copy a silent no-op.
        if(TextUtils.isEmpty(sourcePath)||TextUtils.isEmpty(desPath)){
            return;
        }
        File file = new File(desPath);
        // The mkdirs result is ignored; a missing parent then shows up as FileNotFoundException
        // from FileOutputStream.
        file.getParentFile().mkdirs();
        BufferedInputStream inBuff = null;
        BufferedOutputStream outBuff = null;
        Exception exception = null;
        try {
            //读取assets文件
            inBuff = new BufferedInputStream(context.getAssets().open(sourcePath));
            // 写入目标文件
            outBuff = new BufferedOutputStream(new FileOutputStream(file));

            byte[] b = new byte[BUFFER_SIZE];
            int len = 0;
            while ((len = inBuff.read(b)) != -1) {
                outBuff.write(b, 0, len);
            }
        } catch (FileNotFoundException e) {
            exception = new Exception(e);
        } catch (IOException e) {
            exception = new Exception(e);
        } finally {
            // Closing the output stream flushes its buffered bytes; an IOException here replaces
            // any earlier copy error.
            try {
                if (outBuff != null)
                    outBuff.close();
                if (inBuff != null)
                    inBuff.close();
            } catch (IOException e) {
                exception = new Exception(e);
            }
        }

        // Failures are wrapped and rethrown only after both streams are closed.
        if(exception!=null)
            throw exception;
    }


    /**
     * 复制asset文件
     * @param oldPath
     * @param newPath
     */
    public static int copyAssets(Context context, String oldPath, String newPath) throws Exception {
        // Returns -1 for empty paths, -2 when a destination directory cannot be created, and 1
        // otherwise; results of recursive calls are ignored.
        if(TextUtils.isEmpty(oldPath)||TextUtils.isEmpty(newPath))
            return -1;
        String separator = File.separator; //分隔符
            String fileNames[] = context.getResources().getAssets().list(oldPath);//获取assets目录下的所有文件及目录名
            // An empty listing is treated as a file, so an empty or missing asset directory is
            // also passed to copy.
            if (fileNames.length > 0) {//如果是目录
                File file = new File(newPath);
                if(!file.exists()&&!file.mkdirs())//目标文件夹不存在且创建失败
                    return -2;
                for (String fileName : fileNames) {
                    // Example: oldPath "www" listing {"a.js"} recurses with "www/a.js" and newPath
                    // + "/a.js".
                    copyAssets(context,oldPath + separator + fileName,newPath+separator+fileName);
                }
            } else {//如果是文件
                copy(context,oldPath,newPath);
            }
        return 1;
    }
}
