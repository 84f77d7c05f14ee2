/*
 * Talks to the game store's JSON API over HTTP, turns the replies into the bo objects (games,
 * categories, tags, banners, version), and also downloads logo bitmaps and APK files, hands an APK
 * to the system installer, registers the device, and makes random IMEI and MAC strings. Every API
 * request is a POST whose query ends with site, serial and sign, where sign is the MD5 of site,
 * key and serial joined together. Because serial is fixed when the class loads, all requests in
 * one process send the same serial and sign. The network calls block, so they are meant for worker
 * threads, and their toasts are posted to the UI thread. The list, lookup and registration methods
 * report failure by returning null or false instead of throwing, and getGameList also leaves the
 * total row count in the shared static total_sums.
 */
package com.cymevik.twan.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.cymevik.twan.bo.BannerBitmap;
import com.cymevik.twan.bo.GameInfo;
import com.cymevik.twan.bo.GamesCategory;
import com.cymevik.twan.bo.GamesKeyword;
import com.cymevik.twan.bo.VersionPo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络数据抓取
 */

public class WebHelper {

    private static final String TAG = "WebHelper";
    /**
     * Milliseconds since the epoch at class load. Every request sends this same value as serial
     * and hashes it into sign, so the signature stays fixed for the life of the process.
     */
    static long serial = new Date().getTime();
    /**
     * Secret part of the signature input. It is hashed into sign but never sent as a parameter of
     * its own.
     */
    static String key = "YOUR_API_KEY";
    /**
     * Placed first in the signature input. The requests write their site parameter as literal text
     * in the query rather than reading it from this field.
     */
    static String site = "YOUR_SITE_ID";
    public static boolean REGISTER_FLAG = false;//未注册
    public static boolean REGISTER_FLAG_EQUIPMENT = false;
    /**
     * Overwritten from total_rows by each successful getGameList. It is shared by all callers, so
     * the last list call to finish wins.
     */
    public static int total_sums = 0;//记录number的总数
    /**
     * Decimal alphabet that generateRandomIMEIString draws from.
     */
    private final static String IMEI_CHARS = "0123456789";
    /**
     * Uppercase hex alphabet that generateRandomMacString draws from.
     */
    private final static String MAC_CHARS = "0123456789ABCDEF";
    // the API server; the system property twan.host points it elsewhere (the stub on this machine)
    private static String HOST_IP = System.getProperty("twan.host", "http://www.gamestore.example/api/");

    String imei = "000000000000000";

    String mac = "00-00-00-00-00-00";

