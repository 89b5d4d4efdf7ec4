package com.sap.xscript.file;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.OperatingSystem;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.SystemEnvironment;
import com.sap.xscript.data.GlobalDateTime;
import com.sap.xscript.data.StringList;
import com.sap.xscript.data.StringSet;

import java.io.File;
import java.io.IOException;

/**
 * Provides utilities for examining and manipulating files and directories.
 */
public abstract class FileManager
{

  /** Custom home directory */
  private static volatile String _homeDirectory_;

  /** Custom local (application) directory */
  private static volatile String _localDirectory_;

  /**
   * Copies a file to another file.
   * <p>The file name can start with "~/" to specify a file relative to the user
   * directory. The "${variable}" sequences in the file name are replaced
   * with the corresponding environment variables.</p>
   */
  public static void copyFile(String source, String target)
  {
    // The target's directory is created first so the copy has somewhere to write.
    FileManager.createParent(target);
    DataFileReader.open(source).copyToFile(target);
  }

  /**
   * Creates a directory, and its parent directories if needed.
   * <p>The file name can start with "~/" to specify a file relative to the user
   * directory. The "${variable}" sequences in the file name are replaced
   * with the corresponding environment variables.</p>
   */
  public static void createDirectory(String file)
  {
    FileManager.createDirectory(file, true);
  }

  /**
   * Creates a file directory.
   * <p>The file name can start with "~/" to specify a file relative to the user
   * directory. The "${variable}" sequences in the file name are replaced
   * with the corresponding environment variables.</p>
   */
  public static void createDirectory(String file, boolean createParents)
  {
    String resolvedFile = FileManager.resolveName(file);
    // Returns without error whenever anything exists at the path, whether or not it is a
    // directory.
    boolean fileExists = FileManager.fileExists(resolvedFile);
    if (fileExists)
      return;
    if (!createParents)
    {
      String parent = FileManager.parentDirectory(resolvedFile);
      // A null parent, such as for a root or a bare name, passes this check. Otherwise a missing
      // parent fails here with a specific message instead of a bare mkdir failure.
      if (parent != null && !FileManager.isDirectory(parent))
        throw FileException.withMessage(CharBuffer.join3("createDirectory failed: ", resolvedFile, " (parent directory does not exist)"));
    }
    File dir = new java.io.File(resolvedFile);
    // mkdirs and mkdir report failure by returning false, not by throwing.
    boolean created =
      createParents ? dir.mkdirs()
      : dir.mkdir();
    if (!created)
    {
      throw FileException.withMessage("createDirectory failed: " + resolvedFile);
    }
  }

  /**
   * Creates the parent directory of a file, including its own parents if needed.
   */
  public static void createParent(String file)
  {
    // Nothing is created when the file is a root, a drive, or a bare name, because parentDirectory
    // returns null in those cases.
    String parent = FileManager.parentDirectory(file);
    if (parent != null)
      FileManager.createDirectory(parent, true);
  }

  /**
   * Deletes a directory and its contents.
   * @exception FileException The file is not a directory, or cannot be deleted.
   */
  public static void deleteDirectory(String file)
  {
    FileManager.deleteDirectory(file, true);
  }

