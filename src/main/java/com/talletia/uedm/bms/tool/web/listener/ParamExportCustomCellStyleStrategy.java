/*
 * Supplies per-column write styles to EasyExcel: header cells keep the style of the parent
 * strategy, and content cells get a new, empty WriteCellStyle except the column at zero-based
 * index 4, the fifth column, which also gets a data format.
 */
package com.talletia.uedm.bms.tool.web.listener;

import com.alibaba.excel.metadata.Head;
import com.alibaba.excel.metadata.data.DataFormatData;
import com.alibaba.excel.write.metadata.style.WriteCellStyle;
import com.alibaba.excel.write.style.AbstractVerticalCellStyleStrategy;

public class ParamExportCustomCellStyleStrategy extends AbstractVerticalCellStyleStrategy {


    @Override
    protected WriteCellStyle headCellStyle(Head head) {
        return super.headCellStyle(head);
    }

    @Override
    protected WriteCellStyle contentCellStyle(Head head) {
        // column 4 is written with the text format (builtin index 49)
        Integer columnIndex = head.getColumnIndex();
        if (4 == columnIndex){
            // A new style object is built on every call, so cells in this column do not share a
            // mutable style instance.
            WriteCellStyle bodyWriteCellStyle = new WriteCellStyle();
            DataFormatData textFormat = new DataFormatData();
            textFormat.setIndex((short) 49);
            bodyWriteCellStyle.setDataFormatData(textFormat);
            return bodyWriteCellStyle;
        }
        // All other columns get a style with no format set, so they keep EasyExcel's default
        // formatting.
        return new WriteCellStyle();
    }
}
