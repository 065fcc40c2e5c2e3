package com.talletia.uedm.bms.tool;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The program's context as it starts, on a new temporary database file.
 */
@SpringBootTest
@AutoConfigureMockMvc
public abstract class ApplicationTestBase {

    @Autowired
    protected MockMvc mockMvc;

    @DynamicPropertySource
    static void database(DynamicPropertyRegistry registry) throws IOException {
        Path db = Files.createTempFile("bms-tool-test", ".db");
        registry.add("spring.datasource.url", () -> "jdbc:sqlite:" + db);
    }
}
