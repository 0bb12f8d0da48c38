/*
 * Collects static text helpers: checks for URLs, e-mail addresses and phone numbers, string
 * trimming and parsing, and parsing of #topic# keywords and picture markers in message content.
 * The listener from getLinkedTextViewListener drives link handling: a short tap goes to
 * textOnClick, which finds the span under the finger and dials, mails, opens the in-app browser
 * through SquareReflection, or falls back to a plain click, while a press held 650 ms fires the
 * view's long click.
 */
package com.jh.square.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.jh.app.util.BaseToastV;
import com.jh.square.R;
import com.jh.square.bean.TopicParam;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class StringUtils {

    public static final String GOOD_IRI_CHAR = "a-zA-Z0-9\u00A0-\uD7FF\uF900-\uFDCF\uFDF0-\uFFEF";

    /**
     * Returns the first substring matched by Patterns.WEB_URL, or null when none matches; text
     * with several URLs yields only the earliest.
     */
    public static String containsUrl(String str) {
        Pattern pattern = Patterns.WEB_URL;
        Matcher matcher = pattern.matcher(str);
        if (matcher.find()) {
            return matcher.group();
        }
        return null;
    }

    /**
     * Null or empty input is rejected; otherwise the whole string must match a local part of
     * letters, digits, _, - or ., then bracketed dotted numbers or dot-ended labels, ending in 2
     * to 4 letters or 1 to 3 digits.
     */
    public static boolean isEmail(String mail) {
        if (TextUtils.isEmpty(mail))
            return false;
        String emailRegex = ("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
        Pattern pattern = Pattern.compile(emailRegex);
        Matcher matcher = pattern.matcher(mail);
        return matcher.matches();
    }

    /**
     * Requires exactly 11 digits: 13 plus any digit, 15 plus any digit but 4, or 18 plus 0 or 3 to
     * 9, then eight digits. 13812345678 matches; 15412345678 and 12345678901 do not.
     */
    public static boolean isTel(String phone) {
        Pattern pattern = Pattern
                .compile("^((13[0-9])|(15[^4,\\D])|(18[0,3-9]))\\d{8}$");
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }

    /**
     * 判断是否是URL
     * @param data
     */
    @SuppressLint("DefaultLocale")
	public static boolean isUrl(String data) {
        boolean b = false;
        if (data.toLowerCase().startsWith("www.")) {
            b = true;
        } else {
            b = URLUtil.isNetworkUrl(data);
        }
        return b;
    }
    
    /**
     * Wrapping the source in u tags underlines the whole result, and any markup inside source is
     * interpreted as well.
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String source) {
        return Html.fromHtml("<u>" + source + "</u>");
    }

    /**
     * Parses a flat JSON string array by plain text handling: every quote and bracket is removed
     * and the rest split on commas. ["a","b"] gives [a, b], "[]" gives a list with one empty
     * string, and a comma inside an element splits it. Null or empty input returns null.
     */
    public static ArrayList<String> json2List(String json) {
        if (json != null && !json.equals("")) {
            ArrayList<String> strings = new ArrayList<String>();
            String str_temp = json.replace("\"", "").replace("[", "").replace("]", "");
            for (String each : str_temp.split(",")) {
                strings.add(each);
            }
            return strings;
        }
        return null;
    }

    /**
     * 原样返回字符串
     * @param str
     */
    public static String regexBlank(String str) {
        return str;
    }

    /**
     * 转换成int类型
     * @param str
     */
    public static int parseInt(String str) {
    	// Any parse failure, including null input, logs the stack trace and yields 0, so a
    	// returned 0 may also mean the input was not a number.
    	int temp = 0;
    	try {
    		temp = Integer.parseInt(str);
    	} catch (Exception e) {
			e.printStackTrace();
		}
    	return temp ;
    }

    /**
     * 截取字符串 取前十位
     * @param str
     */
    public static String subTitleString(String str){
    	String str_temp = str;
    	
    	// Null, empty and strings of at most 10 characters come back unchanged; "abcdefghijkl"
    	// becomes "abcdefghij...".
    	if (!TextUtils.isEmpty(str_temp)
    			&& str_temp.length() > 10) {
    		str_temp = str_temp.substring(0, 10) + "...";
    	} 
		return str_temp;
    }
    
    /**
     * 截取字符串
     * @param str
     * @param count 十汉字 减去多少个字
     */
    public static String subTitleString(String str ,String count){
    	String str_temp = str;
    	int max ;
    	// The limit shrinks by the length of count: with count "123" the limit is 7, so
    	// "abcdefghij" becomes "abcdefg...".
    	max = 10 - count.length();
    	if (!TextUtils.isEmpty(str_temp)
    			&& str_temp.length() > max) {
    		str_temp = str_temp.substring(0, max) + "...";
    	} 
		return str_temp;
    }
    
    public static String getImagePath(Context context, Uri uri) {
        String path = null;
        // file URIs are turned into their decoded path; other URIs are resolved through
        // the media store DATA column.
        if (uri.toString().startsWith("file")) {
            path = uri.getPath();
        } else {
            String[] proj = {MediaStore.Images.Media.DATA};
            // A null or empty query result gives a null path, and the cursor is never closed.
            Cursor actualimagecursor = context.getContentResolver().query(uri, proj, null, null, null);
            if (actualimagecursor == null) {
                return null;
            }
            int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (actualimagecursor.moveToFirst()) {
                path = actualimagecursor.getString(actual_image_column_index);
            }
        }
        return path;
    }
    
    static View.OnTouchListener onTouchListener = null;


    @SuppressLint("NewApi")
	public static View.OnTouchListener getLinkedTextViewListener(final Context con) {
        // One listener is cached for the whole process; each click uses the touched view's
        // context.
        if (onTouchListener == null) {
            onTouchListener = new View.OnTouchListener() {
                // These gesture fields live in the one shared listener, so all views using it
                // share a single press state and timing.
                long startTime = 0;
                private long endTime = 0;
                private final int LONG_PRESSED_TIME = 650;
                private float newX, newY, oldX, oldY;
                private Runnable runnable;
                private  final  float DEVIATION=4;//长按过程中偏离点击的余量
                // The Handler binds to the looper of the thread that first builds the listener;
                // the long-press runnable is posted and removed through it.
                private Handler handler=new Handler();
                @Override
                public boolean onTouch(final View v, MotionEvent event) {
                    //由于本例子主要实现文本点击事件和长按事件,因此返回true, 针对不同的UI元素可以根据需求返回true/false
					if (Looper.myLooper() == null) {
						Looper.prepare();
					}
					if (runnable==null){
						runnable=new Runnable() {
							@Override
							public void run() {
								//ACTION_DOWN事件在LONG_PRESSED_TIME(650ms)内没有捕获到ACTION_UP事件，认为是长按事件
								v.performLongClick();
							}
						};
					}


					if (MotionEvent.ACTION_MOVE==event.getAction()){//实时更新newX,newY
						v.setPressed(true);//添加文字点击效果
						oldX=newX;
						newX=event.getX();
						oldY=newY;
						newY=event.getY();
						float r=(newX-oldX)*(newY-oldY);//灵敏度的计算换成前后两次事件在X-Y轴上位置差的乘积
						// With DEVIATION 4 the limit is 16: a move of 5 px on X and 4 px on Y
						// gives 20 and cancels the pending long press.
						if(Math.abs(r)>DEVIATION*DEVIATION){//取消该runable的执行
							handler.removeCallbacks(runnable);
							runnable=null;
						}

					}
					if (MotionEvent.ACTION_CANCEL == event.getAction() || MotionEvent.ACTION_OUTSIDE==event.getAction()) {
						handler.removeCallbacks(runnable);
						runnable=null;
						v.setPressed(false);
					}
                    // ACTION_DOWN records the position and start time and schedules the long press
                    // 650 ms later; unless a move, cancel or release removes it first, the view's
                    // long click runs.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.setPressed(true);//添加文字点击效果
                        newX=event.getX();
                        newY=event.getY();
                        startTime = System.currentTimeMillis();//捕获ACTION_DOWN开始时间

                        // 延时触发长按
						handler.postDelayed(runnable,LONG_PRESSED_TIME);
					} else if (MotionEvent.ACTION_UP == event.getAction()){
						v.setPressed(false);
                        // 捕获ACTION_UP结束时间
                        endTime = System.currentTimeMillis();
						// Removing the runnable stops a pending long press; a release within 650
						// ms of the down then counts as a tap, e.g. down at 1000 ms and up at 1400
						// ms gives 400 and calls textOnClick.
						handler.removeCallbacks(runnable);
						runnable=null;
                        // 判断是click事件还是longClick事件
                        if (endTime - startTime < LONG_PRESSED_TIME) {
                            // Click事件
                            textOnClick(v, event, v.getContext());
                        }
                    }
                    // Returning true consumes every event, so the view's own touch handling does
                    // not run and clicks arrive only through textOnClick and performClick.
                    return true;
                }
            };
        }
        return onTouchListener;
    }

    /**
     * 处理文字点击：触发点击位置上的链接，没有链接时执行普通点击
     * @param v
     * @param event
     */
    public static void textOnClick(View v, MotionEvent event,Context con) {
        TextView widget = (TextView) v;
        CharSequence text = ((TextView) v).getText();
        Spannable stext = Spannable.Factory.getInstance().newSpannable(text);
        int x = (int) event.getX();
        int y = (int) event.getY();
        // The touch point is moved into layout coordinates by removing padding and adding scroll,
        // e.g. x 50 with left padding 10 and scroll 0 gives 40, then mapped to a line and a
        // character offset.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        final int off = layout.getOffsetForHorizontal(line, x);
        // Span 链接
        if(off >= stext.length()){
            v.performClick();
            return;
        }
        // Only the first span at the offset is used; a touch with no span falls back to
        // performClick, as does a touch past the end of the text.
        ClickableSpan[] link = stext.getSpans(off, off, ClickableSpan.class);
        if (link.length == 0){
        	v.performClick();
            return;
        }
        if(!(link[0] instanceof URLSpan)){
            link[0].onClick(widget);
        }else {
        	// 调用打电话
        	// 调用发邮件
        	URLSpan urlSpan = (URLSpan) link[0];
        	// tel URLs open the dialer with the number filled in, mail URLs let the span handle
        	// them and show a toast if that throws, and every other URL opens in the in-app
        	// browser with an empty title.
        	String url = urlSpan.getURL();
        	if (url.startsWith("tel")) {
        		Uri uri = Uri.parse(url);
        		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        		con.startActivity(intent);
        	} else if (url.startsWith("mail")){
        		try {
        			// 解决没有应用程序可以发送邮件异常，启发提醒作用。
        			link[0].onClick(widget);
        		} catch (Exception e) {
        			BaseToastV.getInstance(con).showToastShort(con.getString(R.string.square_str_application_of_no_support));
        		}
        	} else {
                SquareReflection.startBrowse(con, url, "");
        	}
        } 
    }
    
    /**
     * Reads the stream to its end in 1024-byte chunks and decodes the bytes with the platform
     * default charset; on an IOException the result is null.
     */
    public static String readTextFile(InputStream inputStream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte buf[] = new byte[1024];
        int len;
        String result = null;
        try {
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            outputStream.close();
            inputStream.close();
            result = outputStream.toString();
        } catch (IOException e) {
            return result;
        }
        return result;
    }

    /**
     * Looks for any of eleven domain suffixes anywhere in the string, not only at its end, so
     * "x.cn/abc" and "a.company" both return true.
     */
    public static boolean hasUrl(String url){
        boolean flag = false;
        if(url.contains(".com")){
            flag = true;
        }else if(url.contains(".net")){
            flag = true;
        }else if(url.contains(".org")){
            flag = true;
        }else if(url.contains(".gov")){
            flag = true;
        }else if(url.contains(".cn")){
            flag = true;
        }else if(url.contains(".edu")){
            flag = true;
        }else if(url.contains(".biz")){
            flag = true;
        }else if(url.contains(".name")){
            flag = true;
        }else if(url.contains(".info")){
            flag = true;
        }else if(url.contains(".mobi")){
            flag = true;
        }else if(url.contains(".pro")){
            flag = true;
        }
        return flag;
    }


    /**
     * Expects bmpcount, pairs bmpguid<i> and bmpPicPath<i> for each i below it, and content. Each
     * /:<bo…ob>:/ marker in content is reduced to the id between bo and ob and looked up: with
     * bmpguid0 "ab12" and bmpPicPath0 "p.jpg", content "x/:<boab12ob>:/y" yields [p.jpg]. An
     * unknown id adds null, and a missing key throws JSONException.
     */
    public static List<String> changePicTxt(String str) throws JSONException {
        List<String> list = new ArrayList<String>();
        Map<String, String> possiblePicMap = new HashMap<String, String>();
        JSONObject jo = new JSONObject(str);
        int count = jo.getInt("bmpcount");
        for (int i = 0; i < count; i++) {
            String picPath = jo.getString("bmpPicPath" + i);
            String guid = jo.getString("bmpguid" + i);
            possiblePicMap.put(guid, picPath);
        }
        String strContent = jo.getString("content");
        Pattern pattern = Pattern.compile("/:<bo[\\d|\\w]+ob>:/");
        Matcher m = pattern.matcher(strContent);
        while (m.find()) {
            String temp = m.group();
            temp = temp.replace("/:<bo", "").replace("ob>:/", "").replace(
                    "\"", "");
            String path = possiblePicMap.get(temp);
            list.add(path);
        }
        return list;
    }

    /**
     * 解析string
     * @param str
     */
    public static SpannableString getKeyword(Context context,SpannableString str){
        return getKeyword(context,str, Integer.MAX_VALUE);
    }

    public static SpannableString getKeyword(Context context,SpannableString str, int defaultMax) {
        SpannableString spannableString = new SpannableString(str);
        String zhengze = "#([^#]+)#";
        Pattern pattern = Pattern.compile(zhengze);
        Matcher matcher = pattern.matcher(spannableString);
        while (matcher.find()) {
            // Topics are marked in order and marking stops at the first one ending past
            // defaultMax: in "#a# hi #b#" with 5, "#a#" at 0 to 3 gets a KeywordClickablieSpan
            // covering its hashes, and "#b#" at 7 to 10 stops the loop.
            String key = matcher.group();
            // 超出最大长度则停止
            if (matcher.start()> defaultMax||(matcher.start() + key.length())>defaultMax) {
            	break;
            }
            //  计算该内容索引，并设置可点击的span
            spannableString.setSpan(new KeywordClickablieSpan(key, context), matcher.start(), matcher.start() + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * 匹配正则表达式
     * @param str
     */
    public static List<String> getKeyword(String str) {
        List<String> list = new ArrayList<String>();
        String zhengze = "#([^#]+)#";
        Pattern pattern = Pattern.compile(zhengze);
        Matcher matcher = pattern.matcher(str);
        // Matches run left to right without overlap, so the hash closing one topic cannot open the
        // next: "#a#b#c#" gives [a, c].
        while (matcher.find()) {
            String key = matcher.group();
            // 去掉首尾的#
            key = key.substring(1, key.length() - 1);
            list.add(key);
        }
        return list;
    }

    public static List<TopicParam> getKeywordParseTopic(String str) {
        List<TopicParam> list = new ArrayList<TopicParam>();
        String zhengze = "#([^#]+)#";
        Pattern pattern = Pattern.compile(zhengze);
        Matcher matcher = pattern.matcher(str);
        // Matching works as in getKeyword(String), with each topic wrapped in a TopicParam.
        while (matcher.find()) {
            String key = matcher.group();
            // 去掉首尾的#
            key = key.substring(1, key.length() - 1);
            TopicParam topicParam = new TopicParam();
            topicParam.setTopic(key);
            list.add(topicParam);
        }
        return list;
    }


}