  /**
   * Deletes a directory, optionally with its contents.
   * @exception FileException The file is not a directory, or cannot be deleted.
   */
  public static void deleteDirectory(String file, boolean deleteChildren)
  {
    String resolvedFile = FileManager.resolveName(file);
    boolean fileExists = FileManager.fileExists(resolvedFile);
    if (!fileExists)
      return;
    if (!FileManager.isDirectory(resolvedFile))
      throw FileException.withMessage(CharBuffer.join3("deleteDirectory failed: ", resolvedFile, " (file is not a directory)"));
    if (deleteChildren)
    {
      // Children are removed before the directory itself, since File.delete fails on a non-empty
      // directory. Child paths are built without canonicalizing, so a symbolic link keeps its own path.
      String[] names = new File(resolvedFile).list();
      StringList files = new StringList();
      if (names != null)
        for (String name : names)
          files.add(resolvedFile + File.separatorChar + name);
      StringList files_list = files;
      int child_count = files_list.length();
      for (int child_index = 0; child_index < child_count; child_index++)
      {
        String child = files_list.get(child_index);
        if (java.nio.file.Files.isSymbolicLink(new File(child).toPath()))
        {
          if (!new File(child).delete())
            throw FileException.withMessage("deleteDirectory failed: " + child);
        }
        else if (FileManager.isDirectory(child))
          deleteDirectory(child, deleteChildren);
        else
          deleteFile(child);
      }
    }
    File dir = new java.io.File(resolvedFile);
    if (!dir.delete())
      throw FileException.withMessage("deleteDirectory failed: " + resolvedFile);
  }

  /**
   * Deletes a file.
   * @exception FileException The file cannot be deleted.
   */
  public static void deleteFile(String file)
  {
    String resolvedFile = FileManager.resolveName(file);
    boolean fileExists = FileManager.fileExists(resolvedFile);
    if (!fileExists)
      return;
    // File.delete signals failure by returning false, which is turned into an exception here.
    if (!new java.io.File(resolvedFile).delete())
      throw FileException.withMessage("deleteFile: " + resolvedFile);
  }

  /**
   * Reports if a file exists.
   * <p>The file name can start with "~/" to specify a file relative to the user
   * directory. The "${variable}" sequences in the file name are replaced
   * with the corresponding environment variables.</p>
   */
  public static boolean fileExists(String file)
  {
    String resolvedFile = FileManager.resolveName(file);
    Ignore.valueOf_string(resolvedFile);
    return new java.io.File(resolvedFile).exists();
  }

  /**
   * Returns the length of a file in bytes, or 0 if the file does not exist.
   */
  public static long fileLength(String file)
  {
    String resolvedFile = FileManager.resolveName(file);
    Ignore.valueOf_string(resolvedFile);
    // File.length returns 0 for a missing file, which matches the documented result.
    return new java.io.File(resolvedFile).length();
  }

  /**
   * Returns a file URL that identifies a file or a folder in a local file system.
   * <p>A relative path is resolved before it is converted.</p>
   */
  public static String fileURL(String file)
  {
    // A drive path gets a leading slash, and backslashes become slashes before encoding.
    // Afterwards the first %3A and every %2F are restored. For example, C:\Users\a becomes
    // file:/C:/Users/a. Any later colon stays encoded.
    String resolvedFile = FileManager.isAbsolute(file) ? file : FileManager.resolveName(file);
    if (resolvedFile.length() >= 2)
      if (resolvedFile.charAt(1) == ':')
        resolvedFile = CharBuffer.join2("/", resolvedFile);
    String encodedFile = StringFunction.replaceAll(StringFunction.replaceFirst(StringFunction.percentEncode(StringFunction.replaceAll(resolvedFile, "\\", "/")), "%3A", ":"), "%2F", "/");
    return CharBuffer.join2("file:", encodedFile);
  }

  /** Gets the custom home directory */
  private static String get_homeDirectory()
  {
    // Reads the volatile field, so a value set on another thread is seen. Null means the default
    // applies.
    return _homeDirectory_;
  }

  /** Gets the custom local (application) directory */
  private static String get_localDirectory()
  {
    return _localDirectory_;
  }

  /**
   * Returns true if the home directory has been changed.
   * <p>The default home directory is the user directory of the operating system.</p>
   */
  public static boolean hasCustomHomeDirectory()
  {
    return get_homeDirectory() != null;
  }

  /**
   * Returns true if the local directory has been changed.
   * <p>The default local directory is the current working directory.</p>
   */
  public static boolean hasCustomLocalDirectory()
  {
    return get_localDirectory() != null;
  }

