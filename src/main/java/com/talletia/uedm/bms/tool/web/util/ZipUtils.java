package com.talletia.uedm.bms.tool.web.util;

import com.talletia.uedm.bms.tool.protocol.exception.BmsException;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * zip 工具类
 */
public class ZipUtils {

    private ZipUtils() {
    }

    /**
     * Writes every file under srcPath to out as a zip, named by their paths below srcPath.
     */
    public static void toZip(String srcPath, OutputStream out) throws IOException {
        Path root = Paths.get(srcPath);
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        ZipOutputStream zip = new ZipOutputStream(out);
        for (Path file : files) {
            zip.putNextEntry(new ZipEntry(root.relativize(file).toString().replace(File.separatorChar, '/')));
            Files.copy(file, zip);
            zip.closeEntry();
        }
        zip.finish();
    }

    /**
     * Extracts zip into destDir; password may be null for a zip that is not encrypted.
     */
    public static void unZip(File zip, String destDir, String password) throws BmsException {
        try (ZipFile zipFile = new ZipFile(zip, password == null ? null : password.toCharArray())) {
            zipFile.extractAll(destDir);
        } catch (IOException e) {
            throw new BmsException("unzip error", e);
        }
    }
}
