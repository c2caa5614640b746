package com.valhalanetworks.utils.files;

import java.io.File;

/**
 *
 * Class: FileManager
 *
 * Package: com.valhalanetworks.utils.files
 *
 * Description:
 *
 * One file of the file system, given by its name.
 *
 */
public class FileManager {

    private final File Archivo;

    public FileManager(String Name) {

        Archivo = new File(Name);
    }

    /**
     * Get the folder of the file
     *
     * @return the folder, or null when the name given is not absolute
     */
    public String getFilePath() {

        // A relative name gives null, even though its absolute path could be found.
        if (!Archivo.isAbsolute()) {
            return null;
        }
        return Archivo.getAbsoluteFile().getParent();
    }

    /**
     * @return the separator between the names of a path
     */
    public String getSeparador() {

        return File.separator;
    }

    public String getAbsoluteFilePath() {

        return Archivo.getAbsolutePath();
    }

    public boolean Exists() {

        // True only for a regular file. A folder with the name gives false.
        return Archivo.isFile();
    }
}//FileManager class
