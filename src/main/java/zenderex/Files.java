/*
 * File and stream helpers for an Android app: reading assets, files and streams into strings,
 * copying files and streams, appending a stream to a file, reading a file's tail, searching
 * directory trees and making a link through an external process. Text is decoded and encoded with
 * the platform default charset throughout. Callers own the streams they pass in, and the helpers
 * close only the streams and channels they open.
 */
package zenderex;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.LinkedList;

public class Files {
    
    public static String fileFromAssetFolderToString (String assetPath, Context context)
            throws IOException {
        InputStream s = context.getAssets().open(assetPath);
        // Sizes the buffer from available() and fills it with a single read call.
        byte[] buf = new byte[s.available()];
        s.read(buf);
        s.close();
        return new String(buf);
    }

    public static void copyFile(File src, File dst) throws IOException {
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = new FileOutputStream(dst).getChannel();
        try {
           // Copies the whole source in one transfer, and the finally block closes both channels
           // whether or not it fails.
           inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (IOException e) {
           throw e;
        } finally {
           if (inChannel != null) {
              inChannel.close();
           }
           if (outChannel != null) {
              outChannel.close();
           }
        }
     }

    public static void copyStream (InputStream is, OutputStream os) throws IOException {
        // Copies in 1 KB chunks until read returns -1, leaving both streams open for the caller.
        byte[] buf = new byte[1024];
        while(true) {
            int count = is.read(buf);
            if (count == -1) {
                break;
            }
            os.write(buf, 0, count);
        }
    }

    public static void inputStreamToFile(InputStream in, String path) throws IOException {
        File f = new File(path);
        // Append mode keeps any existing file content; only the output stream is closed here.
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(f, true/*append*/));
        copyStream(in, out);
        out.close();
    }

    public static String inputStreamToString(InputStream is) throws IOException {
        BufferedReader bs = new BufferedReader(new InputStreamReader(is), 4096);
        StringBuilder res = new StringBuilder();
        String line;
        while((line = bs.readLine()) != null) {
            // Each line gets "\n" appended, so CR or CRLF endings become LF and the result always
            // ends with a newline when there is any line.
            res.append(line + "\n");
        }
        bs.close();
        return new String(res);
    }

    public static String find (String[] fileNames, String[] roots) {
        LinkedList<File> files = new LinkedList<File>();
        for(String id : roots)
            files.add(new File(id));
        // Depth-first search, since children are pushed onto the front; the first directory
        // holding every listed name wins. Errors, such as a null listFiles on a plain file, are
        // swallowed and that entry is skipped.
        while(files.size() > 0) {
            File f = files.removeFirst();
            try {
                String absPath = f.getCanonicalPath();
                boolean all = true;
                for(String fileName : fileNames) {
                    File g = new File(absPath + "/" + fileName);
                    if(!g.exists()) {
                        all = false;
                        break;
                    }
                }
                if(all)
                    return absPath;
                File[] content = f.listFiles();
                for(File kid : content)
                    files.addFirst(kid);
            }
            catch(Exception e) {
            }
        }
        return null;
    }

    public static String readFileToString (final File file)
    throws FileNotFoundException, IOException {
        StringBuffer s = new StringBuffer();
        BufferedReader r = new BufferedReader(new FileReader(file));
        // Reads line by line only while the reader reports ready.
        while(r.ready())
            s.append(r.readLine() + "\n");
        r.close();
        return s.toString();
    }

    public static void writeStringToFile (String s, File target) throws IOException {
        BufferedWriter w = new BufferedWriter(new FileWriter(target));
        w.write(s);
        w.close();
    }

    public static String tail (File f, int nBytes) throws IOException {
        // Example: a 1000-byte file with nBytes 100 gives start 900 and reads 100 bytes; a 50-byte
        // file gives start 0 and reads all 50.
        long start = Math.max(0, f.length()-nBytes);
        InputStream is = new FileInputStream(f);
        is.skip(start);
        byte[] buf = new byte[(int) (f.length() - start)];
        new DataInputStream(is).readFully(buf);
        is.close();
        return new String(buf);
    }

    public static void createSymbolicLink (String target, String link)
            throws IOException, InterruptedException {
        // Runs an external command with target and link as its third and fourth arguments, then
        // waits for it to exit.
        Process p = Runtime.getRuntime().exec(new String[] {"", "", target, link});
        p.waitFor();
        p.destroy();
    }

}
