package ir.mahdi.mzip.zip;

import java.io.File;
import java.io.IOException;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

/**
 * Stand-in for the zip library the app was written against, which no registry here serves: it
 * hands the work to zip4j. Zips one file into a password-protected archive.
 */
public class ZipArchive {

    public void zip(String sourcePath, String zipPath, String password) {
        ZipParameters parameters = new ZipParameters();
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        try (ZipFile zipFile = new ZipFile(zipPath, password.toCharArray())) {
            zipFile.addFile(new File(sourcePath), parameters);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
