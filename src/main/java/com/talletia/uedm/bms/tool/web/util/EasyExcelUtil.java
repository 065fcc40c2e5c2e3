/*
 * Writes a collection to a CSV file through EasyExcel, using one header row of plain strings. It
 * first creates the file and its parent directories when they are missing. Any failure is rethrown
 * as a BusinessException with EXPORT_FAILED and the original cause.
 */
package com.talletia.uedm.bms.tool.web.util;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.support.ExcelTypeEnum;
import com.alibaba.excel.write.builder.ExcelWriterBuilder;
import com.talletia.uedm.bms.tool.web.common.enums.StatusCode;
import com.talletia.uedm.bms.tool.web.common.exception.BusinessException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;

/**
 * easy excel 操作类
 */
public class EasyExcelUtil {

    /**
     * write.
     *
     * @param data data
     */
    public static void writeCsv(File file, String sheetName, List<String> header, Collection<?> data)
        throws BusinessException {
        ExcelWriterBuilder builder = null;
        try {
            // EasyExcel expects each column header as a list of header rows, so every name becomes
            // a one-element list; for example, [a, b] becomes [[a], [b]].
            List<List<String>> headers =
                header.stream().map(item -> {
                    List<String> list = new ArrayList<>();
                    list.add(item);
                    return list;
                }).collect(Collectors.toList());
            // An existing file is not truncated here; it is reused as the write target.
            if (!file.exists()) {
                FileUtils.createParentDirectories(file);
                file.createNewFile();
            }
            builder = EasyExcel.write(file).head(headers);
            // The output is UTF-8 CSV; doWrite writes all rows in one call and finishes the
            // writer.
            builder.excelType(ExcelTypeEnum.CSV).charset(StandardCharsets.UTF_8).sheet(sheetName).doWrite(data);
        } catch (Exception e) {
            throw new BusinessException(StatusCode.EXPORT_FAILED, e);
        }
    }

}
