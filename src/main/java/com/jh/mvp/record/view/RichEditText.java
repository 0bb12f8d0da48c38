/*
 * Converts between stored HTML-like content, made of <p> lines and <img> tags, and editable
 * spannable text in which each image is a unique "<--digits/>" placeholder covered by an
 * ImageSpan. setContent strips paragraph tags into newlines, forwardAnalysisImage swaps each img
 * tag for a placeholder registered in two inverse maps, and strToSpan attaches drawables;
 * getContent reverses this through backwardAnalysisContentImage. Remote images without a cached
 * local file show a default drawable and start a download; the global download listener then runs
 * dowloadSucess on the thread pool, which records the cache entry and posts rebuilt text to the
 * handler. Decoded drawables sit in a soft-reference cache keyed by path, and the static helpers
 * work on the stored HTML string directly.
 */
package com.jh.mvp.record.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

import com.jh.common.download.DownloadService;
import com.jh.common.download.GlobalDownLoadListener;
import com.jh.common.login.ILoginService;
import com.jh.mvp.R;
import com.jh.mvp.common.db.FileDBService;
import com.jh.mvp.common.filetransfer.TransferManager;
import com.jh.mvp.common.utils.FileServicerType;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.record.entity.PictureMeasureDTO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 此控件为展示和编辑界面而生 <br>
 * 1、之所以说展示界面，是因为有内容的填充，img标签部分的显示控制<br>
 * 2、之所以说编辑界面，是因为有内容的获取，img标签的控制<br>
 * 3、结合展示和编辑的特性，直观的是要做到两个控件统一显示<br>
 * 4、image不能随便插入，每插入一个进行是否到达10个的校验，<br>
 * 这样就会出现之前和之后的校验疏漏问题，所以限制图片的数量，不能超过10个可以取多次<br>
 * 5、检测该控件中是否包含了图片，而且是否超过了10个<br>
 */
public class RichEditText extends EditText {


    /**
     * Message code the handler checks; dowloadSucess sends it with the rebuilt spannable as obj.
     */
    private final int CODE_UPDATE_UI = 0;
    private final String BASE_NETURL = "http://";
    /**
     * Paragraph tags: "<p>a</p><p>b</p>" becomes "a\nb" in setContent and getContent turns it back
     * into the same string.
     */
    private final String REG_LINE_START = "<p>";
    private final String REG_LINE_MID = "</p><p>";
    private final String REG_LINE_END = "</p>";

    /**
     * As a regex this matches one newline, and as a replaceAll replacement it also yields one
     * newline, so it serves both directions.
     */
    private final String REG_N = "\\\n";
	/**
	 * Checked by insertImage against picNumber and by both check methods against counted tags or
	 * placeholders.
	 */
	private final static int PIC_MAX_NUMBER=10;         //一个编辑框中最多能插入的图片数量
    /**
     * Non-greedy, so each match runs from "<--" to the first "/>"; "." does not cross a newline.
     */
    private final static String REG_SPAN_MARKER = "<--.*?/>"; // 占位符
    /**
     * Matches a whole img tag up to its first "/>", so the tag must close with "/>" to be found.
     */
    private final static String REG_NETURL_MARK = "<img.*?src=(.*?)/>"; // 正则表达式
    private final static String REG_NETURL_URL = "[^_]src\\s*=\\s*\"?(.*?)(\"|>|\\s+)"; // 正则表达式
    private final static String BASE_LOCALURL = "file://"; // 本地图片路径的前缀
    /**
     * Filled only by getImageMarkName; registering the same url twice keeps only its latest
     * placeholder here.
     */
    private HashMap<String, String> imageUrlMapMarker; // key：图片地址，value：占位符（url或path）
    /**
     * First value for a key wins: parsed width and height for remote urls, decoded original
     * dimensions for local paths; getContent writes them into the img tag.
     */
    private HashMap<String, PictureMeasureDTO> picMeasure; // value是检测出来的，所以在需要还和真实链接关联的时候 <br>
                                                           // key：图片真实url或imgPath，value：PictureMeasureDTO<br>
    private HashMap<String, String> markerMapImageUrl; // key：占位符（url或path），value：图片地址
    /**
     * Cache key under which the default placeholder drawable is stored.
     */
    private String defalutMarker="richtext_defaultphotos";

