/*
 * Reads files into memory and reverses a repeating-key XOR on byte arrays. The result is written
 * through BaseApplication, and each decoded file is accepted only if the leading characters of its
 * MD5 string match a given password. File storage, partial reads and hashing are done by
 * BaseApplication.
 */
package com.drasania.utils;

import com.drasania.common.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DecodeUtils {
   /**
    * Reads the whole file in 1024-byte chunks. It returns null when the file is missing or a read
    * fails.
    */
   public static byte [] getBytes(String filePath){
           byte [] buffer = null;
           try {
                   File file = new File(filePath);
                   FileInputStream fis = new FileInputStream(file);
                   ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
                       byte[] b = new byte[1024];
                           int n;
                           while ((n = fis.read(b)) != -1) {
                                   bos.write(b, 0, n);
                       }
                       fis.close();
                   bos.close();
                   buffer = bos.toByteArray();
           } catch (FileNotFoundException e) {
                   e.printStackTrace();
           } catch (IOException e) {
                   e.printStackTrace();
           }
           return buffer;
   }

    /**
     * XORs each byte with the key bytes in turn, writes the result to the temp folder, and returns
     * null unless the saved file passes checkPassword. With encodeAll, every byte is XORed.
     * Otherwise only the first 233 and last 233 bytes are XORed and the middle bytes are copied.
     */
    public static File decryptFile(byte [] fileInArray, String key,boolean encodeAll,String filename,String password){
        int fileSum = 0;
        byte [] keybyte = key.getBytes();
        byte [] output = new byte[fileInArray.length];
        int i = 0;
        if(encodeAll) {
            for (int x=0; x < fileInArray.length; ++x) {
                fileSum += (fileInArray[x] & 0xff);
                output[x] = (byte) (fileInArray[x] ^ keybyte[i]);
                i++;
                if (i == keybyte.length)
                    i = 0;
            }
        }else {
            for (int x = 0; x < fileInArray.length; ++x) {
                // For a 1000-byte input, positions 233 to 766 are copied and the rest are XORed.
                // An input of 466 bytes or fewer has no middle range, so every byte is XORed.
                if((x>=233)&&(x<fileInArray.length-233))
                    output[x]=fileInArray[x];
                else {
                    output[x] = (byte) (fileInArray[x] ^ keybyte[i]);
                    fileSum += (fileInArray[x] & 0xff);
                }
                // The key position still advances over copied bytes, but it resets here. The last
                // 233 bytes are therefore XORed starting again from the first key byte: at length
                // 1000, position 767 uses key byte 0.
                if(x==(fileInArray.length-234)) {
                    i=0;
                    continue;
                }
                i++;
                if (i == keybyte.length)
                    i = 0;
            }
        }
        File decodeFile=saveFile(output, filename);
        boolean correctPassword=checkPassword(decodeFile, password);
        if(!correctPassword)
            decodeFile=null;
        return decodeFile;
    }

    public static byte [] getBytes(String filename,int index, int offset){
        return BaseApplication.instance.getBytesFromFile(filename, index, offset);
    }
    /**
     * XORs every byte, with the same reset of the key position at length-234 as decryptFile. It
     * returns the bytes without saving or checking them.
     */
    public static byte [] decryptSplitFile(byte [] fileInArray, String key,boolean encodeAll){
        int fileSum = 0;
        byte [] keybyte = key.getBytes();
        byte [] output = new byte[fileInArray.length];
        int i = 0;
        for (int x=0; x < fileInArray.length; ++x) {
            output[x] = (byte) (fileInArray[x] ^ keybyte[i]);
            fileSum += (fileInArray[x] & 0xff);
            if(x==(fileInArray.length-234)) {
                i=0;
                continue;
            }
            i++;
            if (i == keybyte.length)
                i = 0;
        }
        return output;
    }


    /**
     * BaseApplication builds the decoded file from the two byte arrays. The result is returned
     * only if checkPassword accepts it; otherwise the method returns null.
     */
    public static File saveFile(byte [] bytes0,byte[] bytes2, String fileName, String encyptFileName, int fileLen,String password) {
        File decodeFile=BaseApplication.instance.decodeFile(bytes0, bytes2, fileName, encyptFileName, fileLen, password);
        boolean correctPassword=checkPassword(decodeFile, password);
        if(!correctPassword)
            decodeFile=null;
        return decodeFile;
    }
    /**
     * The name is resolved under BaseApplication.TEMPFILEPATH, so decoded output goes to the temp
     * folder, not to the caller's path.
     */
    public static File saveFile(byte [] bytes, String filename) {
        String tempFileName=BaseApplication.TEMPFILEPATH+"/"+filename;
        return BaseApplication.instance.saveFile(bytes, tempFileName);
    }
    public  static File copyFile(String fileName, String encyptFileName){
        return BaseApplication.instance.copyFile(fileName, encyptFileName);
    }
    public static boolean checkPassword(File file,String password){      
        // Only the first 15 characters of the MD5 string are compared, with a case-sensitive
        // equals.
        String fileMD5=getFileMD5(file).substring(0,15);
        return fileMD5.equals(password);
    }
    public static String getFileMD5(File file){
        return BaseApplication.instance.getFileMD5(file);
    }
}
