/*
 * Looks up, creates and loads files inside one folder whose listing is taken once in the
 * constructor, so files added later are not seen by the stream and find methods. Static helpers
 * copy bundled plugin resources out and strip extensions.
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

public final class FileHandler {

    public static void copy(String in, String out, File outFolder) {
        try (InputStream resource = PlayerList.getPlugin().getResource(in)) {
            // Files.copy throws an IOException when the target already exists, so an existing file
            // is left unchanged and only a stack trace is printed.
            Files.copy(resource, outFolder.toPath().resolve(out));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void copy(String fileName, File outFolder) {
        copy(fileName, fileName, outFolder);
    }

    public static String getBaseName(File file) {
        final String name = file.getName();
        final int dot = name.lastIndexOf('.');
        // Only the last extension is removed: list.yml gives list, a.b.yml gives a.b, and
        // directories keep their full name.
        return file.isDirectory() || dot < 0 ? name : name.substring(0, dot);
    }

    private final File parent;

    private final File[] files;

    public FileHandler(File parent) {
        this.parent = parent;
        this.files = parent.listFiles();
    }

    public Stream<File> stream() {
        return Arrays.stream(files);
    }

    public Stream<File> streamsFiles() {
        return stream().filter(File::isFile);
    }

    public Stream<File> streamsDirectories() {
        return stream().filter(File::isDirectory);
    }

    public Optional<File> findFile(String... baseFileNames) {
        return findFile(true, baseFileNames);
    }

    public Optional<File> findDirectory(String... baseDirectoryNames) {
        return findFile(false, baseDirectoryNames);
    }

    /**
     * Returns the first entry in listing order whose kind matches and whose base name fits any
     * given name through StringUtil.startsWith; isFile false selects directories.
     */
    private Optional<File> findFile(boolean isFile, String... baseFileNames) {
        return stream().filter(file -> file.isFile() == isFile && Arrays.stream(baseFileNames).anyMatch(name -> StringUtil.startsWith(name, FileHandler.getBaseName(file)))).findFirst();
    }

    public File newFile(String fileName) {
        return new File(parent, fileName);
    }

    public Optional<YamlConfiguration> findYamlConfiguration(String... baseFileNames) {
        return findFile(true, baseFileNames).map(YamlConfiguration::loadConfiguration);
    }

    public Optional<YamlConfiguration> newYamlConfiguration(String fileName) {
        // Unlike findYamlConfiguration, this needs the exact file name and gives an empty result
        // when the file is missing.
        return Optional.of(newFile(fileName)).filter(File::exists).map(YamlConfiguration::loadConfiguration);
    }

}
