/*
 * Streams server-side files into an HTTP response as attachments and removes files by path.
 * downloadCSV and downloadFile each do the same steps. They reset the response, set a
 * Content-Disposition header carrying the URL-encoded name, then copy the file bytes to the
 * response output stream. downloadFile and deleteFile first pass the path through
 * pathManipulation, which blanks any path containing "..". setDownloadHeader only sets the two
 * headers and leaves the body to the caller.
 */
package com.talletia.uedm.bms.tool.web.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.NetPermission;
import java.net.URLEncoder;
import java.nio.file.Files;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件下载工具
 *
 */
public class FileDownloadUtil {

    private static final Logger log = LoggerFactory.getLogger(FileDownloadUtil.class);

    /**
     * 导出文件通用方法
     *
     * @param response
     * @param file
     * @throws Exception
     */
    public static void downloadCSV(HttpServletResponse response, File file, String fileName) throws Exception {
        try {

            // Reset runs before the headers so that headers and buffered output already on the
            // response are discarded rather than mixed into the download.
            response.reset();
            response.setHeader("content-Type", "application/csv");
            // URLEncoder uses form encoding, so spaces become '+': "a b.csv" is sent as "a+b.csv".
            String fileNameEncode = URLEncoder.encode(fileName, "UTF-8");
            response.setHeader("Content-Disposition", "attachment;filename=" + fileNameEncode);

            try (InputStream inputStream = Files.newInputStream(file.toPath())) {
                IOUtils.copy(inputStream, response.getOutputStream());
            }
        } catch (Exception e) {
            throw e;
        }
    }

    public static void downloadFile(String filePath, HttpServletResponse response, String fileName) throws Exception {
        File downloadFile = new File(pathManipulation(filePath));
        try (OutputStream os = new BufferedOutputStream(response.getOutputStream());
             FileInputStream fistream = new FileInputStream(pathManipulation(filePath));
             InputStream bis = new BufferedInputStream(fistream)) {
            //如果输出流处于打开状态，清空
            response.reset();
            response.addHeader("Content-Disposition", "attachment;filename="
                    + URLEncoder.encode(fileName, "utf-8"));

            response.addHeader("Content-Length", "" + downloadFile.length());
            response.setContentType("application/vnd.ms-excel;charset=utf-8");
            response.setHeader("Access-Control-Allow-Origin", "*");
            byte[] buff = new byte[2048];
            // When a security manager is installed and denies this permission, a SecurityException
            // is thrown after the headers are set but before any body bytes are written.
            checkPerm();
            int buffLen = 0;
            // Copies in 2048-byte chunks until read returns -1; only buffLen bytes of each chunk
            // are written, since the last read may fill the buffer partially.
            while ((buffLen = bis.read(buff, 0, buff.length)) != -1) {
                os.write(buff, 0, buffLen);
            }
            os.flush();
        } catch (Exception e) {
            throw e;
        }
    }

    private static String pathManipulation(String path) {
        // A plain substring test, so any occurrence, such as "a..b", blanks the whole path.
        if (path.contains("..")) {
            log.error("path is error path=" + path);
            path = "";
        }
        return path;
    }

    private static void checkPerm() {
        SecurityManager sm = System.getSecurityManager();
        if (sm != null) {
            sm.checkPermission(new NetPermission("setResponseCache"));

        }
    }


    public static void deleteFile(String filePath) {
        File file = new File(pathManipulation(filePath));
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    public static void setDownloadHeader(HttpServletResponse response, String contentType, String fileName) {
        response.setHeader(GlobalConst.HTTP_HEADER_CONTENT_TYPE, contentType);
        // The file name is appended without encoding, unlike in the two download methods.
        response.setHeader(GlobalConst.HTTP_HEADER_CONTENT_DISPOSITION, "attachment;filename=".concat(fileName));

    }
}
