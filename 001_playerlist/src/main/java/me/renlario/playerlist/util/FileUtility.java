/*
 * Static helpers copy bundled plugin resources into a folder and strip extensions from file names.
 * An instance reads one directory's entries once, when it is built, and every lookup streams over
 * that snapshot. Lookups match by base name through StringUtil.startsWith, which compares letters
 * only and ignores case. So the name "config" matches "Config_2.yml" and "configs.yml" alike.
 */
package me.renlario.playerlist.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Optional;
import java.util.stream.Stream;

import me.renlario.playerlist.PlayerList;

import org.bukkit.configuration.file.YamlConfiguration;

public final class FileUtility {

    public static void copy(String in, String out, File outFolder) {
        try (InputStream resource = PlayerList.getPlugin().getResource(in)) {
            // Without copy options, Files.copy throws FileAlreadyExistsException, which is an
            // IOException, when the target exists. The existing file is therefore kept and a stack
            // trace is printed.
            Files.copy(resource, outFolder.toPath().resolve(out));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void copy(String fileName, File outFolder) {
        copy(fileName, fileName, outFolder);
    }

    public static String getBaseName(File file) {
        String name = file.getName();
        int dotIndex = name.lastIndexOf('.');
        // "list.yml" gives "list" and "archive.tar.gz" gives "archive.tar". A directory keeps its
        // full name, so "data.old" stays "data.old".
        return file.isDirectory() || dotIndex < 0 ? name : name.substring(0, dotIndex);
    }

    private final File parent;
    private final File[] files;

    public FileUtility(File parent) {
        this.parent = parent;
        // The listing is taken once, so files created or deleted on disk later are not seen by
        // this instance.
        this.files = parent.listFiles();
    }

    public Stream<File> stream() {
        return Arrays.stream(this.files);
    }

    public Stream<File> streamsFiles() {
        return this.stream().filter(File::isFile);
    }

    public Stream<File> streamsDirectories() {
        return this.stream().filter(File::isDirectory);
    }

    public Optional<File> findFile(String... baseFileNames) {
        return this.findFile(true, baseFileNames);
    }

    public Optional<File> findDirectory(String... baseDirectoryNames) {
        return this.findFile(false, baseDirectoryNames);
    }

    /**
     * When several entries match, the first in listFiles order wins, and File.listFiles defines no
     * particular order.
     */
    private Optional<File> findFile(boolean isFile, String... baseFileNames) {
        return this.stream()
                .filter(file -> file.isFile() == isFile && Arrays.stream(baseFileNames)
                        .anyMatch(name -> StringUtil.startsWith(name, getBaseName(file))))
                .findFirst();
    }

    public File newFile(String fileName) {
        return new File(this.parent, fileName);
    }

    public Optional<YamlConfiguration> findYamlConfiguration(String... baseFileNames) {
        return this.findFile(true, baseFileNames).map(YamlConfiguration::loadConfiguration);
    }

    /**
     * Unlike findYamlConfiguration, this needs the exact file name, and it gives an empty Optional
     * when that file does not exist.
     */
    public Optional<YamlConfiguration> newYamlConfiguration(String fileName) {
        return Optional.of(this.newFile(fileName))
                .filter(File::exists)
                .map(YamlConfiguration::loadConfiguration);
    }
}
