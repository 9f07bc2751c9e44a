/*
 * Gathers static helpers for the app's encrypted config files, HTTP calls, XML lookups, SIM
 * operator detection and a blocking progress dialog. JSON config files are AES-encrypted with the
 * key from getConfigKey, which serves as both key and IV: saveFileObject writes them, and
 * getAssetObject or getFileObject read them back through inputToJson and decrypt. Outgoing
 * requests all funnel into httpRequest, except multipart uploads, which build their own body in
 * uploadFile. No state is shared between calls, since every member is static and stateless, and
 * most helpers report failure by returning null or an empty string rather than throwing.
 */
package com.pelvenex.utils;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.ParcelFileDescriptor;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Utils {

    /**
     * Builds a 16-character uppercase hex string by XOR-ing four 16-bit constants with a fifth
     * mask and printing each as exactly four hex digits. The XOR results stay within 0..0xFFFF, so
     * the length is always 16. As ASCII bytes that gives a 16-byte AES-128 key, which callers also
     * pass as the 16-byte IV.
     */
    public static String getConfigKey(){
        int k1 = 0xEF12;
        int k2 = 0xD581;
        int k3 = 0x894F;
        int k4 = 0x36CD;
        int k5 = 0xB3A4;
        k1 = k1 ^ k2;
        k3 = k3 ^ k2;
        k4 = k4 ^ k2;
        k5 = k5 ^ k2;
        // The mask k2 is not printed itself; only the four masked values appear, in the order k1,
        // k3, k4, k5.
        return String.format("%04X%04X%04X%04X", k1, k3, k4, k5);
    }
    /**
     * http 传输密钥
     *
     * @return 密钥
     */
    public static String getHttpKey(){
        // Same derivation as getConfigKey with different constants, so it also yields a
        // 16-character string usable as both AES key and IV.
        int a1 = 0x3F12;
        int a2 = 0xD881;
        int a3 = 0xF94F;
        int a4 = 0x3ACD;
        int a5 = 0x93A4;
        a1 = a1 ^ a2;
        a3 = a3 ^ a2;
        a4 = a4 ^ a2;
        a5 = a5 ^ a2;
        return String.format("%04X%04X%04X%04X", a1, a3, a4, a5);
    }

    /**
     * 加密
     *
     * @param valueToEnc 待加密字符串
     * @param key 密钥
     * @param iv 向量
     * @return 二进制结果
     */
    @SuppressLint("TrulyRandom")
    private static byte[] encrypt(String valueToEnc, String key, String iv) {
        try {
            // NoPadding means the cipher adds no padding, so the input must be padded by hand to a
            // multiple of the block size before doFinal.
            Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
            int blockSize = c.getBlockSize();
            byte[] dataBytes = valueToEnc.getBytes();
            int plainTextLength = dataBytes.length;
            // Rounds the length up to the next block multiple; for example, 20 bytes with a
            // 16-byte block gives 20 + (16 - 4) = 32, while exactly 32 stays 32.
            if (plainTextLength % blockSize != 0) {
                plainTextLength = plainTextLength + (blockSize - (plainTextLength % blockSize));
            }
            byte[] plainText = new byte[plainTextLength];
            // The new array starts zeroed, so the tail beyond the text is zero-byte padding.
            System.arraycopy(dataBytes, 0, plainText, 0, dataBytes.length);
            // key.getBytes() and iv.getBytes() use the platform charset; they must come out as 16,
            // 24 or 32 key bytes and a 16-byte IV, or init throws and this method returns null.
            SecretKeySpec keyspec = new SecretKeySpec(key.getBytes(), "AES");
            IvParameterSpec ivspec = new IvParameterSpec(iv.getBytes());
            c.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
            return c.doFinal(plainText);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 对数据进行加密，并且进行base64编码
     * @param valueToEnc 待加密字符串
     * @param key 密钥
     * @param iv 向量
     * @return base64结果
     */
    public static String encryptB64(String valueToEnc, String key, String iv) {
        // A null from encrypt, meaning any cipher error, passes straight through as null instead
        // of Base64 text.
        byte[] encrypted = encrypt(valueToEnc, key, iv);
        if (encrypted != null) {
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        }
        return null;
    }

    /**
     * 解密
     * @param encrypted 待解密的二进制数据
     * @param key 密钥
     * @param iv 向量
     * @return 原始二进制数据
     */
    private static byte[] dec(byte[] encrypted, String key, String iv){
        try {
            // Mirrors encrypt's cipher settings. Because NoPadding is used, the input length must
            // be a block multiple, and the zero padding added by encrypt is left in the output.
            Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
            SecretKeySpec keyspec = new SecretKeySpec(key.getBytes(), "AES");
            IvParameterSpec ivspec = new IvParameterSpec(iv.getBytes());
            c.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
            return c.doFinal(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String decrypt(byte[] eData, String key, String iv) {
        byte[] decodedValue = dec(eData, key, iv);
        // Turns the decrypted bytes into a String with the platform charset, zero padding
        // included; the null that dec returns on failure is passed straight to the String
        // constructor.
        return new String(decodedValue);
    }

    /**
     * Reads a plain (unencrypted) asset into a String, returning an empty string if opening or
     * reading fails.
     */
    public static String getAssetContent(String fileName, Context context){
        AssetManager am = context.getAssets();
        String result = "";
        try {
            InputStream is = am.open(fileName);
            // The buffer is sized from available() and filled with a single read call.
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            is.close();
            result = new String(buffer);
        }catch (Exception exception){

        }
        return result;
    }
    /**
     * Reads the whole stream, decrypts it with the config key as both key and IV, and parses the
     * text as a JSON object. This is the shared reader for getAssetObject and getFileObject.
     */
    private static JSONObject inputToJson(InputStream is) throws IOException, JSONException {
        String key = Utils.getConfigKey();
        int length = is.available();
        byte[] eBuffer = new byte[length];
        is.read(eBuffer);
        // The raw bytes are decrypted directly with no Base64 step, matching the raw bytes that
        // saveFileObject writes.
        String content = Utils.decrypt(eBuffer, key, key);
        is.close();
        return new JSONObject(content);
    }

    /**
     * Returns null if the asset cannot be opened or read, or if the decrypted text is not valid
     * JSON.
     */
    public static JSONObject getAssetObject(String fileName, Context context){
        AssetManager am = context.getAssets();
        try {
            InputStream is = am.open(fileName);
            return inputToJson(is);
        }catch (IOException e) {
            e.printStackTrace();
        }catch (JSONException e){
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Copies an asset byte for byte into the app's private files directory under the same name,
     * replacing any earlier copy. It returns that File, or null on any failure.
     */
    public static File saveAssetFile(Context context, String fileName){
        File result = null;
        try {
            AssetManager am = context.getAssets();
            InputStream is = am.open(fileName);
            // Context.MODE_PRIVATE truncates an existing file rather than appending to it.
            FileOutputStream fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            is.close();
            fileOutputStream.write(buffer);
            fileOutputStream.flush();
            fileOutputStream.close();
            File fileDir = context.getFilesDir();
            // This builds the same path that openFileOutput wrote to, because both resolve the
            // name under getFilesDir().
            result = new File(fileDir, fileName);
        }catch (Exception exception){

        }
        return result;
    }

    /**
     * Copies the content behind a file descriptor into a private app file named fileName. Errors
     * are only printed, so the caller cannot tell whether the write succeeded.
     */
    public static void saveDownloadFile(Context context, String fileName, ParcelFileDescriptor fd){
        try {
            // AutoCloseInputStream closes the descriptor along with the stream, so fd is consumed
            // and must not be reused by the caller.
            InputStream is = new ParcelFileDescriptor.AutoCloseInputStream(fd);
            FileOutputStream fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            is.close();
            fileOutputStream.write(buffer);
            fileOutputStream.flush();
            fileOutputStream.close();
        }catch (Exception exception){
            exception.printStackTrace();
        }
    }

    /**
     * Counterpart of saveFileObject: it reads the private file, decrypts it and parses it,
     * returning null on any failure, including a missing file.
     */
    public static JSONObject getFileObject(String fileName, Context context){
        JSONObject result = null;
        try {
            InputStream is = context.openFileInput(fileName);
            result = inputToJson(is);
        }catch (Exception e){

        }
        return result;
    }

    /**
     * Writes the object's JSON text encrypted with the config key as both key and IV, as raw
     * ciphertext without Base64, so getFileObject with the same name can read it back. Failures
     * are swallowed.
     */
    public static void saveFileObject(String fileName, JSONObject object, Context context){
        String key = Utils.getConfigKey();
        try {
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            byte[] data = Utils.encrypt(object.toString(), key, key);
            fos.write(data);
            fos.flush();
            fos.close();
        }catch (Exception exception){

        }
    }

    /**
     * Deletes from the same private directory used by openFileOutput; the result of delete is
     * ignored, so a missing file is not an error.
     */
    public static void removeFile(String fileName, Context context){
        File file = new File(context.getFilesDir(), fileName);
        file.delete();
    }

    /**
     * Scans the whole XML string and returns the text of the element named tagName. If several
     * match, the last one wins because the loop keeps going after a match. It returns null when
     * xml is null, nothing matches or parsing fails.
     */
    public static String getXMLValue(Context context, String xml, String tagName){
        String result = null;
        try {
            if(xml != null)
            {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser xmlPullParser = factory.newPullParser();
                byte[] xmlBuffer = xml.getBytes();
                InputStream is = new ByteArrayInputStream(xmlBuffer);
                xmlPullParser.setInput(is, "utf-8");
                int eventType = xmlPullParser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            String nodeName = xmlPullParser.getName();

                            // nextText reads the element's text and leaves the parser on its end
                            // tag, so the next() call below moves past this element.
                            if(tagName.equals(nodeName)) {
                                result = xmlPullParser.nextText();
                            }
                            break;
                    }
                    eventType = xmlPullParser.next();
                }
            }
        } catch (XmlPullParserException e) {
        } catch (IOException e) {
        }
        return result;
    }

    /**
     * Reads a class-loader resource as XML and returns the text of its last channel element, or an
     * empty string when the resource is missing, has no such element or fails to parse.
     */
    public static String LoadMMChannelID(String channelFile, Context context)
    {
        String result = "";
        // A missing resource yields null here, which skips parsing and keeps the empty-string
        // result.
        String channleStr = getResFileContent(channelFile, context);

        try
        {
            if(channleStr != null)
            {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser xmlPullParser = factory.newPullParser();
                byte[] xmlBuffer = channleStr.getBytes();
                InputStream is = new ByteArrayInputStream(xmlBuffer);
                xmlPullParser.setInput(is, "utf-8");
                int eventType = xmlPullParser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            String nodeName = xmlPullParser.getName();

                            if ("channel".equals(nodeName)) {
                                result = xmlPullParser.nextText();
                            }
                            break;
                    }

                    eventType = xmlPullParser.next();
                }
            }
        }
        catch (XmlPullParserException e)
        {
        }
        catch (IOException e)
        {
        }

        return result;
    }

    /**
     * Looks the resource up on the context's class loader, not in assets, and returns its text or
     * null if it is absent or unreadable.
     */
    public static String getResFileContent(String resFile, Context context)
    {
        String result = null;
        InputStream input = context.getClassLoader().getResourceAsStream(resFile);

        if (input != null)
        {
            StringBuilder builder = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            try
            {
                String strLine;
                while ((strLine = reader.readLine()) != null)
                {
                    // Lines are joined without separators, so line breaks are dropped; this is
                    // harmless for the XML parsed by LoadMMChannelID.
                    builder.append(strLine);
                }
                reader.close();
                result = builder.toString();
            }
            catch (IOException e) {
            }
        }

        return result;
    }


    /**
     * 使用httpKey加密msg，发送到url，并且请求方式为Post
     * @param url 服务器接口地址
     * @param msg 待加密的信息
     * @return 服务器返回参数
     */
    public static String encryptedPost(String url, String msg){
        // Encrypts msg with the HTTP key as both key and IV, Base64-encodes the ciphertext and
        // POSTs the bytes; the reply is returned as httpRequest gives it, without decryption.
        String httpKey = getHttpKey();
        byte[] encode_msg = Base64.encode(Utils.encrypt(msg, httpKey, httpKey), Base64.DEFAULT);
        return httpRequest(url, encode_msg, "application/xjson");
    }


    /**
     * Sends one multipart/form-data POST containing the file under form field inputName, followed
     * by one text part per entry in params. It returns the response body on HTTP 200, or null on a
     * non-200 status or any error.
     */
    public static String uploadFile(final String url, String inputName, File file, JSONObject params) {
        HttpURLConnection urlConnection = null;
        String result = null;
        try {
            URL Url = new URL(url);
            // The part's filename is always this fixed name; the real file name is not sent.
            String fileName = "file.dat";
            urlConnection = (HttpURLConnection) Url.openConnection();
            urlConnection.setRequestMethod("POST");
            // Each part is opened with "--" plus this boundary, and the body ends with the
            // boundary followed by "--".
            String BOUNDARY = "------------------------f10a3be9f67e11fe";
            String MULTIPART_FORM_DATA = "multipart/form-data";
            urlConnection.setRequestProperty("Content-Type", MULTIPART_FORM_DATA + ";" + "boundary=" + BOUNDARY);
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            urlConnection.connect();
            OutputStream dos = new BufferedOutputStream(urlConnection.getOutputStream());
            if(dos != null) {
                dos.write(("--" + BOUNDARY + "\r\n").getBytes());
                // Part headers end with a blank line (CRLF CRLF), after which the raw file bytes
                // follow; the Content-Type is fixed whatever the file holds.
                String msg = String.format("Content-Disposition:form-data;name=\"%s\";filename=\"%s\"\r\nContent-Type: application/x-zip-compressed\r\n\r\n", inputName, fileName);
                dos.write(msg.getBytes());
                InputStream fis = new BufferedInputStream(new FileInputStream(file));
                byte[] buffer = new byte[fis.available()];
                fis.read(buffer);
                fis.close();
                dos.write(buffer);
                // Each part ends with CRLF plus the boundary, so the next part starts with its own
                // CRLF and headers, and the final "--" turns the last boundary into the closing
                // delimiter.
                dos.write(("\r\n--" + BOUNDARY).getBytes());
                Iterator<String> keys = params.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = params.getString(key);
                    msg = String.format("\r\nContent-Disposition:form-data;name=\"%s\"\r\n\r\n%s", key, value);
                    dos.write(msg.getBytes());
                    dos.write(("\r\n--" + BOUNDARY).getBytes());
                }
                // Must come after every param part: it appends "--" and CRLF to the last boundary
                // written, which marks the end of the body.
                dos.write("--\r\n".getBytes());
                dos.flush();
                dos.close();
            }

            // getResponseCode sends the request if needed and blocks until the status line
            // arrives.
            int resultCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == resultCode) {
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                InputStreamReader isReader = new InputStreamReader(in,"UTF8");
                char[] buffer = new char[1024];
                int bufferLen = 0;
                StringWriter strWriter = new StringWriter();
                while ((bufferLen = isReader.read(buffer)) != -1) {
                    strWriter.write(buffer, 0, bufferLen);
                }
                in.close();
                result = strWriter.toString();
            }
        }catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }
    /**
     * Shared transport for GET and POST. A null content_type means no body is sent and the
     * connection's default method, GET, is used; otherwise msg is POSTed with that Content-Type.
     * The result is the UTF-8 body on HTTP 200, an empty string on any other status, and null on
     * an I/O error, so callers can tell a server refusal from a failed connection.
     */
    private static String httpRequest(final String url, final byte[] msg, String content_type) {
        HttpURLConnection urlConnection = null;
        String result = null;
        try {
            URL Url = new URL(url);
            urlConnection = (HttpURLConnection) Url.openConnection();
            urlConnection.setDoInput(true);
            // msg is written only on this branch, so GET callers may pass null for it.
            if(content_type != null){
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", content_type);
                urlConnection.connect();
                OutputStream dos = new BufferedOutputStream(urlConnection.getOutputStream());
                dos.write(msg);
                dos.flush();
                dos.close();
            }

            int resultCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == resultCode) {
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                InputStreamReader isReader = new InputStreamReader(in, "UTF8");
                char[] buffer = new char[1024];
                int bufferLen = 0;
                StringWriter strWriter = new StringWriter();
                while ((bufferLen = isReader.read(buffer)) != -1) {
                    strWriter.write(buffer, 0, bufferLen);
                }
                in.close();
                result = strWriter.toString();
            }else{
                // An empty string signals a non-200 reply, unlike the null left by an exception.
                result = "";
            }
        }catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }
    /**
     * request server with Get method
     * @param url request server address
     * @return                  result from server
     */
    public static String httpGet(final String url){
        // The null content type makes httpRequest skip the body and issue a GET.
        return httpRequest(url, null, null);
    }

    /**
     * request server with Post method
     * @param url request server address
     * @param msg post data
     * @return                  result from server
     */
    public static String httpPost(final String url, String msg){
        // Uses the platform charset for the body bytes; the reply follows httpRequest's
        // conventions of null on I/O error and an empty string on a non-200 status.
        return httpRequest(url, msg.getBytes(), "application/json");
    }

    /**
     * Use new json to update original
     * @param original original json
     * @param newJson new json
     */
    public static void update(JSONObject original, JSONObject newJson){
        // If either argument is null, nothing is changed.
        if(original != null && newJson != null) {
            Iterator<String> keys = newJson.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    // This is a shallow merge: keys from newJson overwrite the same keys in
                    // original, nested objects are replaced rather than merged, and keys found
                    // only in original are kept.
                    original.put(key, newJson.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Maps a SIM operator code (MCC+MNC) to 1, 2 or 4 for the three recognised carriers, and 8 for
     * anything else, including null. Passing strOperator bypasses the TelephonyManager lookup.
     */
    public static int getOperator(Context context, String strOperator){
        String simOperator = null;
        // Only a null strOperator triggers the device lookup; an empty string is classified
        // directly and ends up as 8.
        if(strOperator == null){
            TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            simOperator = telManager.getSimOperator();
        }else{
            simOperator = strOperator;
        }
        if (simOperator != null) {
            // 中国移动
            if (simOperator.equals("46000") || simOperator.equals("46002") || simOperator.equals("46007")) {
                return 1;
            }
            // 中国联通
            else if (simOperator.equals("46001") || simOperator.equals("46006") || simOperator.equals("46020")) {
                return 2;
            }
            // 中国电信
            else if (simOperator.equals("46003") || simOperator.equals("46005")) {
                return 4;
            }
        }
        // Reached for null, empty or unrecognised codes.
        return 8;
    }

    /**
     * Inverse of getOperator's codes; any value other than 1, 2 or 4, including 8, maps to
     * "Other".
     */
    public static String getOperatorName(int operator) {
        String opName;
        switch(operator){
            case 1:
                opName = "Mobile";
                break;
            case 2:
                opName = "Unicom";
                break;
            case 4:
                opName = "Telecom";
                break;
            default:
                opName = "Other";
        }
        return opName;
    }

    /**
     * Creates and shows an indeterminate spinner that the user cannot dismiss, so the caller must
     * keep the returned dialog and dismiss it.
     */
    public static ProgressDialog showProgress(Context context, String message){
        ProgressDialog dialog = new ProgressDialog(context);
        //以旋转的方式更新进度。
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(message);
        //设置为不确定模式，不显示具体进度。
        dialog.setIndeterminate(true);
        //点击ProgressDialog以外的区域时不关闭。
        dialog.setCanceledOnTouchOutside(false);
        //方法设置对话框是否可以取消,如果设为false，用户点击ProgressDialog以外的区域或者按返回键，将不会关闭这个ProgressDialog。
        dialog.setCancelable(false);

        // show() runs before the dialog is returned, so the spinner is already visible when the
        // caller gets it.
        dialog.show();
        return dialog;
    }
}