  /**
   * Returns the home directory (for example, "/Users/sample" or "C:\Users\sample").
   * <p>The default home directory is the user directory of the operating system.
   * If the operating system does not have a home directory, the local directory
   * is returned.</p>
   * <p>In the file name that is passed to path operations like copyFile or
   * renameFile, "~/" represents the home directory.</p>
   * <p>The home directory can be changed with setHomeDirectory.</p>
   */
  public static String homeDirectory()
  {
    String homeDir = get_homeDirectory();
    if (homeDir != null)
      return homeDir;
    // On Windows, both HOMEDRIVE and HOMEPATH must be non-empty to be used. Android and iOS skip
    // HOME altogether and fall back to the local directory.
    if (OperatingSystem.isWindows())
    {
      String homeDrive = SystemEnvironment.getString("HOMEDRIVE");
      String homePath = SystemEnvironment.getString("HOMEPATH");
      if (homeDrive.length() > 0 && homePath.length() > 0)
      {
        return CharBuffer.join2(homeDrive, homePath);
      }
    }
    else if (!OperatingSystem.isAndroid() && !OperatingSystem.is_iOS())
    {
      String var_home = SystemEnvironment.getString("HOME");
      if (var_home.length() > 0)
        return FileManager.resolveName(var_home);
    }
    return localDirectory();
  }

  /**
   * Returns true if a path is absolute.
   */
  public static boolean isAbsolute(String file)
  {
    // A drive prefix counts only when the length is over 2. So "C:" alone is relative, while "C:x"
    // is absolute.
    return StringFunction.startsWith(file, "/")
        || StringFunction.startsWith(file, "\\")
        || file.length() > 2 && file.charAt(1) == ':';
  }

  /**
   * Reports if the specified file name is a directory.
   * <p>The file name can start with "~/" to specify a file relative to the user
   * directory. The "${variable}" sequences in the file name are replaced
   * with the corresponding environment variables.</p>
   */
  public static boolean isDirectory(String file)
  {
    String resolvedFile = FileManager.resolveName(file);
    return new java.io.File(resolvedFile).isDirectory();
  }

  /**
   * Returns true if a path is not absolute.
   */
  public static boolean isRelative(String file)
  {
    return !FileManager.isAbsolute(file);
  }

  /**
   * Returns the date and time when the specified file was last modified, or
   * throws an exception if the time cannot be obtained.
   * <p>The file name can start with "~/" to specify a file relative to the user
   * directory. The "${variable}" sequences in the file name are replaced
   * with the corresponding environment variables.</p>
   */
  public static GlobalDateTime lastModified(String file)
  {
    String resolvedFile = FileManager.resolveName(file);
    long millis = new java.io.File(resolvedFile).lastModified();
    // File.lastModified returns 0 for a missing file or an error, so a file whose timestamp is
    // exactly 0 also throws.
    if (millis != 0)
      return GlobalDateTime.ofMillis(millis);
    throw FileException.withMessage("Cannot obtain last modification time: " + resolvedFile);
  }

  /**
   * Gets the files of a directory.
   * <p>The file name can start with "~/" to specify a file relative to the user
   * directory. The "${variable}" sequences in the file name are replaced
   * with the corresponding environment variables.</p>
   */
  public static StringList listFiles(String path)
  {
    return listFiles(path, false);
  }

  /**
   * Gets the files of a directory, optionally including files in subdirectories.
   * <p>The file name can start with "~/" to specify a file relative to the user
   * directory. The "${variable}" sequences in the file name are replaced
   * with the corresponding environment variables.</p>
   */
  public static StringList listFiles(String path, boolean recursive)
  {
    StringList result = new StringList();
    String resolvedPath = FileManager.resolveName(path);
    // File.list returns null when the path is not a readable directory, which leaves the result
    // empty.
    String[] files = new File(resolvedPath).list();
    if (files != null)
      for (String file : files)
        result.add(resolvedPath + File.separatorChar + file);
    if (recursive)
    {
      // The count is taken once, so entries appended by a recursive call are not scanned again
      // here. That call has already expanded them.
      int file_count = result.length();
      for (int file_index = 0; file_index < file_count; file_index++)
      {
        String file = result.get(file_index);
        if (FileManager.isDirectory(file))
          result.addAll(listFiles(file, recursive));
      }
    }
    // Every entry is canonicalized and then sorted, so the order does not depend on File.list.
    result = List_map_throws_StringList_StringList.call(result, f -> resolveName(f));
    result.sort();
    return result;
  }

