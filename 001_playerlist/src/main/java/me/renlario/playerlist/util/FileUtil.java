/*
 * Static helpers for the plugin's data folder: copying an embedded resource to disk without
 * overwriting, finding the first existing file among candidate names, loading that file as YAML,
 * and stripping an extension. All names resolve against PlayerList.getPlugin(), so the plugin must
 * be available first.
 */
package me.renlario.playerlist.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;

import me.renlario.playerlist.PlayerList;

import org.bukkit.configuration.file.YamlConfiguration;

public final class FileUtil {

    /**
     * Copies an embedded resource to target under dataFolder and never overwrites an existing
     * file. A missing resource throws IllegalArgumentException to the caller; I/O errors are only
     * logged.
     */
    public static void saveResource(File dataFolder, String source, String target) {
        try (InputStream in = PlayerList.getPlugin().getResource(source)) {
            if (in == null) {
                throw new IllegalArgumentException("The embedded resource '" + source + "' cannot be found.");
            }

            // For target "lang/en.yml" the slash is at index 4, so outDir is dataFolder/lang, and
            // mkdirs also creates any missing parents.
            int slash = target.lastIndexOf('/');
            File outFile = new File(dataFolder, target);
            File outDir = new File(dataFolder, target.substring(0, slash >= 0 ? slash : 0));
            if (!outDir.exists()) {
                //noinspection ResultOfMethodCallIgnored
                outDir.mkdirs();
            }

            if (!outFile.exists()) {
                try (OutputStream out = new FileOutputStream(outFile)) {
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                }
            }
        } catch (IOException ex) {
            PlayerList.getPlugin().getLogger().log(Level.WARNING, "Error saving resource " + source, ex);
        }
    }

    public static void saveResource(File dataFolder, String source) {
        saveResource(dataFolder, source, source);
    }

    /**
     * Tries each name in order and returns the first that exists; if none exists it still returns
     * the last candidate, and with no names it returns null.
     */
    public static File getFile(String... fileNamesWithExtension) {
        File file = null;
        for (String fileName : fileNamesWithExtension) {
            file = new File(PlayerList.getPlugin().getDataFolder(), fileName);
            if (file.exists()) {
                break;
            }
        }
        return file;
    }

    /**
     * Returns null, not an empty configuration, when getFile finds no existing file.
     */
    public static YamlConfiguration getYamlConfiguration(String... fileNamesWithExtension) {
        File file = getFile(fileNamesWithExtension);
        return file.exists() ? YamlConfiguration.loadConfiguration(file) : null;
    }

    /**
     * Cuts at the last dot, so "en.backup.yml" gives "en.backup"; the name must contain a dot,
     * because an index of -1 makes substring throw.
     */
    public static String getBaseName(File file) {
        String fileName = file.getName();
        int dot = fileName.lastIndexOf('.');
        return fileName.substring(0, dot);
    }

    private FileUtil() {

    }
}
