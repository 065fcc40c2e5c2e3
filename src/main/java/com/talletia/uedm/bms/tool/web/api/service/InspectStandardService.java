/*
 * Declares inspection standard management. A standard is saved or edited from one view object, its
 * name is checked, and template points are read by template id. Standards are listed by criteria,
 * fetched in detail by id, imported from an uploaded file under a given name, bulk-saved from
 * template beans, exported to a response, deleted by ids, and checked against tasks.
 */
package com.talletia.uedm.bms.tool.web.api.service;

import com.talletia.uedm.bms.tool.protocol.exception.BmsException;
import com.talletia.uedm.bms.tool.web.api.bean.InspectStandard;
import com.talletia.uedm.bms.tool.web.api.bean.InspectStandardDetail;
import com.talletia.uedm.bms.tool.web.api.bean.InspectStandardTemplateMpBean;
import com.talletia.uedm.bms.tool.web.api.bean.StandardCheckBean;
import com.talletia.uedm.bms.tool.web.api.bean.StandardListBean;
import com.talletia.uedm.bms.tool.web.api.controller.excel.InspectStandardTemplateBean;
import com.talletia.uedm.bms.tool.web.api.controller.vo.SaveInspectStandardVo;
import com.talletia.uedm.bms.tool.web.common.enums.StatusCode;
import com.talletia.uedm.bms.tool.web.common.vo.BaseResult;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * 巡检 - 巡检标准
 */
public interface InspectStandardService {
    void forTest();

    void saveInspectStandard(SaveInspectStandardVo saveInspectStandardVo);

    /**
     * Unlike saveInspectStandard, which is void, the edit returns a list of strings to the caller.
     */
    List<String> editInspectStandard(SaveInspectStandardVo saveInspectStandardVo);

    /**
     * Reports the name check as a StatusCode enum value rather than a boolean.
     */
    StatusCode checkName(String name);

    List<InspectStandardTemplateMpBean> getStandardTemplate(String standardTemplateId);

    void export(String standardId, HttpServletResponse response);

    List<InspectStandard> getInspectStandard(StandardListBean standardListBean);

    InspectStandardDetail getStandardById(String standardId);

    /**
     * Returns a BaseResult and also declares the checked BmsException, so callers must handle both
     * a result value and a thrown exception.
     */
    BaseResult importExcel(String standardName, MultipartFile file) throws BmsException;

    Boolean batchSave(List<InspectStandardTemplateBean> dtoList);

    /**
     * Takes a list of standard ids despite the singular parameter name, and returns a list of
     * strings.
     */
    List<String> deleteByIds(List<String> standardId);

    List<String> checkStandardTask(StandardCheckBean checkBean);

}
