/*
 * Runs transactions by hand: begin returns a status, and that status must go to exactly one of
 * commit or rollback. When begin joins an outer transaction, commit leaves the real commit to the
 * outer one, and rollback marks the whole outer transaction rollback-only.
 */
package com.talletia.uedm.bms.tool.web.util;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * 编程式事务. A new transaction joins the caller's one where there is one.
 */
@Component
public class TransactionUtils {

    @Autowired
    private PlatformTransactionManager transactionManager;

    public TransactionStatus begin() {
        // The default definition uses REQUIRED propagation and the default isolation.
        return transactionManager.getTransaction(new DefaultTransactionDefinition());
    }

    public void commit(TransactionStatus status) {
        transactionManager.commit(status);
    }

    public void rollback(TransactionStatus status) {
        transactionManager.rollback(status);
    }
}
