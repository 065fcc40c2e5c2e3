/*
 * Runs a caller-supplied mapper call for each element of a list through a MyBatis batch-executor
 * session, flushing queued statements in chunks, inside a transaction begun and ended through
 * TransactionUtils. The session is opened per call and closed in every outcome, and a failure
 * rolls back and rethrows.
 */
package com.talletia.uedm.bms.tool.web.util;

import java.util.List;
import java.util.function.BiFunction;

import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.TransactionStatus;

/**
 * mybatis批量操作
 */
@Component
public class MybatisBatchUtil {
    private static final Logger log = LoggerFactory.getLogger(MybatisBatchUtil.class);
    /**
     * Number of queued statements allowed between flushes.
     */
    private static final int BATCH_SIZE = 200;

    @Autowired
    private SqlSessionFactory sqlSessionFactory;

    @Autowired
    private TransactionUtils transactionUtils;

    /**
     * The function receives each element plus the session's mapper, and its return value is
     * discarded. The method returns the number of elements processed, or 0 for null or empty data.
     */
    public <T, U, R> int batchUpdateOrInsert(List<T> data, Class<U> mapperClass, BiFunction<T, U, R> function) {
        if (data == null || data.isEmpty()) {
            return 0;
        }
        int i = 1;
        // 批量操作
        SqlSession batchSqlSession = sqlSessionFactory.openSession(ExecutorType.BATCH);
        TransactionStatus transactionStatus = this.transactionUtils.begin();
        try {
            U mapper = batchSqlSession.getMapper(mapperClass);
            int size = data.size();
            for (T element : data) {
                function.apply(element, mapper);
                // Flushes after every 200th element and after the last one, so 450 elements flush
                // at 200, 400 and 450 and the method returns 450.
                if (i % BATCH_SIZE == 0 || i == size) {
                    batchSqlSession.flushStatements();
                }
                i++;
            }

            this.transactionUtils.commit(transactionStatus);
        } catch (Exception e) {
            this.transactionUtils.rollback(transactionStatus);

            throw e;
        } finally {
            batchSqlSession.close();
        }

        return i - 1;
    }
}