    /**
     * With these defaults getDrawableFromFile targets 480*3/5 = 288 by 800/5 = 160 pixels.
     */
    private int screen_w = 480; // 此处初始480,800看似是不大可能的，只是防止保存EditText设值的时候，
    private int screen_h = 800; // 恰巧setScreenSize(int w,int h)没有来得及给值，来保证正常显示。
    /**
     * Changed only through addImageNumber and delImageNumber; insertImage reads it but does not
     * update it.
     */
    private int picNumber = 0;

    /**
     * Created in init with the looper of the thread that constructs the view, so setText in
     * handleMessage runs on that thread.
     */
    private Handler mHandler;
    /**
     * Per-view cached pool that runs dowloadSucess away from the download callback.
     */
    private ExecutorService loadBitmapService;
    private RichEditText mOwn;
    private Context mContext;
    private FileDBService dbService;
    /**
     * Registered globally in init, so success is called for downloads of any url; dowloadSucess
     * filters by its own maps.
     */
    private GlobalDownLoadListener downloadListener = new GlobalDownLoadListener() {

		@Override
		public void failed(String srcUrl, Exception e) {
		}

		@Override
		public void success(final String srcUrl, final String saveLocation) {
			// Decoding and span rebuilding happen on the pool rather than on the thread that
			// reports completion.
			loadBitmapService.execute(new Runnable() {

				@Override
				public void run() {
					dowloadSucess(srcUrl, saveLocation);
				}
				
			});
			
		}

		@Override
		public void setDownAllSize(float downLoadAllSize) {
		}

		@Override
		public void setDownloadedSize(float downloadedSize) {
		}

		@Override
		public void setDownloadAllSize(String url_or_Guid, float allSize) {
		}

		@Override
		public void setDownloadedSize(String url_or_Guid, float downloadedSize) {
		}
    	
    };
 

