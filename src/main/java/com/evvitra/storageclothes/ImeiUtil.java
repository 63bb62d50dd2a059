/*
 * Keeps a device identifier in a text file named IMEI.txt at the root of external storage, and
 * caches it in a static field after the first read. getImei reads the first line of that file.
 * When the file is absent, it creates one holding a fresh random UUID and returns that. print
 * replaces the stored value with a new UUID without hyphens, writes it with a line break and
 * updates the cache. The other helpers only test for or create the file without writing a value.
 */
package com.evvitra.storageclothes;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

public class ImeiUtil {
    private static String fileName = "IMEI.txt";
    private static String path = Environment.getExternalStorageDirectory().getAbsolutePath();

    private static String IMEI;

    /**
     * The first call does the file work and later calls return the cached value. A null from a
     * failed or empty read leaves the cache unset, so the next call reads the file again.
     */
    public static String getImei(){
        if(IMEI == null){
            IMEI = readFromFile();
        }
        return IMEI;
    }

    public static String readFromFile() {

        File file = new File(path + File.separator + fileName);

        if(!file.exists()){
            // A missing file is created here instead of read, so the first call returns the new
            // UUID directly.
            return createImeiFile();
        }
        FileReader fr = null;
        String s = null;
        try {
            fr = new FileReader(file);
            BufferedReader br = new BufferedReader(fr);
            s = br.readLine();
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return s;
    }

    private static String createImeiFile() {
        FileWriter fw = null;
        BufferedWriter bw = null;
        File dir = new File(path);
        if (!dir.exists())
            dir.mkdirs();
        File file = new File(path + File.separator + fileName);
        // Written with its hyphens and no line break; readLine still returns the whole value
        // because it stops at end of file.
        String uuid = UUID.randomUUID().toString();
        try {
            file.createNewFile();
            fw = new FileWriter(file,false);
            bw= new BufferedWriter(fw);
            bw.write(uuid);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if(bw != null)
                    bw.close();
                if(fw != null)
                    fw.close();
            } catch (IOException mE) {
                mE.printStackTrace();
            }
        }
        return uuid;
    }

    public static boolean isExist(){
        File file = new File(path + File.separator + fileName);
        return file.exists();
    }

    public static void createText() throws IOException {
        File dir = new File(path);
        if (!dir.exists())
            dir.mkdirs();
        File file = new File(path + File.separator + fileName);
        if (!file.exists()){
            file.createNewFile();
        }
    }

    public static void print() {

        FileWriter fw = null;
        BufferedWriter bw = null;
        // Unlike createImeiFile, this value has no hyphens. The cache is set before the write, so
        // it changes even when writing fails.
        IMEI = UUID.randomUUID().toString().replaceAll("-","");
        try {
            fw = new FileWriter(path + File.separator + fileName,false);
            bw= new BufferedWriter(fw);
            bw.write(IMEI);
            bw.newLine();
            bw.flush();
            bw.close();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if(bw != null)
                    bw.close();
                if(fw != null)
                    fw.close();
            } catch (IOException mE) {
                mE.printStackTrace();
            }
        }
    }

    private static String readSaveFile() {
        File file = new File(path + File.separator + fileName);

        FileReader fr = null;
        String s = null;
        try {
            fr = new FileReader(file);
            BufferedReader br = new BufferedReader(fr);
            s = br.readLine();
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return s;
    }

}