    // The requests also run on worker threads, which have no Looper: a toast is shown on the UI thread.
    private static void toast(final Context context, final String text) {
        // A Handler on the main Looper queues the Runnable for the UI thread, so toast returns at
        // once and the text appears later. The context must still be usable at that point.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Hashes the UTF-8 bytes of str with MD5 and returns the 16-byte digest as 32 lowercase hex
     * characters, two per byte.
     */
    public static String getMD5Str(String str) {
        MessageDigest messageDigest = null;

        try {
            messageDigest = MessageDigest.getInstance("MD5");

            messageDigest.reset();

            messageDigest.update(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[] byteArray = messageDigest.digest();

        StringBuffer md5StrBuff = new StringBuffer();

        for (int i = 0; i < byteArray.length; i++) {
            // toHexString drops leading zeros, so a byte of 0x0A gives "a" and gets a "0" prefix
            // to stay two characters wide. The 0xFF & mask turns a signed byte such as -1 into ff
            // rather than ffffffff.
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                md5StrBuff.append("0").append(
                        Integer.toHexString(0xFF & byteArray[i]));
            else
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
        }

        return md5StrBuff.toString();
    }

    // 签名: md5(site + key + serial)
    public static String getMD5Str() {
        MessageDigest messageDigest = null;
        // Appending a long adds its decimal digits, so site, key and the millisecond serial run
        // together with no separator. This is the same string every request builds inline for its
        // sign parameter.
        String str = site + key + serial;
        try {
            messageDigest = MessageDigest.getInstance("MD5");

            messageDigest.reset();

            messageDigest.update(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[] byteArray = messageDigest.digest();

        StringBuffer md5StrBuff = new StringBuffer();

        for (int i = 0; i < byteArray.length; i++) {
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                md5StrBuff.append("0").append(
                        Integer.toHexString(0xFF & byteArray[i]));
            else
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
        }

        return md5StrBuff.toString();
    }

    /**
     * Requests game/get for gameID and, only on status 200, parses the body as a JSON object. The
     * method returns nothing, and any failure, including a body that is not JSON, is only printed.
     */
    public static void getVersion(String gameID, Context context) {
        HttpClient hc;
        try {
            hc = new DefaultHttpClient();
            // Only the connect timeout is set here, so a stalled read waits as long as the
            // client's default socket timeout allows.
            hc.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
            // The parameters travel in the URL even though the method is POST, and the request
            // carries no body.
            HttpPost hp = new HttpPost(HOST_IP + "game/get?gameid=" + gameID
                    + "" + "&site=YOUR_SITE_ID&serial="
                    + serial
                    + "&sign="
                    + getMD5Str(new StringBuilder(String.valueOf(site))
                    .append(key).append(serial).toString()));
            HttpResponse hr = hc.execute(hp);
            if (hr.getStatusLine().getStatusCode() == 200) {
                String jsonforString = EntityUtils.toString(hr.getEntity());
                JSONObject jsonObject = new JSONObject(jsonforString);
                hc.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches up to ten tags from game/get_tags. The body must be a top-level JSON array of
     * objects, each with id, keyword and sortnum copied as strings.
     */
    public static ArrayList<GamesKeyword> getGamesKeyword(Context context) {
        HttpClient hc;
        try {
            ArrayList<GamesKeyword> gamesKeywordList = new ArrayList<GamesKeyword>();
            hc = new DefaultHttpClient();
            hc.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
            HttpPost hp = new HttpPost(HOST_IP + "game/get_tags?pagesize=10&site=YOUR_SITE_ID&serial=" + serial + "&sign=" + getMD5Str(new StringBuilder(String.valueOf(site)).append(key).append(serial).toString()));
            HttpResponse hr = hc.execute(hp);
            if (hr.getStatusLine().getStatusCode() == 200) {
                String jsonforString = EntityUtils.toString(hr.getEntity());
                JSONArray jna = new JSONArray(jsonforString);
                for (int i = 0; i < jna.length(); i++) {
                    GamesKeyword gamesKeyword = new GamesKeyword();
                    // opt returns a plain Object. A non-object element makes the cast throw, and
                    // the generic catch then turns the whole call into null.
                    JSONObject jb = (JSONObject) jna.opt(i);
                    gamesKeyword.setId(jb.getString("id"));
                    gamesKeyword.setKeyWord(jb.getString("keyword"));
                    gamesKeyword.setSortNum(jb.getString("sortnum"));
                    gamesKeywordList.add(gamesKeyword);
                }
                // Any status other than 200 skips this block and falls through to return null.
                hc.getConnectionManager().shutdown();
                return gamesKeywordList;
            }
        } catch (InterruptedIOException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        // SocketTimeoutException extends InterruptedIOException, so a timeout lands in the empty
        // catch and returns null silently, while other failures print a trace before returning
        // null.
        return null;
    }

    // 游戏分类
    public static ArrayList<GamesCategory> getGameCategory(Context context) {
        // Unlike the tag request, both the connect and the read timeout are 5000 ms, so a slow
        // body also ends in the silent InterruptedIOException path.
        HttpClient hc;
        try {
            ArrayList<GamesCategory> gamesCategoryList = new ArrayList<GamesCategory>();
            hc = new DefaultHttpClient();
            hc.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
            hc.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
            HttpPost hp = new HttpPost(HOST_IP
                    + "game/get_category?&site=YOUR_SITE_ID&serial=" + serial + "&sign=" + getMD5Str(new StringBuilder(String.valueOf(site)).append(key).append(serial).toString()));
            HttpResponse hr = hc.execute(hp);
            if (hr.getStatusLine().getStatusCode() == 200) {
                String jsonforString = EntityUtils.toString(hr.getEntity());
                JSONArray jna = new JSONArray(jsonforString);
                for (int i = 0; i < jna.length(); i++) {
                    // Each array object must hold typeid, typename and sortnum. A missing one
                    // throws JSONException, and the method then returns null rather than a partial
                    // list.
                    GamesCategory gamesCategory = new GamesCategory();
                    JSONObject jb = (JSONObject) jna.opt(i);
                    gamesCategory.setTypeId(jb.getString("typeid"));
                    gamesCategory.setTypeName(jb.getString("typename"));
                    gamesCategory.setSortNum(jb.getString("sortnum"));
                    gamesCategoryList.add(gamesCategory);
                }
                hc.getConnectionManager().shutdown();
                return gamesCategoryList;
            }
        } catch (InterruptedIOException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null object yields null instead of throwing, but a missing or non-array key still throws
     * JSONException to the caller.
     */
    public static JSONArray getJSONArrayforJSONObject(JSONObject jsonObject,
                                                      String stringKey) throws JSONException {
        JSONArray jsonArray = null;
        if (jsonObject != null) {
            jsonArray = jsonObject.getJSONArray(stringKey);
        }
        return jsonArray;
    }

    /**
     * 游戏推荐
     */
    public static ArrayList<GameInfo> getGameRecommendList(Context context) {
        // Asks game/datagrid with action=recommand for page 1 with 11 entries. Unlike the tag and
        // category replies, the body is an object whose data array holds the games.
        HttpClient hc;
        try {
            ArrayList<GameInfo> gameList = new ArrayList<GameInfo>();
            hc = new DefaultHttpClient();
            hc.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
            hc.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
            HttpPost hp = new HttpPost(
                    HOST_IP
                            + "game/datagrid?action=recommand&page=1&pagesize=11&site=YOUR_SITE_ID&serial="
                            + serial
                            + "&sign="
                            + getMD5Str(new StringBuilder(String
                            .valueOf(site)).append(key)
                            .append(serial).toString()));
            HttpResponse hr = hc.execute(hp);
            if (hr.getStatusLine().getStatusCode() == 200) {
                String jsonforString = EntityUtils.toString(hr.getEntity());
                JSONObject jsonObject = new JSONObject(jsonforString);
                JSONArray jna = jsonObject.getJSONArray("data");

                for (int i = 0; i < jna.length(); i++) {
                    // Only the six list fields are copied. Author, description, download link and
                    // bitmap stay unset, unlike the entries getGameList builds.
                    GameInfo gameInfo = new GameInfo();
                    JSONObject jb = (JSONObject) jna.opt(i);
                    gameInfo.setName(jb.getString("name"));
                    gameInfo.setTypeName(jb.getString("typename"));
                    gameInfo.setLogo_url(jb.getString("logo_url"));
                    gameInfo.setGameid(jb.getString("gameid"));
                    gameInfo.setSourceScore(jb.getString("score"));
                    gameInfo.setSize(jb.getString("size"));
                    gameList.add(gameInfo);
                }
                hc.getConnectionManager().shutdown();
                return gameList;
            }
        } catch (InterruptedIOException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据URL获取图片
     *
     * @param url
     * @return 图片, 失败时为null
     */
    public static Bitmap getHttpBitmap(String url) {
        // A malformed URL leaves myFileUrl null, so the method returns null before any connection
        // is opened.
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (myFileUrl == null) {
            return null;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            // Only connecting is bounded at 5000 ms, and no read timeout is set for the image
            // body.
            conn.setConnectTimeout(5000);
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            // decodeStream returns null when the bytes cannot be decoded as an image, so callers
            // get null for network and format failures alike.
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 游戏列表
     *
     * @param context
     * @param action
     * @param page
     * @param pageSize
     * @param keyword
     * @param typeID
     */
    public static ArrayList<GameInfo> getGameList(Context context, String action, String page, String pageSize, String keyword, String typeID) {
        // Blocks for the page request plus one image request per entry, because every logo is
        // downloaded before the list is returned.
        HttpClient hc;
        try {
            ArrayList<GameInfo> gameList = new ArrayList<GameInfo>();
            hc = new DefaultHttpClient();
            hc.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
            hc.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
            StringBuilder uri = new StringBuilder();
            // Parameters are added only when non-null, so a null page, pageSize, keyword or typeID
            // is left out of the query. action is always written, and a null action becomes the
            // text "null".
            uri.append(HOST_IP + "game/datagrid?");
            uri.append("action=");
            uri.append(action);
            if (page != null) {
                uri.append("&page=");
                uri.append(page);
            }
            if (pageSize != null) {
                uri.append("&pagesize=");
                uri.append(pageSize);
            }
            if (keyword != null) {
                uri.append("&keyword=");
                // Only the keyword is percent-encoded because it is free text. For example, "war
                // game" is sent as war%20game.
                uri.append(Uri.encode(keyword));
            }
            if (typeID != null) {
                uri.append("&typeid=");
                uri.append(typeID);
            }
            uri.append("&site=YOUR_SITE_ID&serial=");
            uri.append(serial);
            uri.append("&sign=");
            uri.append(getMD5Str(new StringBuilder(String
                    .valueOf(site)).append(key).append(serial).toString()));
            HttpPost hp = new HttpPost(uri.toString());
            HttpResponse hr = hc.execute(hp);
            if (hr.getStatusLine().getStatusCode() == 200) {
                String jsonforString = EntityUtils.toString(hr.getEntity());
                JSONObject jsonObject = new JSONObject(jsonforString);
                // Stored statically so paging code can read the total after the call. A reply
                // without total_rows throws, and the whole page returns null.
                total_sums = jsonObject.getInt("total_rows");
                JSONArray jna = jsonObject.getJSONArray("data");
                for (int i = 0; i < jna.length(); i++) {
                    GameInfo gameInfo = new GameInfo();
                    JSONObject jb = (JSONObject) jna.opt(i);
                    gameInfo.setName(jb.getString("name"));
                    gameInfo.setTypeName(jb.getString("typename"));
                    gameInfo.setLogo_url(jb.getString("logo_url"));
                    gameInfo.setGameid(jb.getString("gameid"));
                    gameInfo.setSourceScore(jb.getString("score"));
                    gameInfo.setSize(jb.getString("size"));
                    gameInfo.setAuthor(jb.getString("author"));
                    gameInfo.setDescription(jb.getString("description"));
                    // Takes the filename of the first download entry. An empty download array
                    // makes opt(0) null, the getString call then throws, and the whole page is
                    // discarded.
                    gameInfo.setDownLoadFileUrl(((JSONObject) jb
                            .getJSONArray("download").opt(0))
                            .getString("filename"));
                    // Each logo is fetched synchronously. A failed fetch leaves a null bitmap on
                    // that entry but does not fail the list.
                    gameInfo.setDownloadBitmap(getHttpBitmap(jb.getString("logo_url")));
                    gameList.add(gameInfo);
                }
                hc.getConnectionManager().shutdown();
                return gameList;
            }
        } catch (ConnectException e) {
            // Refused connections and timeouts are shown to the user through the UI thread. Every
            // path that reaches a catch returns null.
            toast(context, "网络连接异常");
        } catch (SocketTimeoutException e) {
            toast(context, "连接超时");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取游戏相信信息类JSONObject
     *
     * @param context
     * @param gameID
     * @return JSONObject
     */
    public static JSONObject getGameInfo(Context context, String gameID) {

        // Returns the raw reply object for one game so callers read its fields themselves. It
        // stays null on a non-200 status or any failure.
        HttpClient hc;
        JSONObject jsonObject = null;
        try {
            hc = new DefaultHttpClient();
            hc.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
            hc.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
            HttpPost hp = new HttpPost(
                    HOST_IP + "game/get?gameid=" + gameID
                            + "&site=YOUR_SITE_ID&serial=" + serial + "&sign="
                            + getMD5Str(new StringBuilder(String
                            .valueOf(site)).append(key).append(serial)
                            .toString()));
            HttpResponse hr = hc.execute(hp);
            if (hr.getStatusLine().getStatusCode() == 200) {
                String jsonforString = EntityUtils.toString(hr.getEntity());
                jsonObject = new JSONObject(jsonforString);
                hc.getConnectionManager().shutdown();
            }
        } catch (ConnectException e) {
            toast(context, "网络连接异常");
        } catch (SocketTimeoutException e) {
            toast(context, "连接超时");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 下载文件
     *
     * @param context
     * @param httpUrl
     * @param gameName
     * @return 下载的文件, 失败时为null
     */
    public static File downLoadFile(Context context, String httpUrl, String gameName) {
        // The new File(fileName).getName() step below keeps only the last path segment, so a
        // gameName of "a/b" is saved as b.apk inside the gamestore folder.
        String fileName = gameName + ".apk";
        File tmpFile = new File("//sdcard//gamestore");
        // mkdir creates a single directory level. If the folder still does not exist, opening the
        // output stream throws IOException, and the file is deleted and null returned.
        if (!tmpFile.exists()) {
            tmpFile.mkdir();
        }
        final File file = new File("//sdcard//gamestore//" + new File(fileName).getName());
        try {
            URL url = new URL(httpUrl);
            try {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // An error answer has no stream to read: the status is told below.
                InputStream is = conn.getResponseCode() >= 400 ? null : conn.getInputStream();

                // Opening the stream creates or truncates the file before the status is checked,
                // so even an error answer leaves an empty file, which the null check below
                // deletes.
                FileOutputStream fos = new FileOutputStream(file);

                byte[] buf = new byte[1024];
                // getResponseCode above has already connected, so this call starts no new request.
                conn.connect();

                double count = 0;
                if (conn.getResponseCode() >= 400) {
                    toast(context, "出错");
                } else {
                    // The loop ends when read reports end of stream or the stream is null. Each
                    // pass writes exactly the numRead bytes that were read into buf, in chunks of
                    // up to 1024.
                    while (count <= 100) {
                        if (is != null) {
                            int numRead = is.read(buf);

                            if (numRead <= 0) {
                                break;
                            } else {
                                fos.write(buf, 0, numRead);
                            }
                        } else {
                            break;
                        }

                    }
                }

                conn.disconnect();

                fos.close();
                if (is == null) { // the error answer: there is no file
                    file.delete();
                    return null;
                }
                is.close();

            } catch (IOException e) {
                e.printStackTrace();
                file.delete(); // a broken download is no package
                return null;
            }
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }
        // On success the returned File holds the whole response body and can be passed to
        // openFile.
        return file;
    }

    // 打开文件
    public static void openFile(Context context, File file) {

        // Logs at error level only as a trace of which file is being opened.
        Log.e("OpenFile", file.getName());
        Intent intent = new Intent();
        // Required when context is not an Activity, such as the application or a service. Without
        // it, startActivity throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // The APK MIME type with ACTION_VIEW routes the file to the activity that installs
        // packages.
        String type = "application/vnd.android.package-archive";
        Uri uri = Uri.fromFile(file);
        intent.setDataAndType(uri, type);
        context.startActivity(intent);
    }

    /**
     * 注册设备
     *
     * @param context
     * @param action
     * @param imei
     * @param mac
     * @param mobile_number
     * @param model
     * @param brand
     * @param channel
     */
    public static boolean regDevice(Context context, String action, String imei,
                                    String mac, String mobile_number, String model, String brand, String channel) {
        // Sends the device identity to product/<action>. It succeeds only on status 200 with a
        // status field equal to "1", ignoring case. Any other answer, a missing field or a failure
        // gives false.
        HttpClient hc;
        try {
            hc = new DefaultHttpClient();
            hc.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
            hc.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
            StringBuilder uri = new StringBuilder();
            // Optional fields follow the same skip-on-null rule as getGameList. model and brand
            // are percent-encoded because they may contain spaces, while imei, mac, mobile number
            // and channel are appended as given.
            uri.append(HOST_IP + "product/" + action + "?");
            uri.append("&imei=");
            uri.append(imei);
            uri.append("&mac=");
            uri.append(mac);
            if (mobile_number != null) {
                uri.append("&mobile_number=");
                uri.append(mobile_number);
            }
            if (model != null) {
                uri.append("&model=");
                uri.append(Uri.encode(model));
            }
            if (brand != null) {
                uri.append("&brand=");
                uri.append(Uri.encode(brand));
            }
            if (channel != null) {
                uri.append("&channel=");
                uri.append(channel);
            }
            uri.append("&site=YOUR_SITE_ID&serial=");
            uri.append(serial);
            uri.append("&sign=");
            uri.append(getMD5Str(new StringBuilder(String
                    .valueOf(site)).append(key).append(serial).toString()));
            HttpPost hp = new HttpPost(uri.toString());
            HttpResponse hr = hc.execute(hp);
            if (hr.getStatusLine().getStatusCode() == 200) {
                String jsonforString = EntityUtils.toString(hr.getEntity());
                JSONObject jsonObject = new JSONObject(jsonforString);
                String result = jsonObject.getString("status");
                hc.getConnectionManager().shutdown();

                // equalsIgnoreCase on "1" means only that exact status text counts. For example,
                // "0" or "ok" returns false.
                return result.equalsIgnoreCase("1");
            }
        } catch (ConnectException e) {
            toast(context, "网络连接异常");
        } catch (SocketTimeoutException e) {
            toast(context, "连接超时");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses the same request shape and success rule as regDevice, but number is always appended, so
     * a null number is sent as the text "null".
     */
    public static boolean regDeviceLogin(Context context, String action,
                                         String imei, String mac, String number) {
        HttpClient hc;
        try {
            hc = new DefaultHttpClient();
            hc.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
            hc.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
            StringBuilder uri = new StringBuilder();
            uri.append(HOST_IP + "product/" + action + "?");
            uri.append("&imei=");
            uri.append(imei);
            uri.append("&mac=");
            uri.append(mac);
            uri.append("&number=");
            uri.append(number);
            uri.append("&site=YOUR_SITE_ID&serial=");
            uri.append(serial);
            uri.append("&sign=");
            uri.append(getMD5Str(new StringBuilder(String
                    .valueOf(site)).append(key).append(serial).toString()));
            // The action is logged before sending, so a failed registration can be matched to the
            // endpoint it tried.
            Log.i(TAG, "regDevice action:" + action);
            HttpPost hp = new HttpPost(uri.toString());
            HttpResponse hr = hc.execute(hp);
            // The status code is logged before it is tested, so a non-200 answer shows in the log
            // before the method returns false.
            Log.d(TAG, "status code :" + hr.getStatusLine().getStatusCode());
            if (hr.getStatusLine().getStatusCode() == 200) {
                String jsonforString = EntityUtils.toString(hr.getEntity());
                JSONObject jsonObject = new JSONObject(jsonforString);
                String result = jsonObject.getString("status");
                Log.v("TAG", "result" + result);
                hc.getConnectionManager().shutdown();
                return result.equalsIgnoreCase("1");
            }
        } catch (ConnectException e) {
            toast(context, "网络连接异常");
        } catch (SocketTimeoutException e) {
            toast(context, "连接超时");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取游戏banner图
     *
     * @param context
     */
    public static ArrayList<BannerBitmap> getBanner(Context context) {

        HttpClient hc;
        try {
            // Requests up to six banners. The reply is a top-level array whose objects give id,
            // picurl, description and gameid, and only the picture URL is stored, with no image
            // fetched here.
            ArrayList<BannerBitmap> GamesBanner = new ArrayList<BannerBitmap>();
            hc = new DefaultHttpClient();
            hc.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
            HttpPost hp = new HttpPost(HOST_IP + "game/get_banner?pagesize=6&site=YOUR_SITE_ID&serial=" + serial + "&sign=" + getMD5Str(new StringBuilder(String.valueOf(site)).append(key).append(serial).toString()));
            HttpResponse hr = hc.execute(hp);
            if (hr.getStatusLine().getStatusCode() == 200) {
                String jsonforString = EntityUtils.toString(hr.getEntity());
                JSONArray jna = new JSONArray(jsonforString);
                for (int i = 0; i < jna.length(); i++) {
                    BannerBitmap bannerbitmap = new BannerBitmap();
                    JSONObject jb = (JSONObject) jna.opt(i);
                    bannerbitmap.setId(jb.getString("id"));
                    bannerbitmap.setPicUrl(jb.getString("picurl"));
                    bannerbitmap.setDescription(jb.getString("description"));
                    bannerbitmap.setGameid(jb.getString("gameid"));

                    GamesBanner.add(bannerbitmap);
                    // Logs every parsed banner, so a field mapped to the wrong setter is visible
                    // in the log.
                    Log.i("TAG", "bannerbitmap" + bannerbitmap.toString());
                }
                hc.getConnectionManager().shutdown();
                return GamesBanner;
            }
        } catch (InterruptedIOException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 随机生成mac字符串
     */
    public static String generateRandomMacString(int len) {
        // Positions 2, 5, 8, 11 and 14 become colons and every other position a random uppercase
        // hex digit. With len 17 that gives six two-digit groups separated by five colons, while a
        // shorter len cuts the pattern off.
        StringBuilder sb = new StringBuilder(len);
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < len; i++) {
            // The separator positions are fixed indexes, not derived from len, so a len above 17
            // adds hex digits after the last group with no further colons.
            if (i == 2 || i == 5 || i == 8 || i == 11 || i == 14) {
                sb.append(":");
            } else {
                sb.append(MAC_CHARS.charAt(random
                        .nextInt(MAC_CHARS.length())));
            }
        }
        return sb.toString();
    }

    /**
     * 随机生成IMEI字符串
     */
    public static String generateRandomIMEIString(int len) {
        // Returns len random decimal digits from SecureRandom. For example, len 15 gives a
        // 15-digit string and len 0 an empty string, while a negative len makes the StringBuilder
        // constructor throw.
        StringBuilder sb = new StringBuilder(len);
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < len; i++) {
            sb.append(IMEI_CHARS.charAt(random
                    .nextInt(IMEI_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * 软件更新时，获取当前的远程版本信息
     */
    public static VersionPo getRemoteVersion(Context context) {
        // Reads the current release from product/get_version as a single JSON object and maps
        // description, version, code and filename onto a VersionPo, with filename stored as its
        // url.
        HttpClient hc;
        try {
            VersionPo po = new VersionPo();
            hc = new DefaultHttpClient();
            hc.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
            hc.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
            HttpPost hp = new HttpPost(
                    HOST_IP
                            + "product/get_version?site=YOUR_SITE_ID&serial="
                            + serial
                            + "&sign="
                            + getMD5Str(new StringBuilder(String
                            .valueOf(site)).append(key)
                            .append(serial).toString()));
            HttpResponse hr = hc.execute(hp);
            if (hr.getStatusLine().getStatusCode() == 200) {
                String jsonforString = EntityUtils.toString(hr.getEntity());
                JSONObject jsonObject = new JSONObject(jsonforString);
                po.setDesc(jsonObject.getString("description"));
                po.setVersion(jsonObject.getString("version"));
                // getInt also accepts a numeric string such as "12". Non-numeric text throws,
                // which makes the whole call return null.
                po.setCode(jsonObject.getInt("code"));
                po.setUrl(jsonObject.getString("filename"));
                // Any status other than 200 skips the mapping, and the method returns null instead
                // of an empty VersionPo.
                hc.getConnectionManager().shutdown();
                return po;
            }
        } catch (InterruptedIOException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