  /**
   * Returns the local directory.
   * <p>The default local directory is the current working directory.</p>
   * <p>The local directory can be changed with setLocalDirectory.</p>
   */
  public static String localDirectory()
  {
    String localDir = get_localDirectory();
    if (localDir != null)
      return localDir;
    return FileManager.resolveName(".");
  }

  /**
   * Gets the non-empty parent directory, or null if the path is the root,
   * a drive name, or has no parent.
   * <p>The file name can start with "~/" to specify a file relative to the user
   * directory. The "${variable}" sequences in the file name are replaced
   * with the corresponding environment variables.</p>
   */
  public static String parentDirectory(String file)
  {
    // "/" and names ending in ":" are checked before resolving, because resolving would change
    // them.
    if (StringOperator.equal(file, "/") || StringFunction.endsWith(file, ":"))
      return null;
    String resolvedFile = FileManager.resolveName(file);
    int pos1 = StringFunction.lastIndexOf(resolvedFile, "/");
    int pos2 = StringFunction.lastIndexOf(resolvedFile, "\\");
    int pos = IntMath.max(pos1, pos2);
    if (pos == -1)
      return null;
    String dir = StringFunction.substring(resolvedFile, 0, pos);
    // A separator at position 0 leaves an empty prefix. For example, "/tmp" gives null rather than
    // "".
    if (dir.length() == 0)
      return null;
    return dir;
  }

  /**
   * Renames a file.
   * <p>The file name can start with "~/" to specify a file relative to the user
   * directory. The "${variable}" sequences in the file name are replaced
   * with the corresponding environment variables.</p>
   */
  public static void renameFile(String oldName, String newName)
  {
    String resolvedOldName = FileManager.resolveName(oldName);
    String resolvedNewName = FileManager.resolveName(newName);
    Ignore.valueOf_string(resolvedOldName);
    Ignore.valueOf_string(resolvedNewName);
    File oldFile = new File(resolvedOldName);
    File newFile = new File(resolvedNewName);
    if (!oldFile.renameTo(newFile))
      throw FileException.withMessage("renameFile failed: " + resolvedOldName + " -> " + resolvedNewName);
  }

  /**
   * Converts a file URL to an absolute file system path.
   * <p>The URL prefix "file:" will be removed, and "%nn" escape sequences will
   * be replaced with the corresponding characters.</p>
   */
  public static String resolveFileURL(String url)
  {
    String file = StringFunction.percentDecode(StringFunction.removePrefix(url, "file:"));
    if (StringFunction.startsWith(file, "///"))
      file = StringFunction.slice(file, 2);
    if (StringFunction.startsWith(file, "/"))
      if (file.length() >= 3 && file.charAt(2) == ':')
        file = StringFunction.slice(file, 1);
    return FileManager.resolveName(file);
  }

