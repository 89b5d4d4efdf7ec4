/*
 * Static file helpers for an Android app, built on java.io.File and the data file reader and
 * writer. Most public methods first pass the name through resolveName, which needs an Android
 * context from AndroidSystem. resolveName places relative names under the app's files directory,
 * expands placeholders and environment variables, and makes the path canonical. Failures that File
 * reports as a false result become FileException. Deleting a missing file or directory does
 * nothing.
 */
package com.sap.xscript.file;

import android.content.Context;
import android.os.Environment;

import com.sap.xscript.core.AndroidSystem;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.data.StringList;

import java.io.File;
import java.io.IOException;

/**Provides access to the local file system.*/
@SuppressWarnings("all")
public abstract class FileSystem {
  /**Copies data from one file to another file.*/
  public static void copyFile(final String source, final String target) {
    // Creates the target's folders first so that DataFileWriter.open can create the file.
    FileSystem.createParentFor(target);
    final int bufferSize = 64 * 1024;
    final DataFileReader reader = DataFileReader.open(source).withBufferSize(bufferSize);
    final DataFileWriter writer = DataFileWriter.open(target).withBufferSize(bufferSize);
    for (;;) {
      // Each chunk is at most 64 KiB and may be shorter at the end; readBinary returns null once
      // the source is used up, which ends the loop.
      final byte[] data = reader.readBinary(bufferSize);
      if (data != null) {
        writer.writeBinary(data);
      } else {
        break;
      }
    }
    reader.close();
    writer.close();
  }
  
  public static void createDirectory(final String file) {
    createDirectory(file, true);
  }
  
  /**Creates a directory.*/
  public static void createDirectory(String file, final boolean createParents) {
    file = FileSystem.resolveName(file);
    // Returns when anything exists at the path, even a plain file, so no directory is created in
    // that case.
    if (FileSystem.fileExists(file))
      return;
    final File dir = new File(file);
    // mkdirs also creates missing parents; both calls return false when nothing was created, and
    // that becomes a FileException.
    final boolean created = createParents ? dir.mkdirs() : dir.mkdir();
    if (!created)
      throw FileException.withMessage("createDirectory failed: " + file);
  }
  
  public static void createParentFor(final String file) {
    // null means the resolved name has no separator, so there is no parent to create.
    final String parent = parentDirectory(file);
    if (parent != null)
      createDirectory(parent, true);
  }
  
  /**Deletes a directory and its contents.*/
  public static void deleteDirectory(final String file) {
    deleteDirectory(file, true);
  }
  
  public static void deleteDirectory(String file, final boolean deleteChildren) {
    file = FileSystem.resolveName(file);
    if (!FileSystem.fileExists(file))
      return;
    if (!FileSystem.isDirectory(file))
      throw FileException.withMessage(CharBuffer.append3("deleteDirectory failed: ", file, " (file is not a directory)"));
    // Children are removed depth-first because File.delete fails on a non-empty directory; with
    // deleteChildren false, the directory must already be empty or the final delete throws.
    if (deleteChildren) {
      final StringList files = listFiles(file);
      for (int child_count = files.length(), child_index = 0; child_index < child_count; child_index += 1) {
        // listFiles already returns full paths
        final String path = files.get(child_index);
        // A path counts as a link here when its canonical and absolute forms differ.
        if (FileSystem.isSymbolicLink(path)) {
          // A link is removed itself; its target is left alone.
          if (!new File(path).delete())
            throw FileException.withMessage("deleteFile: " + path);
        } else if (FileSystem.isDirectory(path)) {
          deleteDirectory(path, deleteChildren);
        } else {
          FileSystem.deleteFile(path);
        }
      }
    }
    final File dir = new File(file);
    if (!dir.delete())
      throw FileException.withMessage("deleteDirectory failed: " + file);
  }
  
  public static void deleteFile(String file) {
    file = FileSystem.resolveName(file);
    if (!FileSystem.fileExists(file))
      return;
    final File f = new File(file);
    if (!f.delete())
      throw FileException.withMessage("deleteFile: " + file);
  }
  
  /**Returns true if a file exists.*/
  public static boolean fileExists(String file) {
    file = FileSystem.resolveName(file);
    Ignore.valueOf_string(file);
    final File f = new File(file);
    return f.exists();
  }
  
  /**Returns the length of a file or 0 if the file does not exist.*/
  public static long fileLength(String file) {
    file = FileSystem.resolveName(file);
    Ignore.valueOf_string(file);
    final File f = new File(file);
    // File.length gives 0 for a missing file.
    return f.length();
  }
  
  /**
   * Needs an Android context and returns the absolute path of the app's internal files directory.
   */
  public static String getLocalDirectory() {
    final Context context = AndroidSystem.getRequiredContext();
    return context.getFilesDir().getAbsolutePath();
  }
  
