/*
 * Purges stale upgrade uploads. It asks FileServiceMapper for file ids older than the cutoff from
 * DateTimeUtils.getBeforeTime(1), deletes those database records, and then removes each matching
 * upgrade/<fileId> directory on disk.
 */
package com.talletia.uedm.bms.tool.web.schedule;

import com.talletia.uedm.bms.tool.web.api.mapper.FileServiceMapper;
import com.talletia.uedm.bms.tool.web.util.DateTimeUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 清理升级临时文件信息定时任务
 */
@Component
public class CleanFileTempInfoScheduleJob {

    private static final Logger log = LoggerFactory.getLogger(CleanFileTempInfoScheduleJob.class);

    @Autowired
    private FileServiceMapper fileServiceMapper;

    /**
     * 清除临时文件
     */
    public void execute() {
        try {
            // An empty or null result skips the whole cleanup, so the mapper never receives an
            // empty id list.
            List<String> list = fileServiceMapper.selectFilesByTime(DateTimeUtils.getBeforeTime(1));
            if (!CollectionUtils.isEmpty(list)) {

                fileServiceMapper.deleteFiles(list);
                for (String fileId : list) {
                    // The path is relative to the process working directory; for example, id abc
                    // resolves to upgrade/abc. deleteDirectory removes the folder with its
                    // contents and ignores a folder that does not exist.
                    FileUtils.deleteDirectory(new File("upgrade" + File.separator + fileId));
                }
            }
        } catch (IOException e) {
            // The records are already deleted at this point, so an IOException skips the remaining
            // directories and reaches the caller as an unchecked exception.
            log.error("delete file failed");
            throw new RuntimeException(e);
        }
    }
}
