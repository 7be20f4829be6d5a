package com.ibm.pdq.runtime.internal;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;

/**
 * Each factory only builds an action and does no file access itself; the caller runs it, normally
 * through AccessController.doPrivileged, and only then is any file touched or any permission
 * checked.
 */
public class PrivilegedActionHelper {

	    /**
	     * This method constructs a new FileInputStream for the given file.  The
	     * call to this constructor is privileged.
	     * 
	     * @param file The file that is to be opened.
	     * 
	     * @return Returns a PrivilegedExceptionAction which opens a
	     * FileInputStream on the given file.
	     */
	public static final PrivilegedExceptionAction<FileInputStream> getFileAsFileInputStream(
			final java.io.File file) {
		// Creating the anonymous action cannot throw a checked exception, so this catch only sees
		// errors such as OutOfMemoryError; real I/O failures come later from run().
		try {
		return new PrivilegedExceptionAction<FileInputStream>() {
	        public FileInputStream run() throws java.io.FileNotFoundException {
	          return new FileInputStream(file);
	        }
	      };
		} catch (final Throwable e) {
			// Rethrows the caught Throwable unchanged and unwrapped, whatever its type; the throw
			// keyword only satisfies the compiler, because sneakyThrow never returns normally.
			throw PrivilegedActionHelper.<RuntimeException>sneakyThrow(e);
		}
	}


	    /**
	     * The returned action opens the named file for writing with the platform default charset,
	     * replacing any existing content; the caller owns the writer and must close it.
	     */
	    public static final PrivilegedExceptionAction<BufferedWriter> getFileAsBufferedWriter(
				final String name) {
			try {
			return new PrivilegedExceptionAction<BufferedWriter>() {
		          public BufferedWriter run() throws IOException {
		        return new BufferedWriter(new FileWriter(name));
				  }
			};
			} catch (final Throwable e) {
				throw PrivilegedActionHelper.<RuntimeException>sneakyThrow(e);
			}
		}
		
	    /**
	     * With append set to false the file is truncated on open; with true, writes go after the
	     * existing bytes. A missing parent directory makes run() throw FileNotFoundException.
	     */
	    public static final PrivilegedExceptionAction<FileOutputStream> getFileAsFileOutputStream(
				final String name, final boolean append) {
			try {
			return new PrivilegedExceptionAction<FileOutputStream>() {
		          public FileOutputStream run() throws FileNotFoundException {
				        return new FileOutputStream(name,append);
				  }
			};
			} catch (final Throwable e) {
				throw PrivilegedActionHelper.<RuntimeException>sneakyThrow(e);
			}
		}
	
	/**
	 * Gets java.io.File.canRead() in a privileged manner.
	 * 
	 * @param file Indicates the file for which the canRead privilege needs to be checked.
	 * 
	 * @return PrivilegedAction which returns true if we have permissions to read the given file.
	 */
	public static final PrivilegedAction<Boolean> canReadFile(
			final java.io.File file) {
		// The file object is captured when the action is built, so every run() checks the same
		// path at the moment it is run, not when the action was made.
		return new PrivilegedAction<Boolean>() {
			public Boolean run() {
				return file.canRead();
			}
		};
	}

	/**
	 * Gets java.io.File.canWrite() in a privileged manner.
	 * 
	 * @param file Indicates the file for which the canWrite privilege needs to be checked.
	 * 
	 * @return PrivilegedAction which returns true only if we have permissions to write into the given file.
	 */
	public static final PrivilegedAction<Boolean> canWriteFile(
			final java.io.File file) {
		// Reports the state at the time of the call only; the answer can change before the file is
		// actually opened.
		return new PrivilegedAction<Boolean>() {
			public Boolean run() {
				return file.canWrite();
			}
		};
	}