  private static boolean isSymbolicLink(final String path) {
    try {
      final File f = new File(path);
      // An IOException while making the path canonical is treated as not a link.
      return !f.getCanonicalPath().equals(f.getAbsolutePath());
    } catch (IOException ex) {
      Ignore.valueOf_any(ex);
      return false;
    }
  }
  
  /**Returns true if the path denotes an existing directory.*/
  public static boolean isDirectory(final String file) {
    // Unlike most methods here, the path is used as given, without resolveName, so a relative path
    // is taken relative to the process working directory.
    final File f = new File(file);
    return f.isDirectory();
  }
  
  public static StringList listFiles(String dir) {
    final StringList result = new StringList();
    dir = FileSystem.resolveName(dir);
    final File f = new File(dir);
    // File.list returns null when the path is not a directory or cannot be read, which leaves the
    // result empty; entries come in whatever order the platform returns.
    final String[] files = f.list();
    if (files != null)
      for (String file : files)
        result.add(dir + File.separatorChar + file);
    return result;
  }
  
  public static String parentDirectory(String file) {
    file = FileSystem.resolveName(file);
    final int pos1 = StringFunction.lastIndexOf(file, "/");
    final int pos2 = StringFunction.lastIndexOf(file, "\\");
    // Takes the later of the last slash or backslash, so either separator style works; for
    // example, a resolved /data/x/a.txt gives /data/x.
    final int pos = IntMath.max(pos1, pos2);
    return pos == -1 ? null : StringFunction.substring(file, 0, pos);
  }
  
  public static void renameFile(String oldName, String newName) {
    oldName = FileSystem.resolveName(oldName);
    newName = FileSystem.resolveName(newName);
    Ignore.valueOf_string(oldName);
    Ignore.valueOf_string(newName);
    final File oldFile = new File(oldName);
    final File newFile = new File(newName);
    // renameTo reports success only as a boolean, so a false result becomes a FileException.
    if (!oldFile.renameTo(newFile))
      throw FileException.withMessage("renameFile failed: " + oldName + " -> " + newName);
  }
  
  public static String resolveName(String file) {
    // Relative names are placed under the app's internal files directory. For example, "a/b.txt"
    // becomes filesDir + "/a/b.txt". Only absolute names and names beginning with a placeholder
    // get the ${InternalFiles} or ${ExternalFiles} substitution, and at most one of them.
    if (!(new File(file).isAbsolute()) && !file.startsWith("${InternalFiles}") && !file.startsWith("${ExternalFiles}")) {
      final Context context = AndroidSystem.getRequiredContext();
      final File dirFile = context.getFilesDir();
      final String filesDir = dirFile.getPath();
      file = filesDir + "/" + file;
    } else if (file.indexOf("${InternalFiles}") != -1) {
      final Context context = AndroidSystem.getRequiredContext();
      final File dirFile = context.getFilesDir();
      final String filesDir = dirFile.getPath();
      file = file.replace("${InternalFiles}", filesDir);
    } else if (file.indexOf("${ExternalFiles}") != -1) {
      final Context context = AndroidSystem.getRequiredContext();
      final File dirFile = context.getExternalFilesDir(null);
      // When the platform reports no external files directory, a path is built from the external
      // storage root, the package name and a files folder.
      final String filesDir = dirFile != null ? dirFile.getPath() : Environment.getExternalStorageDirectory().getPath() + "/" + context.getPackageName() + "/files";
      file = file.replace("${ExternalFiles}", filesDir);
    }
    
    for (int startPos = 0;;) {
      // Expands ${NAME} from environment variables. Every occurrence of a variable that is set is
      // replaced; an unset one is skipped past its closing brace, and a ${ with no closing brace
      // moves the search start forward by one. For example, /tmp/${USER}/a with USER=bob becomes
      // /tmp/bob/a.
      final int varPos = file.indexOf("${", startPos);
      if (varPos == -1)
        break;
      final int endPos = file.indexOf("}", varPos + 2);
      if (endPos == -1) {
        startPos += 1;
        continue;
      }
      final String name = file.substring(varPos + 2, endPos);
      final String value = System.getenv(name);
      if (value != null) {
        file = file.replace("${" + name + "}", value);
      } else {
        startPos = endPos + 1;
      }
    }
    
    // Separators are changed to the platform's own before the path is made canonical, which also
    // collapses . and .. segments; if that fails, the name is returned without that step.
    file = file.replace("/", File.separator);
    try {
      file = (new File(file)).getCanonicalPath();
    } catch (IOException ex) {
      Ignore.valueOf_any(ex);
    }
    return file;
  }
  
  public static String unqualifiedName(String file) {
    file = FileSystem.resolveName(file);
    final int pos1 = StringFunction.lastIndexOf(file, "/");
    final int pos2 = StringFunction.lastIndexOf(file, "\\");
    final int pos = IntMath.max(pos1, pos2);
    // Returns the text after the last slash or backslash, such as b.txt for a name ending in
    // /a/b.txt, or the whole name when there is no separator.
    return pos == -1 ? file : StringFunction.substring(file, pos + 1);
  }
}
