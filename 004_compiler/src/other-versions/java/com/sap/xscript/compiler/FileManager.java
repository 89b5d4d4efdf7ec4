/*
 * Static file-system helpers built on java.io.File; most methods first pass their path through
 * resolveName, which expands a leading "~/" and ${NAME} environment references and then
 * canonicalizes the result. Two process-wide overrides, the home and local directories, live in
 * volatile fields set through setHomeDirectory and setLocalDirectory. homeDirectory falls back to
 * localDirectory, and resolveName uses homeDirectory for "~/", so changing either override can
 * change how later names resolve. Calls that java.io.File reports only as a false return are
 * turned into FileException.
 */
package com.sap.xscript.compiler;

import java.io.File;
import java.io.IOException;

abstract class FileManager
{
  public static void createDirectory(java.lang.String file)
  {
    createDirectory(file,true);
  }

  /**
   * An existing path, even a plain file, counts as done and returns silently. Without parent
   * creation, a missing parent is reported up front with a clearer message than mkdir's bare false
   * would give.
   */
  public static void createDirectory(java.lang.String file, boolean createParents)
  {
    java.lang.String resolvedFile = resolveName(file);
    if (fileExists(resolvedFile))
      return;
    if (!createParents)
    {
      java.lang.String parent = parentDirectory(resolvedFile);
      if ((parent != null) && !isDirectory(parent))
        throw FileException.withMessage("createDirectory failed: " + resolvedFile + " (parent directory does not exist)");
    }
    File dir = new File(resolvedFile);
    boolean created = createParents ? dir.mkdirs() : dir.mkdir();
    if (!created)
      throw FileException.withMessage("createDirectory failed: " + resolvedFile);
  }

  public static void createParent(java.lang.String file)
  {
    java.lang.String parent = parentDirectory(file);
    if (parent != null)
      createDirectory(parent,true);
  }

  public static void deleteDirectory(java.lang.String file)
  {
    deleteDirectory(file,true);
  }

  /**
   * Deletes depth-first: every child goes before the directory itself, since File.delete fails on
   * a non-empty directory. With deleteChildren false, that failure surfaces as FileException when
   * anything is inside. A missing path returns silently and a plain file throws.
   */
  public static void deleteDirectory(java.lang.String file, boolean deleteChildren)
  {
    java.lang.String resolvedFile = resolveName(file);
    if (!fileExists(resolvedFile))
      return;
    if (!isDirectory(resolvedFile))
      throw FileException.withMessage("deleteDirectory failed: " + resolvedFile + " (file is not a directory)");
    if (deleteChildren)
    {
      StringList files = listFiles(resolvedFile);
      int child_count = files.length();
      for (int child_index = 0; child_index < child_count; child_index++)
      {
        java.lang.String child = files.get(child_index);
        // Symbolic links are deleted as links and never followed, so a link pointing to a
        // directory outside the tree does not have its target emptied.
        if (java.nio.file.Files.isSymbolicLink(new File(child).toPath()))
        {
          if (!new File(child).delete())
            throw FileException.withMessage("deleteDirectory failed: " + child);
        }
        else if (isDirectory(child))
          deleteDirectory(child,deleteChildren);
        else
          deleteFile(child);
      }
    }
    File dir = new File(resolvedFile);
    if (!dir.delete())
      throw FileException.withMessage("deleteDirectory failed: " + resolvedFile);
  }

  public static void deleteFile(java.lang.String file)
  {
    java.lang.String resolvedFile = resolveName(file);
    if (!fileExists(resolvedFile))
      return;
    if (!new File(resolvedFile).delete())
      throw FileException.withMessage("deleteFile: " + resolvedFile);
  }

  public static boolean fileExists(java.lang.String file)
  {
    java.lang.String resolvedFile = resolveName(file);
    Ignore.valueOf_string(resolvedFile);
    return new File(resolvedFile).exists();
  }

  public static long fileLength(java.lang.String file)
  {
    java.lang.String resolvedFile = resolveName(file);
    Ignore.valueOf_string(resolvedFile);
    return new File(resolvedFile).length();
  }

  /**
   * Relative names are resolved first. A drive path such as C:\dir becomes /C:/dir, with a slash
   * added in front and backslashes turned into slashes. After percent-encoding, the first encoded
   * colon and every encoded slash are put back, so the drive colon and the separators stay
   * literal.
   */
  public static java.lang.String fileURL(java.lang.String file)
  {
    java.lang.String resolvedFile = isAbsolute(file) ? file : resolveName(file);
    if ((resolvedFile.length() >= 2) && (resolvedFile.charAt(1) == ':')) // Windows drive letter designator
      resolvedFile = "/" + resolvedFile;
    java.lang.String encodedFile = StringFunction.replaceAll(StringFunction.replaceFirst(StringFunction.percentEncode(StringFunction.replaceAll(resolvedFile,"\\","/")),"%3A",":"),"%2F","/");
    return "file:" + encodedFile;
  }