    /**
     * Each constructor ends in init, which registers the download listener; removeDownLoadListener
     * undoes it.
     */
    public RichEditText(Context context) {
        super(context);
        init(context);
    }

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RichEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mOwn = this;
        mContext = context;
        loadBitmapService = Executors.newCachedThreadPool();
        // Stays registered until removeDownLoadListener is called.
        DownloadService.getInstance().addGlobalListener(downloadListener);
        dbService = new FileDBService(mContext);
        imageUrlMapMarker = new HashMap<String, String>();
        markerMapImageUrl = new HashMap<String, String>();
        picMeasure = new HashMap<String, PictureMeasureDTO>();
        // The cache fields are declared near the cache methods but must exist before any
        // getBitmapDrawable call, hence their creation here.
        hashRefs = new Hashtable<String, MySoftRef>();
        q = new ReferenceQueue<BitmapDrawable>();

        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == CODE_UPDATE_UI) {
                    CharSequence content = (CharSequence) msg.obj;
                    mOwn.setText(content);
                }

            }
        };
    }

    /**
     * 设置编辑框或展示框的内容
     * 
     * @param content
     */
    public void setContent(String content) {
        // The mid pair must be replaced before the lone tags are stripped, otherwise "</p><p>"
        // would no longer exist: "<p>a</p><p>b</p>" goes to "<p>a\nb</p>" and then to "a\nb".
        content = content.replaceAll(REG_LINE_MID, REG_N).replaceAll(REG_LINE_START, "").replaceAll(REG_LINE_END, "");
        // Img tags become placeholders before strToSpan looks them up in markerMapImageUrl.
        content = forwardAnalysisImage(content);
        // Content that is empty or only whitespace clears the field; otherwise spans are attached
        // to the untrimmed text.
        if (TextUtils.isEmpty(content.trim()))
            setText("");
        else
            setText(strToSpan(content));
    }

    /**
     * 从编辑框或展示框获取内容
     * 
     * @return content
     */
    public String getContent() {
        // toString drops the spans, leaving only placeholder text where images are.
        String content = getText().toString();
        content = backwardAnalysisContentImage(content);
        // "a\n\nb" becomes "<p>a</p><p></p><p>b" and, after the end tag,
        // "<p>a</p><p></p><p>b</p>"; removing "<p></p>" drops the empty line. Empty text ends up
        // as "".
        content = (REG_LINE_START + content).replaceAll(REG_N, REG_LINE_MID);
        content = (content + REG_LINE_END).replaceAll("<p></p>", "");
        return content;
    }

    /**
     * 此方法是插入的时候调用的，首先需要判断图片的个数，还有不存在就不要展示，然后就是把图片加入到内容中<br>
     * 如果失败，则toast提示。在该方法内
     * 
     * @param localUrl
     */
    public void insertImage(String localUrl) {
        // picNumber must be kept current by callers through addImageNumber and delImageNumber.
        if (picNumber > PIC_MAX_NUMBER) {
            Toast.makeText(mContext, "目前只支持插入10张图片", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(localUrl)) {
            Toast.makeText(mContext, "插入图片失败", Toast.LENGTH_SHORT).show();
        } else {
            // Null when the file is missing or cannot be decoded; then nothing is inserted and no
            // toast is shown.
            BitmapDrawable drawable = getBitmapDrawable(localUrl, mContext);
            if (drawable != null) {
                // The placeholder is registered in both maps before the span is inserted.
                insertSpanStr(getImageMarkName(localUrl), drawable);
            }
        }
    }

    // 如果出错了，就返回null，然后在上面的方法里统一提示
    @SuppressWarnings("deprecation")
    private BitmapDrawable getDrawableFromFile(String localUrl) {
        // Returns null for a missing file or a failed decode; the bitmap is scaled to 3/5 of the
        // screen width by 1/5 of its height.
        BitmapDrawable drawable = null;
        File file = new File(localUrl);
        if (file.exists()) {
            Bitmap bitmap = getwhBitmap(localUrl, screen_w * 3 / 5, screen_h / 5);// 防止加载本地文件时可能内存溢出，过大的要压缩加载
            if (bitmap != null) {
                drawable = new BitmapDrawable(getResources(), bitmap);
            }
        }
        return drawable;
    }

    @SuppressWarnings("deprecation")
    private BitmapDrawable getDrawableFromRes(int resId) {
        BitmapDrawable drawable = null;
        InputStream is = getResources().openRawResource(resId);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 2;
        Bitmap bitmap = BitmapFactory.decodeStream(is,null,options);
        if (bitmap != null) {
            drawable = new BitmapDrawable(getResources(), bitmap);
        }
        return drawable;
    }

    // 在当前光标位置插入图片
    private void insertSpanStr(String des, BitmapDrawable drawable) {
        // The image goes in at the cursor position.
        int index = getSelectionStart();
        insertSpanStr(des, drawable, index);
    }

    /**
     * 此方法用于给图片的内容插入到网页内容中,插入的时候需要注意：<br>
     * 在图片内容前或者后插入换行符（<br>
     * /n），如果没有出现，就不用执行换行的操作
     * 
     * @param des
     * @param drawable
     */
    private void insertSpanStr(String des, BitmapDrawable drawable, int cursorIndex) {
        // The span covers every character of the placeholder, so it draws as one image while
        // toString still returns the placeholder.
        SpannableString ss = new SpannableString(des);
        BitmapDrawable d = drawable;
        // Bounds use the intrinsic size because the bitmap was already scaled when decoded.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());;
        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
        ss.setSpan(span, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Editable editable = getText();

        int index = cursorIndex;
        // dis counts characters after the cursor. Mid-text, a newline is inserted and the image
        // placed before it: "ab|cd" becomes "ab", image, "\ncd".
        int dis = this.length() - index;
        if (dis != 0) { //非尾部,则插入一行图片
            editable.insert(index, "\n");
        } else { //尾部，则需要判断前后是否已经存在换行符
            // At the tail startContent holds the text after the cursor and endContent the text
            // before it; index is re-read from the selection after each inserted newline.
            String content = getText().toString();
            
            String startContent = content.substring(index);
            String endContent = content.substring(0, index);
            if (!TextUtils.isEmpty(startContent) && !startContent.endsWith("/>")) {
                editable.insert(index, "\n");
                index = getSelectionStart();
            }
            if (!TextUtils.isEmpty(endContent) && !endContent.startsWith("<--")) {
                editable.insert(index, "\n");
                index = getSelectionStart();
            }
        }
        editable.insert(index, ss);
    }

    /**
     * 生成占位符，并存入markerMapImageUrl和imageUrlMapMarker,返回占位符的名称
     * 占位符形如"<--时间戳/>",达到名称唯一就可以了
     * 
     * @param fileUrl
     * @return
     */
    private String getImageMarkName(String fileUrl) {

        // Placeholders come from the current millisecond, e.g. "<--123/>"; the loop retries until
        // the clock gives a value not yet in markerMapImageUrl.
        StringBuffer buffer = new StringBuffer();
        boolean needNew = true;
        while (needNew) {
            //生成 唯一占位符名称
            buffer.setLength(0);
            buffer.append("<--");
            buffer.append(System.currentTimeMillis());
            buffer.append("/>");
            
            if (!markerMapImageUrl.containsKey(buffer.toString())) {
                markerMapImageUrl.put(buffer.toString(), fileUrl);
                imageUrlMapMarker.put(fileUrl, buffer.toString());
                needNew = false;
            }
        }
        return buffer.toString();
    }

    /**
     * 这边用于编辑时进入的url转换image内容
     * 
     * @param content
     * @return
     */
    public CharSequence strToSpan(String content) {
        // The builder keeps all text; only placeholders known in markerMapImageUrl and with a
        // loadable drawable get a span, others stay plain text.
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        String mContent = content;
        Pattern pp = Pattern.compile(REG_SPAN_MARKER);
        Matcher pm = pp.matcher(mContent);

        while (pm.find()) {
            String imageMarker = pm.group();
            if (pm.end() - pm.start() > 0 && markerMapImageUrl.containsKey(imageMarker)) {
                String url = markerMapImageUrl.get(imageMarker);
                BitmapDrawable drawable=null;

                // http and https go through the download cache and may show the default drawable
                // first; anything else is read as a local path.
                if (url.trim().startsWith("http://") || url.trim().startsWith("https://")) {
                    // 网络图片
                	drawable=getNetImage(url);
                } else{
                    drawable=getBitmapDrawable(url, mContext);
                }
                if(drawable!=null){
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());;
                    ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                    builder.setSpan(span, pm.start(), pm.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                
            }
        }
        return builder;
    }

    /**
     * 这边用于解析网页上的url
     * 
     * @param content
     * @return String 占位符的内容
     */
    private String forwardAnalysisImage(String content) {
        String mContent = content;
        Pattern pp = Pattern.compile(REG_NETURL_MARK);
        Matcher pm = pp.matcher(mContent);

        // The same url pattern is applied inside each matched tag to extract its src value.
        Pattern cp = Pattern.compile(REG_NETURL_URL); // 此处的正则提取出来的路径会以
                                                      // "src=" 开头又以""或者空格结束

        while (pm.find()) {
            String imageMarker = pm.group(); // 图片占位标记 如："<img width="640"
                                             // height="480" src="..." />"
            Matcher cm = cp.matcher(imageMarker);

            if (cm.find()) {
                String url = cm.group();// 由于正则表达式的问题，此处url中最后还有一个引号
                String newUrl = "";
                url = url.replace("src=\"", "").trim();// 拼接后的url会以空格结束
                if (url.startsWith(BASE_LOCALURL) && url.length() > BASE_LOCALURL.length() + 1) {
                    url = url.substring(7, url.length() - 1);
                    File file = new File(url);
                    if (file.exists()) {
                        newUrl = getImageMarkName(url);
                    }
                } else {
                    // Remote case: quotes are removed and the size defaults to 773 by 512.
                    String netUrl = url.replace("\"", "").trim();

                    // 此处需要校验地址是什么类型的，目前分为网络和本地 <br>
                    // 对于村于的值做不同的处理 <br>
                    // 其中网络类型要处理的是：判断是否有下载缓存，需不需要下载，待续。。。 <br>
                    // 如果是本地的 则不用下载，生成占位符

                    int width = 773;
                    int height = 512;

                    String[] urlSplit = url.split("&");
                    if (urlSplit.length > 2) {
                        netUrl = url.split("&")[0].trim();
                        String w = url.split("&")[1].trim().replace("width=", "");
                        String h = url.split("&")[2].trim().replace("height=", "").replace("\"", "");
                        try {
                            width = Integer.parseInt(w);
                            height = Integer.parseInt(h);
                        } catch (Exception e) {
                        }
                    }

                  
                    if (!picMeasure.containsKey(netUrl)) {
                        PictureMeasureDTO dto = new PictureMeasureDTO();
                        dto.setWidth(width);
                        dto.setHeight(height);
                        picMeasure.put(netUrl, dto);
                    }
                    // 这边直接放到了imageUrlMapMarker和markerMapImageUrl里面 从本地获取加入到其中
                    String localUrl = dbService.getLocalUrl(ILoginService.getIntance().getLastUserId(), netUrl.trim());
                    if (!TextUtils.isEmpty(localUrl)) {
                        File file = new File(localUrl);
                        if (!file.exists()) {
                            dbService.deleteFileCache(ILoginService.getIntance().getLastUserId(), netUrl.trim());
                        }
                    }

                    // Remote urls always get a placeholder, whether or not a local copy exists.
                    newUrl = getImageMarkName(netUrl);

                }
                /*
                 * 处理网络和本地的转换成占位符后 将原来的文本内容替换
                 */
                imageMarker = imageMarker.replaceAll("&", "[&]");
                imageMarker = imageMarker.replaceAll("\\?", "[?]");
                // pm keeps scanning the original string, so this reassignment does not disturb the
                // loop.
                mContent = mContent.replaceAll(imageMarker, newUrl);
            }

        }
        return mContent;
    }

    /**
     * @param content
     * @return String 图片地址内容
     */
    private String backwardAnalysisContentImage(String content) {
        // Replacements use literal replace while pm scans the original text.
        String mContent = content;
        Pattern pp = Pattern.compile(REG_SPAN_MARKER);
        Matcher pm = pp.matcher(mContent);
        while (pm.find()) {
            String imageMarker = pm.group();
            // Placeholders missing from the map are dropped from the output.
            if (markerMapImageUrl.containsKey(imageMarker)) {
                String url = markerMapImageUrl.get(imageMarker);
                
                PictureMeasureDTO dto=null;
                // Size is looked up with the raw url or path, before any prefix is added, because
                // picMeasure keys have none.
                if(picMeasure.containsKey(url)){
                	dto=picMeasure.get(url);
                }
                if (!url.startsWith(BASE_NETURL) && !url.startsWith("https://")) {
                    url = BASE_LOCALURL + url;
                }

                StringBuffer buffer = new StringBuffer();
                buffer.append("<img src=\"");
                buffer.append(url.trim());
                buffer.append("\" ");
                
                if(dto!=null){
                	buffer.append("width=\"");
                    buffer.append(dto.getWidth());
                    buffer.append("\" height=\"");
                    buffer.append(dto.getHeight());
                    buffer.append("\" ");
                }else{
                	buffer.append("width=\"773\" height=\"512\" ");	
                }
                
                buffer.append("_src=\"");
                buffer.append(url.trim());
                buffer.append("\" ");
                buffer.append("/>");

                mContent = mContent.replace(imageMarker, buffer.toString());
            } else {
                mContent = mContent.replace(imageMarker, "");
            }
        }
        return mContent;
    }
    
    /**
     * 获取网路图片
     * @param netUrl
     * @return
     */
    private BitmapDrawable getNetImage(String netUrl) {
		BitmapDrawable drawable1;
		String localUrl = dbService.getLocalUrl(ILoginService
				.getIntance().getLastUserId(), netUrl
				.trim());
		// No cached file: show the shared default drawable and queue a download; the global
		// listener replaces it later through dowloadSucess.
		if (TextUtils.isEmpty(localUrl)) {
			drawable1 = getBitmapDrawable(R.drawable.richtext_defaultphotos, mContext);
			DownloadService.getInstance().executeAdvanceDownloadTask(netUrl.trim(), 
					TransferManager.getDownloadPath(netUrl.trim(), FileServicerType.mvpPic),
					null); 
		} else {
			// May return null if the cached file cannot be decoded, in which case strToSpan sets
			// no span.
			drawable1 = getBitmapDrawable(localUrl, mContext);
		}
		return drawable1;
	}


	/**
	 * Runs on a loadBitmapService thread, reached through the global listener. The view is rebuilt
	 * from a copy of getText() that keeps its other spans; the downloaded image replaces its placeholder.
	 * The result is applied on the handler thread through CODE_UPDATE_UI.
	 */
	private void dowloadSucess(String netUrl, final String localUrl) {
		
            // Records the cache entry for every download reported to the listener, before checking
            // whether this view shows that url.
            dbService.insertFileCache(ILoginService
					.getIntance().getLastUserId(), netUrl, localUrl);
            if(imageUrlMapMarker.containsKey(netUrl)){
    			SpannableStringBuilder builder = new SpannableStringBuilder(getText());
            	String content = builder.toString();
    			String marker = imageUrlMapMarker.get(netUrl);
    			Pattern pp1 = Pattern.compile(REG_SPAN_MARKER);
    			Matcher pm1 = pp1.matcher(content);
    			while (pm1.find()) {
    				// Only the placeholder currently mapped to this url is updated; the old
    				// ImageSpan, usually the default drawable, is removed so each placeholder
    				// carries one image span.
    				if (pm1.group().equals(marker)) {
    					if (pm1.end() - pm1.start() > 0) {
    						BitmapDrawable drawable = getBitmapDrawable(localUrl, mContext);
    						if(drawable!=null){
    							drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());;
    	    					ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
    	    					for (ImageSpan old : builder.getSpans(pm1.start(), pm1.end(), ImageSpan.class)) {
    	    						builder.removeSpan(old);
    	    					}
    	    					builder.setSpan(span, pm1.start(), pm1.end(),
    	    							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    						}
    					}
    				}
    			}
    			Message message = new Message();
    			message.what = CODE_UPDATE_UI;
    			message.obj = builder;
    			mHandler.sendMessage(message);
            }
			
	}

    /**
     * 根据传递的一个内容，提取其中是本地图片的集合
     *
     * @param content
     * @return
     */
    public static List<String> getLocalImageUrls(String content) {
        String mContent = content;
        List<String> urls = new ArrayList<String>();
        HashMap<String, String> map = new HashMap<String, String>();
        Pattern pp = Pattern.compile(REG_NETURL_MARK);
        Matcher pm = pp.matcher(mContent);

        Pattern cp = Pattern.compile(REG_NETURL_URL); // 此处的正则提取出来的路径会以
                                                      // "src=" 开头又以""或者空格结束

        while (pm.find()) {
            String imageMarker = pm.group(); // 图片占位标记 如："<img width="640"
                                             // height="480" src="..." />"
            Matcher cm = cp.matcher(imageMarker);
            if (cm.find()) {
                String url = cm.group().replace("src=\"", "").trim();// 拼接后的url会以空格结束;末尾还有个引号
                if (url.startsWith(BASE_LOCALURL) && url.length() > BASE_LOCALURL.length()) {
                    url = url.substring(7, url.length() - 1);
                    if (!map.containsKey(url)) {
                        urls.add(url);
                        map.put(url, url);
                    }
                }
            }

        }

        return urls;
    }

    /**
     * @param content
     *            内容
     * @param localUrl
     *            本地路经
     * @param netUrl
     *            网络路经
     * @return
     */
    public static String replaceLocalUrlToNetUrl(String content, String localUrl, String netUrl) {
        String newContent = content;
        String newLocalUrl = localUrl;
        if (!newLocalUrl.startsWith(BASE_LOCALURL)) {
            newLocalUrl = BASE_LOCALURL + newLocalUrl;
        }
        // replaceAll treats both arguments as regex and replacement text; every occurrence
        // changes, including the _src attribute.
        newContent = newContent.replaceAll(newLocalUrl, netUrl);
        return newContent;
    }

    /**
     * 在内容中移除相关的图片
     *
     * @param content
     * @param localUrl
     * @return
     */
    public static String removeImageByUrl(String content, String localUrl) {
        String mContent = content;
        Pattern pp = Pattern.compile(REG_NETURL_MARK);
        Matcher pm = pp.matcher(mContent);
        Pattern cp = Pattern.compile(REG_NETURL_URL); // 此处的正则提取出来的路径会以
                                                      // "src=" 开头又以""或者空格结束
        while (pm.find()) {
            String imageMarker = pm.group(); // 图片占位标记 如："<img width="640"
                                             // height="480" src="..." />"
            Matcher cm = cp.matcher(imageMarker);
            if (cm.find()) {
                String url = cm.group().replace("src=\"", "").trim();// 拼接后的url会以空格结束;末尾还有个引号
                if (url.startsWith(BASE_LOCALURL) && url.length() > BASE_LOCALURL.length() + 1) {
                    url = url.substring(7, url.length() - 1);

                    if (url.equals(localUrl)) {
                        // 移除
                        imageMarker = imageMarker.replaceAll("&", "[&]");
                        imageMarker = imageMarker.replaceAll("\\?", "[?]");
                        // Removes every copy of the matching tag, then drops empty paragraphs and
                        // surrounding whitespace; the loop stops after the first matching url.
                        mContent = mContent.replaceAll(imageMarker, "");

                        mContent = mContent.replaceAll("<p></p>", "");
                        mContent=mContent.trim();
                        break;
                    }
                }
            }
        }

        return mContent;

    }
    
    /**
     * 移除下载监听
     */
    public void removeDownLoadListener() {
    	// Undoes the registration made in init; until then successful downloads keep reaching
    	// dowloadSucess.
    	DownloadService.getInstance().removeGlobalListener(downloadListener);
	}

    /**
     * 根据图片路径获取对应的图片 并设置适当的缩放 默认是宽度和高度上小的缩放
     * 
     * @param bitmapPath
     *            图片路径
     * @return Bitmap
     */
    private Bitmap getwhBitmap(String bitmapPath, int w, int h) {

        InputStream inputStream = null;
        try {
            // The stream is opened first to detect a missing file, which makes the method return
            // null.
            inputStream = new FileInputStream(bitmapPath);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        if (inputStream == null)
            return null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds pass reads only the dimensions, using the path rather than the stream.
        options.inJustDecodeBounds = true; // 对图片进行预加载不获取图片
        BitmapFactory.decodeFile(bitmapPath, options);
        options.inJustDecodeBounds = false;
        // Sample size is the smaller integer ratio, at least 1: a 3000x2000 file with target
        // 288x160 gives ratios 10 and 12, so 10.
        int src_ww = options.outWidth / w;
        int src_hh = options.outHeight / h;
        // Original, unsampled dimensions are recorded under the path, later written as width and
        // height by getContent.
        if (!picMeasure.containsKey(bitmapPath)) {
            PictureMeasureDTO dto = new PictureMeasureDTO();
            dto.setWidth(options.outWidth);
            dto.setHeight(options.outHeight);
            picMeasure.put(bitmapPath, dto);
        }
        int scal = Math.min(src_ww, src_hh); // 选择比例较小的那个
        if (scal < 1)
            scal = 1;
        options.inSampleSize = scal;
        // This stream was opened before the bounds pass and is read here for the first time. A
        // file that cannot be decoded returns null.
        Bitmap bm = BitmapFactory.decodeStream(inputStream, null, options);
        if (bm == null)
            return null;

        int src_w = bm.getWidth();
        int src_h = bm.getHeight();
        // The matrix stretches the sampled bitmap to exactly w by h, with separate factors for
        // each axis.
        float scale_w = (float) w / src_w;
        float scale_h = (float) h / src_h;
        Matrix matrix = new Matrix();
        matrix.postScale(scale_w, scale_h);
        Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, src_w, src_h, matrix, true);
        bm.recycle();

        return bitmap;
    }

    /**
     * Keeps the cache key so cleanCache can remove the map entry once the referent has been
     * collected.
     */
    private class MySoftRef extends SoftReference<BitmapDrawable> {
        private String _key = "";

        public MySoftRef(BitmapDrawable bmp, ReferenceQueue<BitmapDrawable> q, String key) {
            super(bmp, q);
            _key = key;
        }
    }

    /**
     * Hashtable methods are synchronized; entries are read from both the UI thread and pool
     * threads.
     */
    private Hashtable<String, MySoftRef> hashRefs;
    private ReferenceQueue<BitmapDrawable> q;

    /**
     * 缓存图片
     * 
     * @param bmp
     * @param key
     */
    private void addCacheBitmap(BitmapDrawable bmp, String key) {
        // Entries whose drawables were collected are purged before each addition.
        cleanCache();
        MySoftRef ref = new MySoftRef(bmp, q, key);
        hashRefs.put(key, ref);
    }

    // 获取缓存图片
    private BitmapDrawable getBitmapDrawable(int resId,Context context) {
        BitmapDrawable bmp = null;
        // The resource variant always uses defalutMarker as key, so the first resource loaded is
        // returned for any resId while its reference is alive.
        if (hashRefs.containsKey(defalutMarker)) {
            MySoftRef ref = (MySoftRef) hashRefs.get(defalutMarker);
            bmp = (BitmapDrawable) ref.get();
        }
        if (bmp == null) {
        	bmp=getDrawableFromRes(resId);
            // A failed decode caches a reference to null, which reads back as null and triggers
            // another decode next time.
            addCacheBitmap(bmp,  defalutMarker);
        }
        return bmp;
    }

    private BitmapDrawable getBitmapDrawable(String localUrl,Context context) {
        BitmapDrawable bmp = null;
        if (hashRefs.containsKey(localUrl)) {
            MySoftRef ref = (MySoftRef) hashRefs.get(localUrl);
            bmp = (BitmapDrawable) ref.get();
        }
        if (bmp == null) {
            // Cache miss or collected entry: decode again from the file.
            bmp = getDrawableFromFile(localUrl);
            addCacheBitmap(bmp, localUrl);
        }

        return bmp;
    }

    /**
     * 清楚缓存
     */
    private void cleanCache() {
        MySoftRef ref = null;
        // Every reference the collector has enqueued is removed from the map.
        while ((ref = (MySoftRef) q.poll()) != null) {
            hashRefs.remove(ref._key);
            ref = null;
        }
    }

    /**
     * 清楚所有的缓存
     */
    public void clearCache() {
        cleanCache();
        hashRefs.clear();
        // After dropping all references, a collection and finalization are requested.
        System.gc();
        System.runFinalization();
    }

    /**
     * 获取到当前屏幕的具体情况 主要是为了控制显示到控件上的图片大小
     * 
     * @param w
     *            当前屏幕的宽度
     * @param h
     *            当前屏幕的高度 设置成功后，后续的图片显示就能根据传入的宽度和高度来设置合适的图片
     */
    public void setScreenSize(int w, int h) {
        // Zero keeps the previous value; only later decodes use the new size, cached drawables
        // keep theirs.
        if (w != 0)
            screen_w = w;
        if (h != 0)
            screen_h = h;
    }

    /**
     * 添加图片计数，在插入成功后
     * @param number
     */
    public void addImageNumber(int number) {
        // No range check; callers keep the count in step with inserted images.
        picNumber = picNumber + number;
    }

    /**
     * 删除图片计数，在删除成功后
     * @param number
     */
    public void delImageNumber(int number) {
        // No range check; the count is not clamped at zero.
        picNumber = picNumber - number;
    }

    /**
     * 显示已经有的图片计数
     * @return
     */
    public int getImageNumber() {
        return picNumber;
    }

    /**
     * 验证图片数量是否合法，最多支持10张
     * @param content 编辑框中现在的内容
     * @return
     */
    public boolean checkImgeNumberLegal(String content) {

        int number = 0;

        // Counts placeholders in editor text: 10 passes, 11 fails.
        Pattern pp = Pattern.compile(REG_SPAN_MARKER);
        Matcher pm = pp.matcher(content);
        while (pm.find()) {
            number++;
        }
        return number > PIC_MAX_NUMBER ? false : true;
    }

    /**
     * 用于编辑后内容的图片校验
     * @param content 编辑后的html的字符串
     * @return
     */
    public static boolean checkImgeNumber(String content) {
        int number = 0;

        // Counts img tags in stored HTML, with the same limit of 10.
        Pattern pp = Pattern.compile(REG_NETURL_MARK);
        Matcher pm = pp.matcher(content);
        while (pm.find()) {
            number++;
        }
        return number > PIC_MAX_NUMBER ? false : true;
    }
}
