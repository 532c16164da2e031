/*
 * Caches downloaded byte arrays in memory, in an LRU cache keyed by URL, and mirrors each stored
 * array to a file under an imageCache folder on external storage. putData fills both layers, and
 * getData reads only memory. The static getGifDrawable and isFileExist look only at the disk copy,
 * so a GIF stays loadable after it has been evicted from memory.
 */
package com.selvovia.su.gif;

import android.os.Environment;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

public class MFileCache extends LruCache<String, byte[]> implements FileLoader.FileCache{
    public MFileCache(int maxSize) {
        super(maxSize);
    }

    /**
     * Each entry is weighed by its byte length, so maxSize is a total byte budget: with maxSize
     * 1048576, adding entries of 600000 and 500000 bytes exceeds it, and the least recently used
     * entry is evicted.
     */
    @Override
    protected int sizeOf(String key, byte[] value) {
        return value.length;
    }

    @Override
    public byte[] getData(String url) {
        return get(url);
    }

    @Override
    public void putData(String url, byte[] data) {
        // Null data is ignored, so neither memory nor disk is touched.
        if (data!=null) {
            put(url, data);
            createFileWithByte(data,url);
        }
    }


    private void createFileWithByte(byte[] bytes ,String url) {

        // For a URL ending in a/b/c.gif, the file name is c.gif, so two URLs that share this last
        // segment write to the same file; the static methods below derive names the same way.
        String  fileName = url.substring(url.lastIndexOf("/")+1);
        String sdpath = Environment.getExternalStorageDirectory()+"/";
        String mSavePath = sdpath+"Example_app"+"/"+"imageCache";
        File savefile = new File(mSavePath);
        if (!savefile.exists()) {
            savefile.mkdirs();
            Log.e("GifCache","gif: "+mSavePath );
        }
        File file = new File(mSavePath,fileName);
        FileOutputStream out = null;
        BufferedOutputStream buf = null;
        try {
            // Any older file with the same name is deleted first, so the new bytes replace it
            // entirely.
            if(file.exists()){
                file.delete();
            }
            file.createNewFile();
            out = new FileOutputStream(file);
            buf=new BufferedOutputStream(out);
            /*写入到文件*/
            buf.write(bytes);
            //将缓冲区数据写入到输出流
            buf.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(out!=null){
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(buf!=null){
                try {
                    buf.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    public static GifDrawable getGifDrawable(String url) throws IOException {

        String fileName = url.substring(url.lastIndexOf("/")+1);
        String sdpath = Environment.getExternalStorageDirectory()+"/";
        String mSavePath = sdpath+"Example_app"+"/"+"imageCache";
        File imgfile = new File(mSavePath,fileName);
        // Returns null rather than throwing when no disk copy exists; an IOException can still
        // come from decoding an existing file.
        if (!imgfile.exists()){
            return null;
        }else {
            return new GifDrawable(imgfile);
        }

    }
    public static boolean isFileExist(String fileName) {

        String bitmapName = fileName.substring(fileName.lastIndexOf("/")+1);
        String sdpath = Environment.getExternalStorageDirectory()+"/";
        String mSavePath = sdpath+"Example_app"+"/"+"imageCache";
        File imgfile = new File(mSavePath,bitmapName);
        return imgfile.exists();

    }


}
