package org.dallelia.common.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 压缩和解压缩
 * {@link GZIPOutputStream}
 * {@link GZIPInputStream}
 */
public final class GzipCompressUtil {

    private GzipCompressUtil() { }

    private static final int BUFFER_SIZE = 4096;

    /**
     * 压缩通用
     * @param data byte[]
     * @return byte[]
     */
    public static byte[] compress(byte[] data) throws IOException {
        // 压缩
        try (ByteArrayInputStream ins = new ByteArrayInputStream(data);
             ByteArrayOutputStream outs = new ByteArrayOutputStream()) {
            compress(ins, outs);
            // Closing the GZIP stream inside compress writes the trailer before toByteArray reads
            // outs.
            data = outs.toByteArray();
            return data;
        }
    }

    /**
     * 文件压缩
     * @param srcFile 源文件
     * @throws IOException ioe
     */
    public static void compress(File srcFile) throws IOException {
        // 创建gz 文件压缩包
        compress(srcFile, new File(srcFile + ".gz"));
    }

    public static void compress(File srcFile, File destFile) throws IOException {
        try (FileInputStream fis = new FileInputStream(srcFile);
             FileOutputStream fos = new FileOutputStream(destFile)
        ) {
            compress(fis, fos);
        }
    }

    /**
     * 压缩流, 输出流会被关闭
     * @param ins 输入流
     * @param outs gz 输出流, 不是 GZIPOutputStream
     * @throws IOException ioe
     */
    public static void compress(InputStream ins, OutputStream outs) throws IOException {
        // Closing the GZIPOutputStream also closes outs and writes the gzip trailer; ins is left
        // open.
        try (OutputStream o = new GZIPOutputStream(outs);) {
            byte[] data = new byte[BUFFER_SIZE];
            int count;
            // The loop stops at the first read returning 0 or -1.
            while ((count = ins.read(data)) > 0) {
                o.write(data, 0, count);
            }
        }
    }

    /**
     * 解压缩通用
     * @param data byte[]
     * @return byte[]
     */
    public static byte[] decompress(byte[] data) throws IOException {
        try (ByteArrayInputStream ins = new ByteArrayInputStream(data);
             ByteArrayOutputStream outs = new ByteArrayOutputStream()) {
            decompress(ins, outs);
            data = outs.toByteArray();
            return data;
        }
    }

    /**
     * 解压缩
     * @param srcFile 源文件
     * @throws IOException ioe
     */
    public static void decompress(File srcFile) throws IOException {
        // The last three chars are dropped unchecked, assuming a ".gz" suffix; a shorter path
        // throws StringIndexOutOfBoundsException.
        String destPath = srcFile.getAbsolutePath();
        // 将 *.gz 后缀名去掉
        destPath = destPath.substring(0, destPath.length() - 3);
        // 创建目标文件
        decompress(srcFile, new File(destPath));
    }

    public static void decompress(
            File srcFile, File destFile) throws IOException {
        try (FileInputStream fis = new FileInputStream(srcFile);
             FileOutputStream fos = new FileOutputStream(destFile)
        ) {
            decompress(fis, fos);
        }
    }

    /**
     * 解压缩流, 输入流会被关闭
     * @param ins gz 输入流, 不是 GZIPInputStream
     * @param outs 解压缩输出流
     * @throws IOException ioe
     */
    public static void decompress(InputStream ins,
                                  OutputStream outs) throws IOException {
        // Only the input side is closed here; outs stays open, so the caller closes it.
        try (InputStream i = new GZIPInputStream(ins);) {
            byte[] data = new byte[BUFFER_SIZE];
            int count;
            while ((count = i.read(data)) > 0) {
                outs.write(data, 0, count);
            }
        }
    }
}
