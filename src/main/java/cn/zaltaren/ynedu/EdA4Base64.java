/*
 * Converts between raw bytes and Base64 text using Android's DEFAULT flags, whose encoded output
 * is wrapped with line breaks. The encoders take either a file's contents or a bitmap re-encoded
 * as PNG, and return null when they catch an exception.
 */
package cn.zaltaren.ynedu;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class EdA4Base64 {
	public static byte[] decodeBase64(String imgbase64) {
		return Base64.decode(imgbase64, Base64.DEFAULT);
	}
	
    public static String file2Base64(File f)
    {
        String result = null;
        byte buffer[] = null;
        InputStream in = null;
        try
        {
            in = new FileInputStream(f);
            // The buffer is sized from available(), and the loop keeps reading until the buffer is
            // full or the stream ends.
            buffer = new byte[in.available()];
            for(int n = 0, k; n < buffer.length && (k = in.read(buffer, n, buffer.length - n)) != -1; n += k);
            // 读取失败时不编码，返回null
            result = Base64.encodeToString(buffer, Base64.DEFAULT);
        }
        catch(FileNotFoundException e) { e.printStackTrace(); }
        catch(IOException e) { e.printStackTrace(); }
        finally
        {
            try { if (in != null) in.close(); } catch(IOException e) { }
        }
        
        return result;
    }

    public static String bitmap2Base64(Bitmap bitmap)
    {
        String result = null;
        try{
            ByteArrayOutputStream bStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 does not change the bytes.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
            result = Base64.encodeToString(bStream.toByteArray(), Base64.DEFAULT);
        }catch(Exception e){
        	e.printStackTrace();
        }
        return result;
    }
	
}
