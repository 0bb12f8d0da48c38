/*
 * Maps bracketed emoticon codes to drawable ids in four groups and turns text containing those
 * codes into spannable text with image spans. The constructor fills four TreeMaps, then initData
 * flattens each into parallel code and icon lists in the map's sorted key order, appending a
 * delete entry to each. parStringToSpannable builds one regex alternation of every listed code
 * and, for each match, looks the drawable up in groups one to four in turn.
 */
package com.jh.mvp.common.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.jh.mvp.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionStorage {
	
	private static ExpressionStorage expressionStorage; 
	/**
	 * Index-aligned with expIconOne: element i of one list describes the same emoticon as element
	 * i of the other.
	 */
	private List<String> expContentOne;   //第一组表情含义
	private List<String> expContentTwo;   //第二组表情含义
	private List<String> expContentThree; //第三组表情含义
	private List<String> expContentFour;  //第四组表情含义
	
	private List<Integer> expIconOne;     //第一组表情资源
	private List<Integer> expIconTwo;     //第二组表情资源
	private List<Integer> expIconThree;   //第三组表情资源
	private List<Integer> expIconFour;    //第四组表情资源
	
	/**
	 * TreeMap keeps keys in String natural order (UTF-16 code units), so list order is not
	 * insertion order. For example, "[HI]", "[NO]" and "[OK]" sort ahead of the Chinese keys
	 * because ASCII letters have lower code units.
	 */
	private TreeMap<String, Integer> mapOne = new TreeMap<String, Integer>();
	private TreeMap<String, Integer> mapTwo = new TreeMap<String, Integer>();
	private TreeMap<String, Integer> mapThree = new TreeMap<String, Integer>();
	private TreeMap<String, Integer> mapFour = new TreeMap<String, Integer>();
	
	
	/**
	 * Counting the delete entry, each of the first three groups ends up with 24 entries and the
	 * fourth with 13.
	 */
	private ExpressionStorage() {
		mapOne.put("[HI]", R.drawable.expression_hi);
		mapOne.put("[厚住]", R.drawable.expression_hold);
		mapOne.put("[NO]", R.drawable.expression_no);
		mapOne.put("[OK]", R.drawable.expression_ok);
		mapOne.put("[爱心]", R.drawable.expression_aixin);
		mapOne.put("[拜拜]", R.drawable.expression_baibai);
		mapOne.put("[鄙视]", R.drawable.expression_bishi);
		mapOne.put("[闭嘴]", R.drawable.expression_bizui);
		mapOne.put("[便便]", R.drawable.expression_bianbian);
		mapOne.put("[擦汗]", R.drawable.expression_cahan);
		mapOne.put("[菜刀]", R.drawable.expression_caidao);
		mapOne.put("[吃饭]", R.drawable.expression_chifan);
		mapOne.put("[捶地]", R.drawable.expression_chuidi);
		mapOne.put("[呲牙]", R.drawable.expression_ziya);
		mapOne.put("[大哭]", R.drawable.expression_daku);
		mapOne.put("[担心]", R.drawable.expression_danxin);
		mapOne.put("[淡定]", R.drawable.expression_danding);
		mapOne.put("[蛋糕]", R.drawable.expression_dangao);
		mapOne.put("[到点]", R.drawable.expression_daodian);
		mapOne.put("[得意]", R.drawable.expression_deyi);
		mapOne.put("[点头]", R.drawable.expression_diantou);
		mapOne.put("[顶个]", R.drawable.expression_ding);
		mapOne.put("[奋斗]", R.drawable.expression_fendou);
		
		
		mapTwo.put("[愤怒]", R.drawable.expression_fennu);
		mapTwo.put("[尴尬]", R.drawable.expression_ganga);
		mapTwo.put("[给力]", R.drawable.expression_geili);
		mapTwo.put("[鼓掌]", R.drawable.expression_guzhang);
		mapTwo.put("[广播]", R.drawable.expression_guangbo);
		mapTwo.put("[鬼脸]", R.drawable.expression_guilian);
		mapTwo.put("[害怕]", R.drawable.expression_haipa);
		mapTwo.put("[汗颜]", R.drawable.expression_hanyan);
		mapTwo.put("[哼哼]", R.drawable.expression_hengheng);
		mapTwo.put("[坏笑]", R.drawable.expression_huaixiao);
		mapTwo.put("[惊讶]", R.drawable.expression_jingya);
		mapTwo.put("[纠结]", R.drawable.expression_jiujie);
		mapTwo.put("[咖啡]", R.drawable.expression_kafei);
		mapTwo.put("[开心]", R.drawable.expression_kaixin);
		mapTwo.put("[狂喜]", R.drawable.expression_kuangxi);
		mapTwo.put("[困啊]", R.drawable.expression_kun);
		mapTwo.put("[礼物]", R.drawable.expression_liwu);
		mapTwo.put("[路过]", R.drawable.expression_luguo);
		mapTwo.put("[玫瑰]", R.drawable.expression_meigui);
		mapTwo.put("[喷血]", R.drawable.expression_pengxue);
		mapTwo.put("[钱啊]", R.drawable.expression_qian);
		mapTwo.put("[潜水]", R.drawable.expression_qianshui);
		mapTwo.put("[强啊]", R.drawable.expression_qiang);
		
		
		mapThree.put("[切啊]", R.drawable.expression_qie);
		mapThree.put("[拳击]", R.drawable.expression_quanji);
		mapThree.put("[弱啊]", R.drawable.expression_ruo);
		mapThree.put("[色啊]", R.drawable.expression_se);
		mapThree.put("[闪了]", R.drawable.expression_shan);
		mapThree.put("[生病]", R.drawable.expression_shengbing);
		mapThree.put("[胜利]", R.drawable.expression_shengli);
		mapThree.put("[失望]", R.drawable.expression_shiwang);
		mapThree.put("[示爱]", R.drawable.expression_shiai);
		mapThree.put("[衰啊]", R.drawable.expression_shuai);
		mapThree.put("[思考]", R.drawable.expression_sikao);
		mapThree.put("[调皮]", R.drawable.expression_tiaopi);
		mapThree.put("[音乐]", R.drawable.expression_yinyue);
		mapThree.put("[偷笑]", R.drawable.expression_touxiao);
		mapThree.put("[吐了]", R.drawable.expression_tu);
		mapThree.put("[挖鼻]", R.drawable.expression_wabi);
		mapThree.put("[委屈]", R.drawable.expression_weiqu);
		mapThree.put("[来了]", R.drawable.expression_laile);
		mapThree.put("[握手]", R.drawable.expression_woshou);
		mapThree.put("[无聊]", R.drawable.expression_wuliao);
		mapThree.put("[谢谢]", R.drawable.expression_xiexie);
		mapThree.put("[心碎]", R.drawable.expression_xinsui);
		mapThree.put("[噗嗤]", R.drawable.expression_puzi);
		
		
		mapFour.put("[夜晚]", R.drawable.expression_yewan);
		mapFour.put("[疑问]", R.drawable.expression_yiwen);
		mapFour.put("[郁闷]", R.drawable.expression_yumen);
		mapFour.put("[晕啊]", R.drawable.expression_yun);
		mapFour.put("[赞个]", R.drawable.expression_zan);
		mapFour.put("[早啊]", R.drawable.expression_zao);
		mapFour.put("[炸弹]", R.drawable.expression_zhadan);
		mapFour.put("[咒骂]", R.drawable.expression_zouma);
		mapFour.put("[猪头]", R.drawable.expression_zhutou);
		mapFour.put("[抓狂]", R.drawable.expression_zhuakuang);
		mapFour.put("[揍人]", R.drawable.expression_zhouren);
		mapFour.put("[足球]", R.drawable.expression_zuqiu);
		
		// Must run after the maps are filled, since the lists are built from them.
		initData();
	}
	
	/***
	 * 初始表情数据
	 */
	private void initData() {
		
		expIconOne = new ArrayList<Integer>(); 
		expContentOne = new ArrayList<String>(); 
		
		// getMapOne returns this same field, so this assignment changes nothing.
		mapOne = getMapOne();
		Set<java.util.Map.Entry<String, Integer>> setOne = mapOne.entrySet();
		Iterator<java.util.Map.Entry<String, Integer>> iterator = setOne.iterator();
		while(iterator.hasNext()) {
			java.util.Map.Entry<String, Integer> entry = iterator.next();
			expIconOne.add(entry.getValue());
			expContentOne.add(entry.getKey());
		}
		// The delete entry goes into the lists only, not the maps, so it has no map lookup.
		expIconOne.add(R.drawable.expression_delete);
		expContentOne.add("[删除]");
		
		expIconTwo = new ArrayList<Integer>(); 
		expContentTwo = new ArrayList<String>(); 
		mapTwo = getMapTwo();
		Set<java.util.Map.Entry<String, Integer>> setTwo= mapTwo.entrySet();
		iterator = setTwo.iterator();
		while(iterator.hasNext()) {
			java.util.Map.Entry<String, Integer> entry = iterator.next();
			expIconTwo.add(entry.getValue());
			expContentTwo.add(entry.getKey());
		}
		expIconTwo.add(R.drawable.expression_delete);
		expContentTwo.add("[删除]");
		
		expIconThree = new ArrayList<Integer>(); 
		expContentThree = new ArrayList<String>(); 
		mapThree = getMapThree();
		Set<java.util.Map.Entry<String, Integer>> setThree = mapThree.entrySet();
		iterator = setThree.iterator();
		while(iterator.hasNext()) {
			java.util.Map.Entry<String, Integer> entry = iterator.next();
			expIconThree.add(entry.getValue());
			expContentThree.add(entry.getKey());
		}
		expIconThree.add(R.drawable.expression_delete);
		expContentThree.add("[删除]");
		
		
		expIconFour = new ArrayList<Integer>(); 
		expContentFour = new ArrayList<String>(); 
		mapFour = getMapFour();
		Set<java.util.Map.Entry<String, Integer>> setFour = mapFour.entrySet();
		iterator = setFour.iterator();
		while(iterator.hasNext()) {
			java.util.Map.Entry<String, Integer> entry = iterator.next();
			expIconFour.add(entry.getValue());
			expContentFour.add(entry.getKey());
		}
		expIconFour.add(R.drawable.expression_delete);
		expContentFour.add("[删除]");
	}
	
	/**
	 * Creates the instance on the first call, with no locking.
	 */
	public static ExpressionStorage getInstance() {
		if(expressionStorage == null) 
			expressionStorage = new ExpressionStorage();
			return expressionStorage;
	}
	
	/**
	 * Example: "hi[OK]" matches "[OK]" at 2..6 and gets an image span of expression_ok. "[删除]" is
	 * also in the pattern but in no map, so it keeps the expression_aixin default. Any exception
	 * returns the source unchanged.
	 */
	public CharSequence parStringToSpannable(CharSequence source, Context context) {
		SpannableStringBuilder sb = null;
		try {
			sb = new SpannableStringBuilder(source);
			// The pattern is rebuilt on every call.
			Pattern mPattern = buildPattern(); 
			Matcher matcher = mPattern.matcher(source);
			while (matcher.find()) {
				int resId = R.drawable.expression_aixin;
				if(getMapOne().containsKey(matcher.group())) {
					resId = getMapOne().get(matcher.group());
				} else if(getMapTwo().containsKey(matcher.group())) {
					resId = getMapTwo().get(matcher.group());
				} else if(getMapThree().containsKey(matcher.group())) {
					resId = getMapThree().get(matcher.group());
				}  else if(getMapFour().containsKey(matcher.group())) {
					resId = getMapFour().get(matcher.group());
				} 
				if ((matcher.end() - matcher.start()) > 0) {
					sb.setSpan(new ImageSpan(context, resId),
							matcher.start(), matcher.end(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		} catch (Exception e) {
			return source;
		}
		return sb;
	}

	/**
	 * Every code starts with '[' and has ']' only at its end, so no code is a prefix of another
	 * and the alternation order does not change which code matches.
	 */
	private Pattern buildPattern() {
		List<String> strs = new ArrayList<String>();
		strs.addAll(getExpContentOne());
		strs.addAll(getExpContentTwo());
		strs.addAll(getExpContentThree());
		strs.addAll(getExpContentFour());
		// The capacity is only an initial hint; the builder grows as needed.
		StringBuilder patternString = new StringBuilder(strs.size() * 3);
		patternString.append('(');
		for (String s : strs) {
			// Pattern.quote makes the brackets literal instead of a character class.
			patternString.append(Pattern.quote(s));
			patternString.append('|');
		}
		// Replaces the trailing '|' with ')'. For example, "[HI]" and "[NO]" give
		// "(\Q[HI]\E|\Q[NO]\E)". The delete entry keeps every list non-empty, so a trailing '|' is
		// always present.
		patternString.replace(patternString.length() - 1, patternString.length(), ")");
		return Pattern.compile(patternString.toString());
	}
	/**
	 * These getters return the internal objects themselves, so callers' changes affect later
	 * parsing.
	 */
	public TreeMap<String, Integer> getMapOne() {
		return mapOne;
	}
	public TreeMap<String, Integer> getMapTwo() {
		return mapTwo;
	}
	public TreeMap<String, Integer> getMapThree() {
		return mapThree;
	}
	public TreeMap<String, Integer> getMapFour() {
		return mapFour;
	}
	public List<String> getExpContentOne() {
		return expContentOne;
	}
	public List<String> getExpContentTwo() {
		return expContentTwo;
	}
	public List<String> getExpContentThree() {
		return expContentThree;
	}
	public List<String> getExpContentFour() {
		return expContentFour;
	}

	/**
	 * Icon lists line up index for index with the matching content lists, delete entry last.
	 */
	public List<Integer> getExpIconOne() {
		return expIconOne;
	}

	public List<Integer> getExpIconTwo() {
		return expIconTwo;
	}

	public List<Integer> getExpIconThree() {
		return expIconThree;
	}

	public List<Integer> getExpIconFour() {
		return expIconFour;
	}
	
	
}
