/*
 * Reads and writes the app's internal-storage files for locations, configuration and the outgoing
 * cache, and packs the log directory into a zip. The read methods pull a whole file into a buffer
 * and the write methods replace it, except the cache writer, which appends. Every failure in these
 * methods is logged through QbitLogging and swallowed, so callers get an empty or partial result.
 * renameFile and createFile instead throw IOException. They log through android.util.Log, since
 * QbitLogging itself calls them. getLogFilesAsZip chains createFile and zip to produce one archive
 * of all log files.
 */
package com.melreza.qbitservice;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileOps {

	private static final String TAG = "FileOps";

	public static StringBuffer readLocationsFromFile(Context ctx) {
		StringBuffer sb = new StringBuffer();
		FileInputStream fis = null;

		try {
			// A missing file is not an error here: the method returns an empty buffer.
			File file = new File(ctx.getFilesDir().getPath() + File.separatorChar + Config.qbitLocationListFilePath);
			if (!file.exists()) {
				return sb;
			}

			fis = ctx.openFileInput(Config.qbitLocationListFilePath);
			// The buffer is sized to the bytes available now; the loop keeps appending until read
			// returns 0 or -1, and bytes are decoded with the platform default charset.
			byte[] bb = new byte[fis.available()];
			int count;
			while ((count = fis.read(bb)) > 0) {
				sb.append(new String(bb, 0, count));
			}
		} catch (Exception e) {
			QbitLogging.logMsg(TAG, "Exception in readLocationsFromFile", e);
		} finally {
			try {
				if (fis!=null) fis.close ();
			} catch (Exception e) {}
		}

		return sb;
	}

	public static void saveLocationsToFile(Context ctx, StringBuffer sb) {
		FileOutputStream fos = null;
		try {
			// MODE_PRIVATE replaces any earlier list instead of appending.
			fos = ctx.openFileOutput(Config.qbitLocationListFilePath, Context.MODE_PRIVATE);
			fos.write(sb.toString().getBytes());
		} 
		catch (Exception e) {
			QbitLogging.logMsg(TAG, "Exception in saveLocationsToFile e1.", e);
		} 
		finally {
			try {
				fos.flush();
				fos.close();
			} catch (Exception e) {}
		}
	}

    public static void saveConfigToFile(Context ctx, String data) {
        FileOutputStream fos = null;
        try {                
            fos = ctx.openFileOutput(Config.qbitConfigFilePath, Context.MODE_PRIVATE);
            QbitLogging.logMsg(TAG, "Storing config (" + Config.qbitConfigFilePath +")");    
            fos.write(data.getBytes());
        } 
        catch (Exception e) {
            QbitLogging.logMsg(TAG, "Exception in ConfigService.saveToFile e1.", e);
        } 
        finally {
            try {
                fos.close();
            } catch (Exception e) {
                 QbitLogging.logMsg(TAG, "Exception in ConfigService.saveToFile e.", e);
            }
        }
    }

    public static String readConfigFromFile(Context ctx) {
        StringBuilder sb = new StringBuilder();
        FileInputStream fis = null;

        try {
            File file = new File(ctx.getFilesDir().getPath() + File.separatorChar + Config.qbitConfigFilePath);
            if (!file.exists()) {
                // Callers get an empty string both when no config was ever saved and when reading
                // fails.
                return "";
            }

            fis = ctx.openFileInput(Config.qbitConfigFilePath);
            byte[] bb = new byte[fis.available()];
            int count;
            while ((count = fis.read(bb)) > 0) {
                sb.append(new String(bb, 0, count));
            }
        } catch (Exception e) {
            QbitLogging.logMsg(TAG, "Exception in ConfigService.readFromFile", e);
        } finally {
            try {
                if (fis != null) fis.close();
            } catch (Exception e) {
                QbitLogging.logMsg(TAG, "Exception in ConfigService.readFromFile - closing file", e);
            }
        }

        return sb.toString();
    }

    public static StringBuffer readCacheFromFile(Context ctx) {
        StringBuffer sb = new StringBuffer();
        FileInputStream fis = null;

        try {
            // There is no existence check here: a missing cache file goes through the logged
            // exception path and the method returns an empty buffer.
            fis = ctx.openFileInput(Config.qbitCacheFilePath);
            byte[] bb = new byte[fis.available()];
            int count;
            while ((count = fis.read(bb)) > 0) {
                sb.append(new String(bb, 0, count));
            }
        } catch (Exception e) {
            QbitLogging.logMsg(TAG, "Exception in CommService.readFromFile", e);
        } finally {
            try {
                fis.close();
            } catch (Exception e) {
                QbitLogging.logMsg(TAG, "Exception in CommService.readFromFile - closing file", e);
            }
        }

        return sb;
    }


	public static void saveCacheToFile(Context ctx, StringBuffer data) {
		FileOutputStream fos = null;
		try {                
			// MODE_APPEND adds each call's data after what is already cached.
			fos = ctx.openFileOutput(Config.qbitCacheFilePath, Context.MODE_APPEND);
			QbitLogging.logMsg(TAG, "Storing for later (" + Config.qbitCacheFilePath +"): \r\n--->"+ data.toString());    
			fos.write(data.toString().getBytes());
		} 
		catch (Exception e) {
			QbitLogging.logMsg(TAG, "Exception in CommService.saveToFile e1.", e);
		} 
		finally {
			try {
				fos.close();
			} catch (Exception e) {
				QbitLogging.logMsg(TAG, "Exception in CommService.saveToFile e.", e);
			}
		}
	}

    public static File getLogFilesAsZip() {
        List<String> filesToZip = new ArrayList<>();
        File zipFile = null;
        try {
            // The zip name is the TRID plus ".zip", and logFilesDir is joined without a separator,
            // so it must already end with one.
            zipFile = new File(Config.logFilesDir + Config.getTRID() + ".zip");
            if (zipFile.exists()) {
                // if zip already there --> remove it!
                zipFile.delete();
            }
            // The zip is recreated empty before listing, so it is in the directory and must be
            // skipped below.
            zipFile = FileOps.createFile(zipFile.getAbsolutePath());

            // Add to the list of files to zip
            File logDir = new File(Config.logFilesDir);
            // listFiles returns null when logFilesDir is not a directory; the resulting exception
            // is logged and the unfinished zip is still returned.
            for (File file : logDir.listFiles()) {
                if (file.isFile() && !file.getName().equals(zipFile.getName())) {
                    filesToZip.add(file.getAbsolutePath());
                }
            }
            FileOps.zip(filesToZip, zipFile);
        } catch (Exception e) {
            QbitLogging.logMsg(TAG, "Exception in Config.initialize: ", e);
        }

        // Returns the zip file object even when zipping failed, so callers can get an empty or
        // partial archive.
        return zipFile;
    }

	public static void renameFile(String curPath, String newPath) throws IOException {
		File oldFile = new File(curPath);
		try {
			File newFile = new File(newPath);
			// An existing target is deleted first, since renameTo may not overwrite it; failure to
			// delete aborts with IOException.
			if (newFile.exists()) {
				if (!newFile.delete()) {
					throw new IOException(curPath + " was not successfully renamed to " + newPath);
				}
			}

            if (!oldFile.renameTo(newFile)) {
                throw new IOException(curPath + " was not successfully renamed to " + newPath);
            }
		} catch (Exception e) {
			// the caller is told; QbitLogging renames its own log here
			android.util.Log.e(TAG, "Exception in renameFile.", e);
			throw e;
		}
		oldFile.delete();
	}

	public static File getParentFile(String path) {
		File f = new File(path);
		return f.getParentFile();
	}

	/**
	 * Creates the file at <code>path</code>, including missing parent directories.
	 * 
	 * @param path path of the file to create
	 * @return the file at <code>path</code>
	 * @throws IOException if the parent directory or the file could not be created
	 */
	public static File createFile(String path) throws IOException {
		File f = new File(path);
		// An existing file is returned as is, without checking that it is a regular file.
		if (f.exists()) return f;

		File parentDir = getParentFile(path);
		if (parentDir != null) {
			// mkdirs creates every missing directory on the way; it fails only if the directory
			// still cannot be made.
			if (!parentDir.exists() && !parentDir.mkdirs()) {
				throw new IOException("Cannot create dir " + parentDir.getAbsolutePath());
			}
		}
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				// not QbitLogging, which calls here again while its log file is missing
				android.util.Log.e(TAG, "IOException in createFile.", e);
				throw new IOException("Cannot create file: " + path);
			}
		}		
		return f;
	}

	private static final int BUFFER_SIZE = 2048;
	/**
	 * Method which compresses a list of files into a zip file.
	 * 
	 * @param files_to_zip	A list of paths to the files to zip.
	 * @param zip_file	The zip file to create.
	 */
	public static void zip( final List<String> files_to_zip, final File zip_file ) {
		ZipOutputStream zip_outputStream = null;
		// Create our file reader
		BufferedInputStream file_reader = null;
		try {
			
			// Create the Zip output stream
			zip_outputStream = new ZipOutputStream( new FileOutputStream( zip_file ) );
			
			// Import the file
			byte data[] = new byte[ BUFFER_SIZE ];
			
			// Loop through files to zip
			for ( String path_to_file : files_to_zip ) {
				// Get the files input stream ( read a file )
				FileInputStream file_input_stream = new FileInputStream( path_to_file );
				file_reader = new BufferedInputStream( file_input_stream, BUFFER_SIZE );
				
				// Get the zip entry
				String file_name = path_to_file.substring( path_to_file.lastIndexOf("/") + 1 );
				ZipEntry zip_entry = new ZipEntry( file_name );
				
				// Write to the zip
				zip_outputStream.putNextEntry(zip_entry);
				int byte_count;
				// Copies the file in BUFFER_SIZE chunks until read returns -1 at end of file.
				while ( ( byte_count = file_reader.read( data, 0, BUFFER_SIZE ) ) != -1 ) {
					zip_outputStream.write( data, 0, byte_count );
				}
				
				// Close the buffered file reader
				file_reader.close();
			}
		} catch ( Exception e ) {
			// An exception stops the loop, so files after the failing one are left out of the
			// archive.
			QbitLogging.logMsg(TAG, "Exception in zip.", e);
		} finally {
			// Close the buffered output writer
			try {
				// Closes the reader left open by an interrupted loop before closing the zip
				// stream, which writes the zip's central directory.
				if (file_reader != null) file_reader.close();
				zip_outputStream.close();
			} catch ( IOException e ) {
				QbitLogging.logMsg(TAG, "IOException in zip.", e);
			}
		}
	}

}