	/**
	 * Gets File.createNewFile() method as PrivilegedExceptionAction.
	 * 
	 * @param file The file for which privileges needs to be checked.
	 * 
	 * @return PrivilegedExceptionAction which operates as File.createNewFile()
	 * We have permissions to create the given file then the method will return true otherwise 
	 * it wil return false.
	 */
	public static final PrivilegedExceptionAction<Boolean> createNewFile(
			final java.io.File file) {
		// File.createNewFile returns false rather than throwing when the file already exists; an
		// IOException from run() reaches the caller wrapped in PrivilegedActionException when run
		// through doPrivileged.
		try {
			return new PrivilegedExceptionAction<Boolean>() {
				public Boolean run() throws IOException {
					return file.createNewFile();
				}
			};
		} catch (final Throwable e) {
			throw PrivilegedActionHelper.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * Places the file in the JVM's default temporary directory; File.createTempFile needs a prefix
	 * of at least three characters, and a null suffix gives ".tmp".
	 */
	public static final PrivilegedExceptionAction<java.io.File> createTempFile(
			final java.lang.String prefix, final java.lang.String suffix) {
		try {
			return new PrivilegedExceptionAction<java.io.File>() {
				public java.io.File run() throws IOException {
					return java.io.File.createTempFile(prefix, suffix);
				}
			};
		} catch (final Throwable e) {
			throw PrivilegedActionHelper.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * Creates a temp. file in given directory with the given prefix and suffix.
	 * 
	 * @param prefix The prefix 
	 * 
	 * @param suffix The suffix
	 * 
	 * @param directory The directory
	 * 
	 * @return PrivilegedExceptionAction which returns a java.io.File which has 
	 * a random name with the given prefix and suffix in the given directory.
	 */
	public static final PrivilegedExceptionAction<java.io.File> createTempFile(
			final java.lang.String prefix, final java.lang.String suffix,
			final java.io.File directory) {
		// A null directory makes File.createTempFile fall back to the default temporary directory,
		// the same as the two-argument form.
		try {
			return new PrivilegedExceptionAction<java.io.File>() {
				public java.io.File run() throws IOException {
					return java.io.File.createTempFile(prefix, suffix, directory);
				}
			};
		} catch (final Throwable e) {
			throw PrivilegedActionHelper.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * Gets java.io.File.delete() method as a Privileged action.
	 * 
	 * @param file The given File that needs to be deleted.
	 * 
	 * @return PrivilegedAction which returns True only when the given file is 
	 * deleted else it will return false.
	 */
	public static final PrivilegedAction<Boolean> deleteFile(
			final java.io.File file) {
		// Returns false instead of throwing when the file is missing or cannot be removed, and
		// File.delete will not remove a directory that is not empty.
		return new PrivilegedAction<Boolean>() {
			public Boolean run() {
				return file.delete();
			}
		};
	}

	/**
	 * Gets java.io.File.exists() method as a Privileged action.
	 * 
	 * @param file The given file that needs to be checked for existence.
	 * 
	 * @return PrivilegedAction which returns True only if the given file/directory exists.
	 */
	public static final PrivilegedAction<Boolean> doesFileExist(
			final java.io.File file) {
		return new PrivilegedAction<Boolean>() {
			public Boolean run() {
				return file.exists();
			}
		};
	}

	/**
	 * Gets java.io.File.getCanonicalPath() method as a Privileged action. 
	 * @param file The file for which paths need to be checked.
	 * 
	 * @return PrivilegedExceptionAction which will operate as java.io.File.getCanonicalPath(). 
	 */
	public static final PrivilegedExceptionAction<String> getFileCanonicalPath(
			final java.io.File file) {
		try {
			return new PrivilegedExceptionAction<String>() {
				public String run() throws IOException {
					return file.getCanonicalPath();
				}
			};
		} catch (final Throwable e) {
			throw PrivilegedActionHelper.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * Gets java.io.File.isDirectory() method as a Privileged action.
	 * 
	 * @param file The file that needs to be tested whether it is a directory or not.
	 * 
	 * @return PrivilegedAction which returns true only when the given file is a directory 
	 * else it will return false.
	 */
	public static final PrivilegedAction<Boolean> isFileDirectory(
			final java.io.File file) {
		return new PrivilegedAction<Boolean>() {
			public Boolean run() {
				return file.isDirectory();
			}
		};
	}

	/**
	 * Gets java.io.File.isFile() method as a Privileged action.
	 * 
	 * @param file The File that needs to be tested whether it is a file or not.
	 * 
	 * @return PrivilegedAction which returns true only if the given file is a normal file
	 */
	public static final PrivilegedAction<Boolean> isFile(
			final java.io.File file) {
		return new PrivilegedAction<Boolean>() {
			public Boolean run() {
				return file.isFile();
			}
		};
	}

	/**
	 * Gets java.io.File.isHidden() method as a Privileged action.
	 * 
	 * @param file The given file that needs to be tested whether it is hidden or not.
	 * 
	 * @return PrivilegedAction which returns a true only if the given file is a hidden file
	 */
	public static final PrivilegedAction<Boolean> isFileHidden(
			final java.io.File file) {
		return new PrivilegedAction<Boolean>() {
			public Boolean run() {
				return file.isHidden();
			}
		};
	}

	/**
	 * Gets java.io.File.lastModified() method as a Privileged action.
	 * 
	 * @param file The File that neeed to checked for last modified timestamp.
	 * 
	 * @return PrivilegedAction which returns the timecode of last modified file or directory.
	 */
	public static final PrivilegedAction<Long> getFileLastModified(
			final java.io.File file) {
		return new PrivilegedAction<Long>() {
			public Long run() {
				// File.lastModified returns 0L for a missing file, so a result of 0 cannot tell a
				// missing file apart from one stamped at the epoch.
				return file.lastModified();
			}
		};
	}

	/**
	 * Gets java.io.File.length() method as a Privileged action.
	 * 
	 * @param file The file whose length needs to be checked.
	 *
	 * @return PrivilegedAction which returns the length of the given file.
	 */
	public static final PrivilegedAction<Long> getFileLength(
			final java.io.File file) {
		return new PrivilegedAction<Long>() {
			public Long run() {
				// File.length returns 0L for a missing file as well as an empty one, and its value
				// for a directory is unspecified.
				return file.length();
			}
		};
	}

	/**
	 * Gets java.io.File.list() method as a Privileged action.
	 * 
	 * @param file The file against which the list method needs to be called.
	 * 
	 * @return PrivilegedAction which returns the list of the given file.
	 */
	public static final PrivilegedAction<String[]> getFileList(
			final java.io.File file) {
		return new PrivilegedAction<String[]>() {
			public String[] run() {
				// Returns null, not an empty array, when the path is not a directory or an I/O
				// error occurs, so callers must check for null before looping.
				return file.list();
			}
		};
	}

	/**
	 * Gets java.io.File.list(FilenameFilter) method as a Privileged action.
	 * 
	 * @param file The file against which the list method needs to be called.
	 * 
	 * @param filenameFilter The filename filter that needs to be passed as an argument.
	 * 
	 * @return PrivilegedAction which returns the filtered list of the given file after applying the filenameFilter.
	 */
	public static final PrivilegedAction<String[]> getFileList(
			final java.io.File file,
			final java.io.FilenameFilter filenameFilter) {
		return new PrivilegedAction<String[]>() {
			public String[] run() {
				return file.list(filenameFilter);
			}
		};
	}

	/**
	 * Gets java.io.File.listFiles() method as a Privileged action.
	 * 
	 * @param file The file against which the list file method needs to be called.
	 * 
	 * @return PrivilegedAction which applies the listFiles method on the given file.
	 */
	public static final PrivilegedAction<java.io.File[]> getFileListFiles(
			final java.io.File file) {
		return new PrivilegedAction<java.io.File[]>() {
			public java.io.File[] run() {
				// Like list(), this returns null rather than an empty array when the path is not a
				// readable directory.
				return file.listFiles();
			}
		};
	}

	/**
	 * Gets java.io.File.listFiles(FileFilter) method as a Privileged action.
	 * 
	 * @param file The file against which the list file method needs to be called.
	 * 
	 * @param fileFilter The FileFilter which needs to be passed as an argument.
	 * 
	 * @return PrivilegedAction which returns the filtered list of files.
	 */
	public static final PrivilegedAction<java.io.File[]> getFileListFiles(
			final java.io.File file, final java.io.FileFilter fileFilter) {
		return new PrivilegedAction<java.io.File[]>() {
			public java.io.File[] run() {
				return file.listFiles(fileFilter);
			}
		};
	}

	/**
	 * Gets java.io.File.listFiles(FilenameFilter) method as a Privileged action.
	 * 
	 * @param file The file against which the list file method needs to be called.
	 * 
	 * @param filenameFilter The filename filter that needs to be passed as an argument.
	 * 
	 * @return PrivilegedAction which returns the filtered files from a list of all the files and directories in the given file.
	 */
	public static final PrivilegedAction<java.io.File[]> getFileListFiles(
			final java.io.File file, final java.io.FilenameFilter filenameFilter) {
		return new PrivilegedAction<java.io.File[]>() {
			public java.io.File[] run() {
				return file.listFiles(filenameFilter);
			}
		};
	}

	/**
	 * Gets java.io.File.mkdir() method as a Privileged action.
	 * 
	 * @param file The given file against which the mkdir method needs to be called.
	 * 
	 * @return PrivilegedAction which returns true only if the given directory 
	 * has been created. If the directory already exists or it could not create it will return false.
	 */
	public static final PrivilegedAction<Boolean> mkdir(final java.io.File file) {
		return new PrivilegedAction<Boolean>() {
			public Boolean run() {
				return file.mkdir();
			}
		};
	}

	/**
	 * Gets java.io.File.mkdirs() method as a Privileged action.
	 * 
	 * @param file The given file against which the mkdirs method needs to be called
	 * 
	 * @return PrivilegedAction which returns true if the given file and all
	 * the parent directories are created. If the directory or parent directories already exist then 
	 * this method will return false indicating that it could not create the directory.
	 */
	public static final PrivilegedAction<Boolean> mkdirs(final java.io.File file) {
		return new PrivilegedAction<Boolean>() {
			public Boolean run() {
				return file.mkdirs();
			}
		};
	}

	/**
	 * Gets java.io.File.renameTo(java.io.File) method as a Privileged action.
	 * 
	 * @param file The file against which the renameTo method needs to be called.
	 * 
	 * @param dest The destination file into which the file needs to be renamed.
	 * 
	 * @return PrivilegedAction which returns true only if the given file was renamed to the destination file,
	 * otherwise false.
	 */

	public static final PrivilegedAction<Boolean> renameFileTo(
			final java.io.File file, final java.io.File dest) {
		return new PrivilegedAction<Boolean>() {
			public Boolean run() {
				return file.renameTo(dest);
			}
		};
	}

	/**
	 * Gets java.io.File.setLastModified(long) method as a Privileged action.
	 * 
	 * @param file The given file whose last modified timestamp needs to be set
	 * 
	 * @param time long time that indicates the modified time.
	 * 
	 * @return PrivilegedAction which returns true if and only if the last modified time
	 * of the given file was set successfully else it will return false.
	 */
	public static final PrivilegedAction<Boolean> setFileLastModified(
			final java.io.File file, final long time) {
		return new PrivilegedAction<Boolean>() {
			public Boolean run() {
				return file.setLastModified(time);
			}
		};
	}

	/**
	 * Gets java.io.File.setReadOnly() method as a Privileged action.
	 * 
	 * @param file The file against which the setReadOnly method needs to be called.
	 * 
	 * @return PrivilegedAction which returns true if the read only operation was successful.
	 */
	public static final PrivilegedAction<Boolean> setFileReadOnly(
			final java.io.File file) {
		return new PrivilegedAction<Boolean>() {
			public Boolean run() {
				return file.setReadOnly();
			}
		};
	}

	/**
	 * Creates the parent directories of the given file in a privileged manner if they do not exist yet.
	 * @param file The file whose parent directories are to be created.
	 * @return a privileged action that always returns null.
	 */
	public static final PrivilegedAction<Object> mkdirsForParentFileIfExists(
			final java.io.File file) {
		return new PrivilegedAction<Object>() {
			public Object run() {
				// A path with no separator has no parent, so getParentFile returns null and
				// nothing is created.
				File parent = file.getParentFile();
				if (null != parent && !parent.exists()) {
					// The boolean result of mkdirs is dropped, so a failure to create the
					// directories is not reported; a later open of the file will fail instead.
					parent.mkdirs();
				}
				// Always returns null; callers should use this action only for its side effect on
				// the file system.
				return null;
			}
		};
	}

	/**
	 * Go through a RandomAccessFile routine as a privilege action.
	 * */
	public static final PrivilegedExceptionAction<RandomAccessFile> getRandomAccessFile(
			final java.lang.String name, final java.lang.String mode) {
		try {
			return new PrivilegedExceptionAction<RandomAccessFile>() {
				public RandomAccessFile run() throws FileNotFoundException {
					// The mode must be "r", "rw", "rws" or "rwd"; any other value makes the
					// constructor throw IllegalArgumentException from run().
					return new RandomAccessFile(name, mode);
				}
			};
		} catch (final Throwable e) {
			throw PrivilegedActionHelper.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * Go through a RandomAccessFile routine as a privilege action.
	 * */
	public static final PrivilegedExceptionAction<RandomAccessFile> getRandomAccessFile(
			final java.io.File file, final java.lang.String mode) {
		try {
			return new PrivilegedExceptionAction<RandomAccessFile>() {
				public RandomAccessFile run() throws FileNotFoundException {
					return new RandomAccessFile(file, mode);
				}
			};
		} catch (final Throwable e) {
			throw PrivilegedActionHelper.<RuntimeException>sneakyThrow(e);
		}
	}
	
	/**
	 * @return the class loader of the application: the context class loader of the current thread
	 */
	public static ClassLoader getApplicationClassloader() {
		return AccessController.doPrivileged(new PrivilegedAction<ClassLoader>() {
			public ClassLoader run() {
				return Thread.currentThread().getContextClassLoader();
			}
		});
	}

	/**
	 * The cast to T is unchecked and erased at run time, so checked exceptions pass through
	 * without being declared; callers pin T to RuntimeException to keep the compiler quiet.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
	    throw (T) t;
	}

}
