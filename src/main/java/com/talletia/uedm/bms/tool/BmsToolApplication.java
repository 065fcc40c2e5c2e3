/*
 * Starts the program as a Spring Boot application, with @Scheduled methods and @Retryable retries
 * switched on for its beans; main passes the command-line arguments straight through.
 */
package com.talletia.uedm.bms.tool;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.retry.annotation.EnableRetry;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * BMS维护工具启动类
 */
@SpringBootApplication
@EnableScheduling
@EnableRetry
public class BmsToolApplication {

    public static void main(String[] args) {
        SpringApplication.run(BmsToolApplication.class, args);
    }
}
