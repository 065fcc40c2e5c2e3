package com.talletia.uedm.bms.tool.web.listener;

import com.alibaba.excel.write.handler.SheetWriteHandler;
import com.alibaba.excel.write.metadata.holder.WriteSheetHolder;
import com.alibaba.excel.write.metadata.holder.WriteWorkbookHolder;
import com.talletia.uedm.bms.tool.web.api.constant.ParamSettingConst;
import com.talletia.uedm.bms.tool.web.util.I18nUtil;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * Writes the export's note into the first row, above the header (the export starts its header at
 * row 1, and the import reads two head rows).
 */
public class ParamExportFirstRowSheetWriteHandler implements SheetWriteHandler {

    /**
     * The note spans the six columns of the export.
     */
    private static final int LAST_COLUMN = 5;

    @Override
    public void afterSheetCreate(WriteWorkbookHolder writeWorkbookHolder, WriteSheetHolder writeSheetHolder) {
        Sheet sheet = writeSheetHolder.getSheet();
        Row row = sheet.createRow(0);
        Cell cell = row.createCell(0);
        cell.setCellValue(I18nUtil.getI18n(ParamSettingConst.I18N_EXPORT_README));
        CellStyle style = writeWorkbookHolder.getWorkbook().createCellStyle();
        style.setWrapText(true);
        cell.setCellStyle(style);
        sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, LAST_COLUMN));
    }
}
