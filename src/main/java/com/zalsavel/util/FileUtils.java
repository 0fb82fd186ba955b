/*
 * File-system helpers built on java.io and NIO channels: recursive delete and copy, pruning a
 * directory by age or total size, video extension and MIME lookup from a fixed table, line
 * counting and tail truncation, timestamp suffixes, path strings and chmod through an external
 * process. Most methods swallow errors or report them through return values; copyFile,
 * copyRecursive, readFile and chmod throw IOException instead.
 */
package com.zalsavel.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtils {

	public static class MimeType {
		public String type;
		public String extention;
		public MimeType(String type, String extention) {
			this.type = type;
			this.extention = extention;
		}
	}

	/**
	 * Scanned in order by isMovieFileExtention and getMimeType; several extensions share one type.
	 */
	private static MimeType[] videoMimeTypes = new MimeType[] {
		new MimeType("video/3gpp", "3gp"),
		new MimeType("video/annodex", "axv"),
		new MimeType("video/dl", "dl"),
		new MimeType("video/dv", "dif"),
		new MimeType("video/dv", "dv"),
		new MimeType("video/fli", "fli"),
		new MimeType("video/gl", "gl"),
		new MimeType("video/mpeg", "mpeg"),
		new MimeType("video/mpeg", "mpg"),
		new MimeType("video/mpeg", "mpe"),
		new MimeType("video/mp4", "mp4"),
		new MimeType("video/mp4", "m4v"),
		new MimeType("video/quicktime", "qt"),
		new MimeType("video/quicktime", "mov"),
		new MimeType("video/ogg", "ogv"),
		new MimeType("video/vnd.mpegurl", "mxu"),
		new MimeType("video/x-flv", "flv"),
		new MimeType("video/x-la-asf", "lsf"),
		new MimeType("video/x-la-asf", "lsx"),
		new MimeType("video/x-mng", "mng"),
		new MimeType("video/x-ms-asf", "asf"),
		new MimeType("video/x-ms-asf", "asx"),
		new MimeType("video/x-ms-wm", "wm"),
		new MimeType("video/x-ms-wmv", "wmv"),
		new MimeType("video/x-ms-wmx", "wmx"),
		new MimeType("video/x-ms-wvx", "wvx"),
		new MimeType("video/x-msvideo", "avi"),
		new MimeType("video/x-sgi-movie", "movie"),
		new MimeType("video/x-matroska", "mpv"),
		new MimeType("video/x-matroska", "mkv")
	};


	public static void removeDirectory(File f) {
		// 存在チェック
		if (!f.exists()) { return; }

		// ファイルだったら削除
		if (f.isFile()) {
			f.delete();
			return;
		}

		// ディレクトリ以外だったらなにもしない
		if (!f.isDirectory()) { return;	}

		// 	ディレクトリの場合、
		// 	そのディレクトリの中をすべて削除
		File[] files = f.listFiles();
		for (int i = 0; i < files.length; i++) {
			// Children go first because a directory can only be deleted once empty; delete results
			// are not checked.
			removeDirectory(files[i]);
		}

		f.delete();
	}

	public static int removeFilesWithDate(File dir, Date date) {
		File[] files = dir.listFiles();
		if (files == null) return 0;
		int deleted = 0;
		for (File f: files) {
			// Entries modified at or before date are deleted; directories are included, not
			// recursed into, and deleted counts attempts whether or not delete succeeded.
			if(date.getTime() < f.lastModified()) {
				continue;
			}
			f.delete();
			deleted++;
		}
		return deleted;
	}

	public static int removeFilesWithSize(File dir, int size) {
		File[] files = dir.listFiles();
		if (files == null) return 0;
		// Newest first, so the size budget is spent on the most recent files.
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File s1, File s2) {
				if(s1.lastModified() == s2.lastModified()) {
					return 0;
				} else if (s1.lastModified() > s2.lastModified()) {
					return -1;
				} else {
					return 1;
				}
			}
		});
		int total = 0;
		int deleted = 0;
		for(File f: files) {
			total += f.length();
			// total keeps growing after the limit is passed, so once exceeded every older file is
			// deleted too; size 100 with newest-first lengths 40, 50, 30, 10 deletes the last two
			// and returns 2.
			if(total > size) {
				deleted++;
				f.delete();
			}
		}
		return deleted;
	}

	/**
	 * ディレクトリコピー（再帰的）
	 */
	public static void copyRecursive(File srcDir, File dstDir) throws IOException {
		if (!srcDir.exists()) { return; }
		if (srcDir.isFile()) {
			// A single file is copied into dstDir if that is an existing directory, otherwise to
			// dstDir as a file path.
			copyFile(srcDir, dstDir);
			return;
		}

		if (!dstDir.exists()) { dstDir.mkdirs(); }
		if (!srcDir.isDirectory()) { return; }

		File[] files = srcDir.listFiles();
		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			if (f.isFile()) {
				copyFile(f, dstDir);
			} else if (f.isDirectory()) {
				// Subdirectories keep their names under dstDir; entries that are neither file nor
				// directory are skipped.
				copyRecursive(f, new File(dstDir, f.getName()));
			}
		}
	}

	/**
	 * ファイルコピー
	 */
	public static void copyFile(File src, File dst) throws IOException {
	    if (dst.isDirectory()) {
	          // An existing directory as destination means copying under the source's name;
	          // otherwise dst is the target file and is overwritten.
	          dst = new File(dst, src.getName());
	      }
	    FileInputStream in = null;
	    FileOutputStream out = null;
	    FileChannel sourceChannel = null;
	    FileChannel destinationChannel = null;
	    try {
	        in = new FileInputStream(src);
	        out = new FileOutputStream(dst);
	        sourceChannel = in.getChannel();
	        destinationChannel = out.getChannel();
	        // Transfers repeat until the size read at this moment has been copied.
	        long size = sourceChannel.size();
	        long position = 0;
	        while (position < size) {
	            long n = sourceChannel.transferTo(position,
	                    size - position, destinationChannel);
	            // Stopping on a zero-length transfer avoids looping forever if the source shrinks
	            // during the copy.
	            if (n <= 0) break;
	            position += n;
	        }
	      } finally {
	        // Close failures are ignored so every resource gets its close attempt; an exception
	        // from the copy itself still propagates.
	        if (sourceChannel != null) {
	            try {
	                sourceChannel.close();
	            } catch (Exception e) {
	            }
	        }
	        if (destinationChannel != null) {
	            try {
	            	destinationChannel.close();
	            } catch (Exception e) {
	            }
	        }
	        if (in != null) {
	            try {
	            	in.close();
	            } catch (Exception e) {
	            }
	        }
	        if (out != null) {
	            try {
	            	out.close();
	            } catch (Exception e) {
	            }
	        }
	    }
	}

	public static String getExtention(String filename) {
		int pos = filename.lastIndexOf('.');

	    // No dot gives an empty string; archive.tar.gz gives gz.
	    if (pos == -1) return "";
	    return filename.substring(pos + 1);
	}

	public static boolean isMovieFileExtention(String filename) {
		filename = filename.toLowerCase();
		for (MimeType mime : videoMimeTypes) {
			// Matches the suffix after a dot, so "catalog" does not match "gl". The first entry in
			// table order wins.
			if (filename.endsWith("." + mime.extention)) return true;
		}
		return false;
	}

	public static String getMimeType(String filename) {
		filename = filename.toLowerCase();
		for (MimeType mime : videoMimeTypes) {
			// Case-insensitive: CLIP.MOV gives video/quicktime, and an unknown extension gives
			// null.
			if (filename.endsWith("." + mime.extention)) return mime.type;
		}
		return null;
	}

	public static boolean isEmptyDirectory(String dirname) {
		boolean result = false;
		File dir = new File(dirname);
		if (dir.exists()) {
			// list returns null for a non-directory or on an I/O error, so those count as not
			// empty.
			String[] names = dir.list();
			if (names != null) {
				if (names.length == 0) result = true;
			}
		}
		return result;
	}

	public static boolean touch(File file) {
		boolean result = true;
		FileOutputStream fos = null;
		try {
			// Append mode creates a missing file and leaves existing content as is; any failure to
			// open returns false.
			fos = new FileOutputStream(file, true);
			if (fos == null) {
				return result;
			}
		}
		catch (Exception e) {
			result = false;
		}
		finally {
			if (fos != null) {
				try {
					fos.close();
				}
				catch (Exception e) {}
			}
		}
		return result;
	}

	public static String removeSchema(String path) {
		return path.indexOf("://") != -1 ? path.substring(path.indexOf("://") + 3, path.length()) : path;
	}

	public static String dirname(String path) {
		// Only / counts as separator: /sdcard/a.txt gives /sdcard, and a bare name gives the
		// current-directory mark.
		return path.lastIndexOf("/") == -1 ? "." : path.substring(0, path.lastIndexOf("/"));
	}

	public static void appendDateDirectory(File dir) {
		if (!dir.isDirectory()) return;
		// Only regular files directly inside dir are renamed; subdirectories are left alone.
		for (File f : dir.listFiles()) {
			if (f.isFile()) {
				appendDate(f);
			}
		}
	}

	public static void appendDate(File file) {
		String fname = file.getAbsolutePath();
		Pattern pattern = Pattern.compile(".*\\.\\d\\d\\d\\d\\d\\d\\d\\d\\d\\d\\d\\d\\d\\d$");
		Matcher matcher = pattern.matcher(fname);
		// A path already ending in a dot and 14 digits, the length of the yyyyMMddHHmmss suffix,
		// is skipped, so repeated calls do not stack suffixes.
		if (!matcher.matches()) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			// Local time; Calendar.MONTH is zero-based, hence the +1. The rename result is not
			// checked.
			String nfname = String.format("%s.%04d%02d%02d%02d%02d%02d",
					fname,
					calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH) + 1,
					calendar.get(Calendar.DATE),
					calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE),
					calendar.get(Calendar.SECOND));
			file.renameTo(new File(nfname));
		}
	}

	public static long countLines(String filename) {
		long count = 0;

		if (!new File(filename).exists()) return 0;

		BufferedReader fin = null;
		try {
			fin = new BufferedReader(new FileReader(filename));
			while (true) {
				String line = fin.readLine();
				if (line == null) break;

				// Counts readLine results, so a last line without a newline still counts and an
				// empty file gives 0; a read error gives -1.
				count++;
			}
		}
		catch (Exception e) {
			count = -1;
		}
		finally {
			if (fin != null) {
				try { fin.close(); } catch (Exception e) {}
			}
		}
		return count;
	}

	public static long truncateLines(String filename, int remainLines) {
		long ret = remainLines;

		if (!new File(filename).exists()) return 0;

		long lines = countLines(filename);
		// Rewrites only when there is something to cut; otherwise the current count is returned,
		// which may be -1.
		if (lines >= 0 && remainLines < lines) {
			long lineNo = 0;
			String tmpFile = filename + ".tmp";
			BufferedReader fin = null;
			BufferedWriter fout = null;
			try {
				fin = new BufferedReader(new FileReader(filename));
				fout = new BufferedWriter(new FileWriter(tmpFile));
				while (true) {
					String line = fin.readLine();
					if (line == null) break;

					lineNo++;
					if (lineNo > lines - remainLines) {
						// Every kept line ends in a single \n whatever its original line ending.
						line += "\n";
						fout.write(line);
					}
				}

				// Both streams are closed and nulled before the rename so the file is released and
				// finally does not close them again.
				fin.close();
				fin = null;
				fout.close();
				fout = null;

				if (!new File(tmpFile).renameTo(new File(filename))) {
					throw new IOException();
				}
			}
			catch (Exception e) {
				ret = -1;
			}
			finally {
				if (fin != null) {
					try { fin.close(); } catch (Exception e) {}
				}
				if (fout != null) {
					try { fout.close(); } catch (Exception e) {}
				}
				// After a successful rename the temp file no longer exists; on failure this
				// removes the partial copy.
				new File(tmpFile).delete();;
			}
			return ret;
		}

		return lines;
	}


	/**
	 * ファイルを読み込んで１つのStringにする
	 *
	 * @param inFile 読み込むファイル
	 * @return １つのString
	 *
	 * @throws IOException
	 */
	public static String readFile(File inFile) throws IOException{
	    // ファイル読み込み
	    StringBuffer  tmpSb = new StringBuffer();
	    BufferedReader br = null;

	    try {
	    	br = new BufferedReader(new InputStreamReader(new FileInputStream(inFile)));

			for(;;){
				String str = br.readLine();
				if ( str == null ) break;
				// Every line, the last included, ends with \n in the result; the reader uses the
				// platform default charset.
				tmpSb.append( str + "\n");
			}
	    } finally {
	    	if(br!=null) {
	    		br.close();
	    	}
	    }
	    return tmpSb.toString();
	}

	public static String pathAppend(String path, String more) {
		if (more == null || more.length() == 0) return path;
		if (path == null || path.length() == 0) return more;
		String fs = System.getProperty("file.separator");
		// One leading separator is stripped from more and one is added after path if missing, so
		// /a + /b and /a/ + b both give /a/b.
		if (more.substring(0, fs.length()).equals(fs)) {
			more = more.substring(fs.length());
		}
		if (!path.substring(path.length() - fs.length()).equals(fs)) {
			path += fs + more;
		} else {
			path += more;
		}
		return path;
	}

    public static void chmod(File f, String mode) throws IOException {
        final Runtime runtime = Runtime.getRuntime();
        // 引数を個別に渡し、パスやモードが分割・追加引数として解釈されないようにする
        final String[] cmd = {"/system/bin/chmod", mode, f.getAbsolutePath()};
        // The process is waited on, and a non-zero exit status is reported as an IOException.
        final Process p = runtime.exec(cmd);
        try {
            if (p.waitFor() != 0) {
                throw new IOException("chmod failed: " + f.getAbsolutePath());
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag before turning the interruption into an IOException.
            Thread.currentThread().interrupt();
            throw new IOException("chmod interrupted: " + f.getAbsolutePath());
        } finally {
            // The process is destroyed on every path after exec.
            p.destroy();
        }
    }
}