  private static java.lang.String get_homeDirectory() { return _homeDirectory_; }

  private static java.lang.String get_localDirectory() { return _localDirectory_; }

  public static boolean hasCustomHomeDirectory()
  {
    return (get_homeDirectory() != null);
  }

  public static boolean hasCustomLocalDirectory()
  {
    return (get_localDirectory() != null);
  }

  /**
   * Lookup order: the custom home if set; on Windows, HOMEDRIVE joined to HOMEPATH when both are
   * non-empty; on other systems except Android and iOS, HOME resolved through resolveName;
   * otherwise localDirectory.
   */
  public static java.lang.String homeDirectory()
  {
    java.lang.String homeDir = get_homeDirectory();
    if (homeDir != null)
      return homeDir;
    if (OperatingSystem.isWindows())
    {
      java.lang.String homeDrive = SystemEnvironment.getString("HOMEDRIVE");
      java.lang.String homePath = SystemEnvironment.getString("HOMEPATH");
      if ((homeDrive.length() > 0) && (homePath.length() > 0))
      {
        java.lang.String home = homeDrive + homePath;
        return home;
      }
    }
    else if (!OperatingSystem.isAndroid() && !OperatingSystem.is_iOS())
    {
      java.lang.String userHome = SystemEnvironment.getString("HOME");
      if (userHome.length() > 0)
        return resolveName(userHome);
    }
    return localDirectory();
  }

  /**
   * A drive prefix counts only with a character after the colon: "C:x" is absolute, "C:" alone is
   * not.
   */
  public static boolean isAbsolute(java.lang.String file)
  {
    return StringFunction.startsWith(file,"/") ||
           StringFunction.startsWith(file,"\\") ||
           ((file.length() > 2) && (file.charAt(1) == ':'));
  }

  public static boolean isDirectory(java.lang.String file)
  {
    java.lang.String resolvedFile = resolveName(file);
    return new File(resolvedFile).isDirectory();
  }

  public static boolean isRelative(java.lang.String file)
  {
    return !isAbsolute(file);
  }

  public static StringList listFiles(java.lang.String path)
  {
    return listFiles(path,false);
  }

  public static StringList listFiles(java.lang.String path, boolean recursive)
  {
    StringList result = new StringList();
    java.lang.String resolvedPath = resolveName(path);
    // File.list returns null for a non-directory or unreadable path, which leaves the result
    // empty.
    java.lang.String[] files = new File(resolvedPath).list();
    if (files != null)
      for (java.lang.String file : files)
        result.add(resolvedPath + File.separatorChar + file);
    if (recursive)
    {
      // The count is taken before the loop, so this loop examines only this level's entries.
      // Deeper entries come back complete from the recursive call, and the final sort orders the
      // combined list.
      int file_count = result.length();
      for (int file_index = 0; file_index < file_count; file_index++)
      {
        java.lang.String file = result.get(file_index);
        if (isDirectory(file))
          result.addAll(listFiles(file,recursive));
      }
    }
    result.sort();
    return result;
  }

  public static java.lang.String localDirectory()
  {
    java.lang.String localDir = get_localDirectory();
    if (localDir != null)
      return localDir;
    return resolveName(".");
  }

  /**
   * Works on the resolved name, so a relative input yields an absolute parent. For example, "/a/b"
   * gives "/a". "/a" leaves an empty prefix and so returns null, as does a name with no separator.
   */
  public static java.lang.String parentDirectory(java.lang.String file)
  {
    if (StringOperator.equal(file,"/") || StringFunction.endsWith(file,":")) // Windows drive letter designator
      return null;
    java.lang.String resolvedFile = resolveName(file);
    int pos1 = StringFunction.lastIndexOf(resolvedFile,"/");
    int pos2 = StringFunction.lastIndexOf(resolvedFile,"\\");
    int pos = IntMath.max(pos1,pos2);
    if (pos == -1)
      return null;
    java.lang.String dir = StringFunction.substring(resolvedFile,0,pos);
    if (dir.length() == 0)
      return null;
    return dir;    
  }

