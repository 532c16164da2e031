package com.selvovia.su.gif;

/**
 * Holds the cache contract that MFileCache implements for downloaded GIF bytes.
 */
public class FileLoader {

    /**
     * Byte cache keyed by URL.
     */
    public interface FileCache {
        byte[] getData(String url);

        void putData(String url, byte[] data);
    }
}