  /**
   * Converts the specified file path to a canonical absolute path.
   * <p>The following operations are performed:</p>
   * <ul>
   * <li>replace "~/" at the beginning of the path with the home directory</li>
   * <li>replace "${variable}" sequences with environment variables</li>
   * <li>convert the result to its canonical form</li></ul>
   * <p>The method does not check if the path exists.</p>
   */
  public static String resolveName(String file)
  {
    if (StringFunction.startsWith(file, "~/"))
    {
      // Only the "~/" prefix is expanded. slice(1) keeps the slash, so "~/a" becomes the home
      // directory followed by "/a".
      String afterHome = StringFunction.slice(file, 1);
      return FileManager.resolveName(CharBuffer.join2(FileManager.homeDirectory(), afterHome));
    }
    if (StringFunction.startsWith(file, "//") && !OperatingSystem.isWindows())
    {
      // Outside Windows, a leading "//" is rebuilt as "/" plus the resolved rest, which preserves
      // the double slash.
      return CharBuffer.join2("/", FileManager.resolveName(StringFunction.slice(file, 1)));
    }
    String resolvedFile = file;
    int startPos = 0;
    // StringSet.empty is an identity sentinel, so the set is allocated only when a complete
    // variable is found.
    StringSet seenSet = StringSet.empty;
    while (true)
    {
      int varPos = StringFunction.indexOf(resolvedFile, "${", startPos);
      if (varPos == -1)
        break;
      int endPos = StringFunction.indexOf(resolvedFile, "}", varPos + 2);
      // An unterminated "${" advances startPos one character at a time until the search moves past
      // it.
      if (endPos == -1)
      {
        startPos++;
        continue;
      }
      if (seenSet == StringSet.empty)
        seenSet = new StringSet();
      String name = StringFunction.slice(resolvedFile, varPos + 2, endPos);
      // startPos does not move after a replacement, so substituted values are scanned again. A
      // name seen a second time is replaced by its bare name, which ends self-referencing
      // expansions.
      if (seenSet.has(name))
      {
        resolvedFile = StringFunction.replaceAll(resolvedFile, CharBuffer.join3("${", name, "}"), name);
        continue;
      }
      // The variable name itself is passed as the fallback value.
      String value = SystemEnvironment.getString(name, name);
      resolvedFile = StringFunction.replaceAll(resolvedFile, CharBuffer.join3("${", name, "}"), value);
      seenSet.add(name);
    }
    try
    {
      // Relative paths are made absolute against the process working directory, not
      // localDirectory. If canonicalization fails, the expanded path is kept as it is.
      resolvedFile = new java.io.File(resolvedFile).getCanonicalPath();
    }
    catch (IOException ex)
    {
      // ignore
      Ignore.valueOf_any(ex);
    }
    return resolvedFile;
  }

  /**
   * Sets the home directory.
   */
  public static void setHomeDirectory(String path)
  {
    // Null clears the custom value so the default applies again. A relative path is resolved once,
    // when it is set.
    set_homeDirectory(path == null ? null : resolveName(NullableString.getValue(path)));
  }

  /**
   * Sets the local directory.
   */
  public static void setLocalDirectory(String path)
  {
    set_localDirectory(path == null ? null : resolveName(NullableString.getValue(path)));
  }

  /** Sets the custom home directory */
  private static void set_homeDirectory(String value)
  {
    _homeDirectory_ = value;
  }

  /** Sets the custom local (application) directory */
  private static void set_localDirectory(String value)
  {
    _localDirectory_ = value;
  }

  /**
   * Removes the parent component of a single file name.
   * If the path is already a single file name, the name is returned unchanged.
   * <p>Examples:</p>
   * <ul>
   * <li>~/Documents -> Documents</li>
   * <li>~/Documents/ -> Documents</li>
   * <li>~/Documents/example.txt -> example.txt</li>
   * <li>C:\Users -> Users</li>
   * <li>C:\Users\ -> Users</li>
   * <li>C:\Users\sample -> sample</li></ul>
   */
  public static String unqualifiedName(String file)
  {
    String resolvedFile = FileManager.resolveName(file);
    int pos1 = StringFunction.lastIndexOf(resolvedFile, "/");
    int pos2 = StringFunction.lastIndexOf(resolvedFile, "\\");
    int pos = IntMath.max(pos1, pos2);
    // When there is no separator, the original argument is returned, not the resolved form.
    if (pos == -1)
      return file;
    return StringFunction.substring(resolvedFile, pos + 1);
  }

}