  public static void renameFile(java.lang.String oldName, java.lang.String newName)
  {
    java.lang.String resolvedOldName = resolveName(oldName);
    java.lang.String resolvedNewName = resolveName(newName);
    Ignore.valueOf_string(resolvedOldName);
    Ignore.valueOf_string(resolvedNewName);
    File oldFile = new File(resolvedOldName);
    File newFile = new File(resolvedNewName);
    if (!oldFile.renameTo(newFile))
      throw FileException.withMessage("renameFile failed: " + resolvedOldName + " -> " + resolvedNewName);
  }

  public static java.lang.String resolveFileURL(java.lang.String url)
  {
    java.lang.String file = StringFunction.percentDecode(StringFunction.removePrefix(url,"file:"));
    if (StringFunction.startsWith(file,"///")) // protocol + empty host + root
      file = StringFunction.slice(file,2);
    if (StringFunction.startsWith(file,"/") && (file.length() >= 3) && (file.charAt(2) == ':')) // Windows drive letter designator
      file = StringFunction.slice(file,1);
    java.lang.String resolvedFile = resolveName(file);
    return resolvedFile;
  }

  /**
   * Steps in order: "~/" is replaced by the home directory and resolved again. A leading "//" on
   * non-Windows systems is kept by prefixing "/" to the resolution of the rest. Then ${NAME}
   * references are expanded and the text is canonicalized.
   */
  public static java.lang.String resolveName(java.lang.String file)
  {
    if (StringFunction.startsWith(file,"~/"))
    {
      java.lang.String afterHome = StringFunction.slice(file,1);
      return resolveName(homeDirectory() + afterHome);
    }
    if (StringFunction.startsWith(file,"//") && !OperatingSystem.isWindows())
      return "/" + resolveName(StringFunction.slice(file,1));
    java.lang.String resolvedFile = file;
    int startPos = 0;
    StringSet seenSet = null;
    while (true)
    {
      // Each pass replaces every occurrence of one variable. The search is not restarted from
      // zero, but startPos moves only past unclosed references, so values that themselves contain
      // ${...} are expanded on later passes.
      int varPos = StringFunction.indexOf(resolvedFile,"${",startPos);
      if (varPos == -1)
      {
        try
        {
          // If canonicalization throws IOException, the expanded but uncanonicalized text is
          // returned.
          resolvedFile = new File(resolvedFile).getCanonicalPath();
        }
        catch (IOException ex)
        {
          Ignore.valueOf_any(ex);
        }     
        return resolvedFile;
      }
      int endPos = StringFunction.indexOf(resolvedFile,"}",varPos + 2);
      // An opening "${" with no closing brace is stepped over one character at a time through
      // startPos, so the search finally passes it and the loop ends.
      if (endPos == -1)
      {
        ++startPos;
        continue;
      }
      if (seenSet == null)
        seenSet = new StringSet();
      java.lang.String name = StringFunction.slice(resolvedFile,varPos + 2,endPos);
      if (seenSet.has(name))
      {
        // A variable seen before is replaced by its own name, so expansion always ends
        resolvedFile = StringFunction.replaceAll(resolvedFile,"${" + name + "}",name);
      }
      else
      {
        // The variable name itself is passed as the fallback value.
        java.lang.String value = SystemEnvironment.getString(name,name);
        resolvedFile = StringFunction.replaceAll(resolvedFile,"${" + name + "}",value);
        seenSet.add(name);
      }  
    }
  }

  public static void setHomeDirectory(java.lang.String path)
  {
    // A null path clears the override. Any other path is resolved once, here at set time, not on
    // each read.
    set_homeDirectory((path == null) ? null : resolveName(NullableString.getValue(path)));
  }

  public static void setLocalDirectory(java.lang.String path)
  {
    set_localDirectory((path == null) ? null : resolveName(NullableString.getValue(path)));
  }

  private static void set_homeDirectory(java.lang.String value) { _homeDirectory_ = value; }

  private static void set_localDirectory(java.lang.String value) { _localDirectory_ = value; }

  /**
   * Example: "/a/b.txt" gives "b.txt". When the resolved name has no separator, the caller's
   * original text is returned unresolved.
   */
  public static java.lang.String unqualifiedName(java.lang.String file)
  {
    java.lang.String resolvedFile = resolveName(file);
    int pos1 = StringFunction.lastIndexOf(resolvedFile,"/");
    int pos2 = StringFunction.lastIndexOf(resolvedFile,"\\");
    int pos = IntMath.max(pos1,pos2);
    if (pos == -1)
      return file;  
    java.lang.String name = StringFunction.substring(resolvedFile,pos + 1);
    return name;
  }

  /**
   * Volatile so an override set on one thread is seen by others without locking; null means no
   * override.
   */
  private static volatile java.lang.String _homeDirectory_;

  private static volatile java.lang.String _localDirectory_;
}
