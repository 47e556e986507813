package cn.rongcloud.rce.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import cn.rongcloud.rce.lib.RceLibMisc;
import cn.rongcloud.rce.lib.TaskManager;
import cn.rongcloud.rce.lib.model.StaffInfo;

import io.rong.common.FileUtils;
import io.rong.imageloader.utils.StorageUtils;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Random;

public class DefaultPortraitGenerate {

    /**
     * Stays null until init runs, and every cache file path is resolved against it.
     */
    private static String SAVED_ADDRESS;

    /**
     * Uses the cache path from FileUtils, or the own cache directory from StorageUtils when that
     * path is empty, and stores only the absolute path.
     */
    public static void init(Context context){
        String savePath = FileUtils.getCachePath(context, "image");
        File dirFile;
        if(TextUtils.isEmpty(savePath)) {
            dirFile = StorageUtils.getOwnCacheDirectory(context, context.getPackageName() + "/cache/image/");
        }else {
            dirFile = new File(savePath);
        }

        SAVED_ADDRESS = dirFile.getAbsolutePath();
    }

    /** 生成默认头像完成的回调 */
    public interface PortraitResultCallback {
        /** 在UI线程中被调用 */
        public void onPortraitUriOnUiThread(String portraitUri);
    }

    /**
     * Generates the avatar on the TaskManager's async executor, then posts the URI to the UI
     * handler, so the callback never runs on the worker thread.
     */
    public static void generateDefaultAvatarAsync(
            final String userName,
            final String userId,
            final PortraitResultCallback callback
    ) {
        TaskManager.getInstance().getAsyncExecutor().execute(new Runnable() {// 添加到线程池
            @Override
            public void run() {
                final String uri = generateDefaultAvatar(userName, userId);
                TaskManager.getInstance().getUiHandler().post(new Runnable() {// 放到UI线程中执行
                    @Override
                    public void run() {
                        callback.onPortraitUriOnUiThread(uri);
                    }
                });
            }
        });
    }

    /**
     * 生成头像<br>
     * 如果本地已存在头像则返回本地的头像<br>
     * 如果使用了RceLibMisc中设置的自定义头像生成器，则会调用自定义的头像生成器。
     * 
     * @return 头像地址
     */
    public static String generateDefaultAvatar(String userName, String userId) {
        // For example, the name "bob" with id "42" is cached as "bob_42", because letters outside
        // GB2312's two-byte range pass through unchanged.
        String firstName = getAllFirstLetter(userName);
        String fileName = firstName + "_" + userId;
        File avatarFile = new File(SAVED_ADDRESS, fileName);
        if (avatarFile.exists()) {
            return SCHEMA + avatarFile.getPath();
        }

        // A newly made bitmap is saved under the same file name, so the next call takes the exists
        // branch; the bitmap is recycled once it has been written.
        Bitmap bitmap = generateDefaultAvatarBitmap(userName, userId);
        String uri = saveBitmap(bitmap, firstName + "_" + userId);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        return uri;
    }

