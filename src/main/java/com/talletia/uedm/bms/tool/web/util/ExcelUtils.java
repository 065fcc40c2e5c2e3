/*
 * Exports lists as CSV through EasyExcel, sizing each column to its longest cell. The output can
 * go to a given file, to an HTTP download response, or to a dated file under a local directory.
 * Column layout comes from the class passed as tClass. Failures are logged and rethrown as
 * BusinessException with FAILED, and createDir and getDate support the local variant.
 */
package com.talletia.uedm.bms.tool.web.util;

import com.alibaba.excel.EasyExcelFactory;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.support.ExcelTypeEnum;
import com.alibaba.excel.write.metadata.WriteSheet;
import com.alibaba.excel.write.style.column.LongestMatchColumnWidthStyleStrategy;
import com.talletia.uedm.bms.tool.web.common.enums.StatusCode;
import com.talletia.uedm.bms.tool.web.common.exception.BusinessException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * excel生成工具
 */
public class ExcelUtils {

    /**
     * 日志
     */
    private static final Logger log = LoggerFactory.getLogger(ExcelUtils.class);

    /**
     * 导出单个sheet的csv格式文件
     *
     * @param dataList 要导出的列表数据
     * @param tClass 导出数据列表的对应类
     */
    public static void exportSingleCsv(File file, String sheetName, List<?> dataList, Class<?> tClass) {
        ExcelWriter excelWriter = null;
        try {
            // The parent directories and an empty file are created first so that EasyExcel has a
            // target to open.
            if (!file.exists()) {
                FileUtils.createParentDirectories(file);
                file.createNewFile();
            }
            excelWriter =
                EasyExcelFactory.write(file).registerWriteHandler(new LongestMatchColumnWidthStyleStrategy()).excelType(
                    ExcelTypeEnum.CSV).charset(StandardCharsets.UTF_8).build();

            WriteSheet sheet = new WriteSheet();
            sheet.setSheetNo(1);
            sheet.setSheetName(sheetName);
            sheet.setClazz(tClass);

            excelWriter.write(dataList, sheet);
            excelWriter.finish();
        } catch (Exception e) {
            // finish is still called on failure so the writer releases the file before the
            // exception propagates.
            if (excelWriter != null) {
                excelWriter.finish();
            }
            log.error("Export csv error", e);
            throw new BusinessException(StatusCode.FAILED);
        }
    }

    /**
     * 导出单个sheet的csv格式文件
     *
     *@param response 客户端输出
     * @param sheetName sheet表名
     * @param dataList 要导出的列表数据
     * @param tClass 导出数据列表的对应类
     * @param <T> <T>
     */
    public static <T> void exportSingleSheet(HttpServletResponse response, String sheetName, List<T> dataList,
        Class<T> tClass) {
        ExcelWriter excelWriter = null;
        try {
            // reset clears earlier headers and any buffered body so the CSV is the only content.
            // It has to run before the output stream is obtained.
            response.reset();
            response.setHeader("content-Type", "application/csv");
            // The download name is the sheet name followed by the current time in parentheses. It
            // is URL-encoded as UTF-8 so non-ASCII sheet names survive the header; for example, a
            // space becomes +.
            String fileName = sheetName + "-(" + DateTimeUtils.getCurrentTime() + ")" + ".csv";
            String encode = URLEncoder.encode(fileName, "UTF-8");
            response.setHeader("Content-Disposition", "attachment;filename=" + encode);

            excelWriter =
                EasyExcelFactory.write(response.getOutputStream()).registerWriteHandler(
                    new LongestMatchColumnWidthStyleStrategy()).excelType(ExcelTypeEnum.CSV).charset(
                    StandardCharsets.UTF_8).build();

            WriteSheet sheet = new WriteSheet();
            sheet.setSheetNo(BigDecimal.ONE.intValue());
            sheet.setSheetName(sheetName);
            sheet.setClazz(tClass);

            excelWriter.write(dataList, sheet);
            excelWriter.finish();
        } catch (Exception e) {
            log.error("export history alarm error.", e);
            throw new BusinessException(StatusCode.FAILED);
        }
    }

    /**
     * write single sheet to local.
     *
     * @param url url 本地文件存储路径
     * @param sheetName sheet表名
     * @param type 子目录名
     * @param dataList 要导出的列表数据
     * @param tClass tClass
     * @param <T> <T>
     */
    public static <T> void exportSingleSheetLocal(String url, String sheetName, String type, List<T> dataList,
        Class<T> tClass) {
        OutputStream out = null;
        try {
            // The target is url/type/<yyyy-MM-dd>.csv, so all calls on the same day write to one
            // file.
            String realUrl = url + File.separator + type;
            File dir = new File(realUrl);
            createDir(dir);
            String fileName = getDate() + ".csv";
            File file = new File(realUrl + File.separator + fileName);
            file.setWritable(true);
            // Append mode makes a later export on the same day add its output after the existing
            // content instead of replacing it.
            out = new FileOutputStream(file, true);
            ExcelWriter excelWriter =
                EasyExcelFactory.write(out).registerWriteHandler(new LongestMatchColumnWidthStyleStrategy()).excelType(
                    ExcelTypeEnum.CSV).build();
            WriteSheet sheet = new WriteSheet();
            sheet.setSheetNo(BigDecimal.ONE.intValue());
            sheet.setSheetName(sheetName);
            sheet.setClazz(tClass);
            excelWriter.write(dataList, sheet);
            excelWriter.finish();
        } catch (Exception e) {
            log.error(sheetName + " export error.", e);
            throw new BusinessException(StatusCode.FAILED);
        } finally {
            // The stream is closed in every case, while the writer itself is finished only on
            // success.
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * 创建文件夹.
     */
    public static void createDir(File url) {
        String urlStr;

        // A null path or one without a parent is ignored. Otherwise the parent is created with
        // mkdir and the full path with mkdirs, and a failure of either goes unreported.
        if (url == null || url.getParentFile() == null) {
            return;
        }
        urlStr = url.getParentFile().toString();
        File file = new File(urlStr);

        if (!file.exists()) {
            file.mkdir();
        }
        file = new File(url.toString());

        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * 获取日期.
     *
     * @return String类型的日期
     */
    public static String getDate() {
        // LocalDateTime.now uses the system default time zone, so the file name changes at local
        // midnight.
        final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        String date = LocalDateTime.now().format(DATE_TIME_FORMATTER);
        return date;
    }
}