    /**
     * 生成头像位图对象<br>
     * 如果本地本地已存在头像则返回本地的头像<br>
     * 如果使用了RceLibMisc中设置的自定义头像生成器，则会调用自定义的头像生成器。
     * 
     * @return 生成的头像
     */
    public static Bitmap generateDefaultAvatarBitmap(String userName, String userId) {
        String firstName = getAllFirstLetter(userName);
        String fileName = firstName + "_" + userId;
        File avatarFile = new File(SAVED_ADDRESS, fileName);
        // When the cached file exists it is decoded and returned, and the custom generator is not
        // consulted.
        if (avatarFile.exists()) {
            return BitmapFactory.decodeFile(avatarFile.getAbsolutePath());
        }

        RceLibMisc.CustomPortraitGenerator customPortraitGenerator = RceLibMisc
                .getCustomPortraitGenerator();
        if (customPortraitGenerator != null) {
            return customPortraitGenerator.getPortrait(userName, userId);
        }

        String firstWord = null;
        if (!TextUtils.isEmpty(userName)) {
            int codePoint = 0x0000;
            // When every character lies in the CJK range, the last one is drawn, so "张三" shows
            // "三"; otherwise the first one is drawn, with an ASCII letter upper-cased, so "bob"
            // shows "B".
            if (isChinese(userName)) {
                codePoint = userName.charAt(userName.length() - 1);
                firstWord = String.valueOf(Character.toChars(codePoint));
            } else {
                codePoint = userName.charAt(0);
                firstWord = String.valueOf(Character.toChars(codePoint));
                if (firstWord.matches("[a-zA-Z]")) {
                    firstWord = firstWord.toUpperCase();
                }
            }
        }

        // An empty or null name falls back to "A".
        if (firstWord == null) {
            firstWord = "A";
        }
        String colorRGB = getColorRGB(userId);
        int WIDTH = 480;
        int HEIGHT = 480;

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(220);
        paint.setAntiAlias(true);
        Bitmap bmp = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.parseColor(colorRGB));
        Rect bounds = new Rect();
        paint.getTextBounds(firstWord, 0, firstWord.length(), bounds);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float textWidth = paint.measureText(firstWord);
        // Centres the text horizontally by its measured width. The baseline sits half the ascent
        // below the vertical middle and 25 pixels higher, so the glyph's visible middle lands near
        // the centre.
        int x = (int) ((WIDTH - textWidth) / 2);
        float textHeightOffset = Math.abs(fm.ascent) / 2;// ascent是负值
        int y = (int) (HEIGHT / 2 + textHeightOffset - 25);
        canvas.drawText(firstWord, x, y, paint);
        return bmp;
    }

    public static String generateDefaultAvatar(UserInfo userInfo) {
        if (userInfo == null) {
            return null;
        }

        return generateDefaultAvatar(userInfo.getName(), userInfo.getUserId());
    }

    /**
     * Returns null for a null staff or an empty name. Otherwise it prefers the normal portrait
     * URL, then the big one, and generates an avatar only when both are empty.
     */
    public static String generateDefaultAvatar(StaffInfo staffInfo) {
        if (staffInfo == null || TextUtils.isEmpty(staffInfo.getName())) {
            return null;
        }
        String portraitUri;
        if (!TextUtils.isEmpty(staffInfo.getPortraitUrl())) {
            portraitUri = staffInfo.getPortraitUrl();
        } else if (!TextUtils.isEmpty(staffInfo.getPortraitBigUrl())) {
            portraitUri = staffInfo.getPortraitBigUrl();
        } else {
            portraitUri = DefaultPortraitGenerate.generateDefaultAvatar(staffInfo.getName(),
                    staffInfo.getUserId());
        }

        return portraitUri;
    }

    private static void createDir(String dirPath){
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(dirPath);
            if (!file.exists()) {
                file.mkdirs();// 创建文件夹
            }
        }
    }

    private static String saveBitmap(Bitmap bmp, String fileName) {
        File file = new File(SAVED_ADDRESS, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return SCHEMA + file.getPath();
    }

    /**
     * Picks one of six colors from the last character of userId. For example, "u1" ends in '1',
     * getAscii gives 49, 49 % 6 = 1, and the color is "#74CFDE". A negative remainder is clamped
     * to index 0.
     */
    private static String getColorRGB(String userId) {
        String[] colorRGBs = new String[]{"#3A91F3", "#74CFDE", "#F14E7D", "#5585A5", "#F9CB4F", "#F56B2F"};
        String colorRGB = null;
        if(TextUtils.isEmpty(userId)) {
            colorRGB = colorRGBs[0];
        } else {
            int index = getAscii(userId.charAt(userId.length() - 1)) % 6;
            if(index < 0) {
                index = 0;
            }
            colorRGB = colorRGBs[index];
        }
        return colorRGB;
    }

    /**
     * Encodes the character with the default charset. One byte returns its signed value. Two bytes
     * reduce to 256*b0 + b1 + 256, with the bytes signed, which can be negative. Three or more
     * bytes return 0.
     */
    private static int getAscii(char ch) {
        byte[] bytes = String.valueOf(ch).getBytes();
        if (bytes.length == 1) {
            return (int) bytes[0];
        } else if (bytes.length == 2) {
            int hightByte = 256 + bytes[0];
            int lowByte = 256 + bytes[1];
            return 256 * hightByte + lowByte - 256 * 256;
        } else {
            return 0;
        }
    }

    // 获取控件内容的截图
    public static Bitmap takeScreenShot(View view) {
        // 设置视图缓存可用
        view.setDrawingCacheEnabled(true);
        // 生成绘图缓冲区
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    /**
     * There are 23 initials and 24 boundaries in li_SecPosValue; initial i covers codes from
     * li_SecPosValue[i] up to, but not including, li_SecPosValue[i+1].
     */
    private static final String[] lc_FirstLetter = {"a", "b", "c", "d", "e", "f",
            "g", "h", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t",
            "w", "x", "y", "z"};
    private static final int[] li_SecPosValue = {1601, 1637, 1833, 2078, 2274,
            2302, 2433, 2594, 2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858,
            4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};

    /**
     * Prefixed to every absolute path returned, turning it into a file URI.
     */
    private static final String SCHEMA = "file://";

    /**
     * 取得给定汉字串的首字母串
     *
     * @param str 给定汉字串
     * @return 首字母串
     */
    public static String getAllFirstLetter(String str) {
        if (str == null || str.trim().length() == 0) {
            return "";
        }

        String letters = "";
        for (int i = 0; i < str.length(); i++) {
            // Each character is mapped alone and the results are joined in order, so the output
            // has one entry for each character of the input.
            letters = letters + getFirstLetter(str.substring(i, i + 1));
        }

        return letters;
    }

    /**
     * 取得给定汉字的首字母,即声母, 或返回非汉字
     *
     * @param chinese 给定的汉字
     * @return 给定汉字的声母,或返回小写字母, 或返回非汉字
     */
    private static String getFirstLetter(String chinese) {
        if (chinese == null || chinese.trim().length() == 0) {
            return "";
        }

        // Encodes the character in GB2312 and reads the bytes back as ISO8859-1, so that each byte
        // becomes one char; an ASCII character stays one char long and is returned unchanged at
        // the end.
        String return_str = conversionStr(chinese, "GB2312", "ISO8859-1");

        if (return_str.length() > 1) {
            // 区位码
            int ascii_code = 100 * (return_str.charAt(0) - 160) + (return_str.charAt(1) - 160);
            // 如果不是汉字字符，返回原字符
            if (ascii_code <= 1600 || ascii_code >= 5590) {
                // Codes outside the table's range are converted back from ISO8859-1 to GB2312,
                // which recovers the original character.
                return_str = conversionStr(return_str, "ISO8859-1", "GB2312")
                        .substring(0, 1);

                return return_str;
            }

            // 对应首字母判断
            for (int i = 0; i < 23; i++) {
                if (ascii_code >= li_SecPosValue[i]
                        && ascii_code < li_SecPosValue[i + 1]) {
                    return lc_FirstLetter[i];
                }
            }
        }

        return return_str;
    }

    /**
     * 字符编码转换
     *
     * @param str           要转换编码的字符串
     * @param old_charset   原编码
     * @param new_charset   新编码
     * @return 转换后的子字符串
     */
    private static String conversionStr(String str,
                                        String old_charset, String new_charset) {
        // If either charset is unsupported, the message is printed and the input string is
        // returned as it was.
        try {
            str = new String(str.getBytes(old_charset), new_charset);
        } catch (UnsupportedEncodingException e) {
            System.out.println("字符串编码转换异常：" + e.getMessage());
        }
        return str;
    }

    /**
     * 生成随机字符
     *
     */
    private static String generateRandomCharacter() {
        String str = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        int max = str.length();
        Random random = new Random();
        int index = random.nextInt(max);
        return String.valueOf(str.charAt(index));
    }

    /**
     * 判断字符串是否全为汉字
     */
    public static boolean isChinese(String string) {
        // An empty string passes, because the loop has nothing to reject.
        if (string == null) {
            return false;
        }
        char[] chars = string.toCharArray();
        for (char ch : chars) {
            if (!isChinese(ch)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断字符是否为汉字
     */
    public static boolean isChinese(char ch) {
        if (ch >= 0x4E00 && ch <= 0x9FA5) {// 根据字符编码范围判断
            return true;
        }
        return false;
    }
}
