/*
 * Keeps one shared emoji table, read from assets by getFileText, and uses it two ways: emojis
 * feeds the emoji panel, and faceMap lets getExpressionString swap known bracketed words in a text
 * for image spans. Until getFileText has run both are empty, so no text is replaced.
 */
package com.zalvevel.gathering.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.zalvevel.gathering.entity.ChatEmoji;

/**
 * 表情：文字 "[微笑]" 与表情图片的互换。表情表在 assets/emoji，每行 "图片名,[文字]"。
 */
public class FaceConversionUtil {

	private static final int FACE_SIZE_DP = 20;

	private static FaceConversionUtil instance;

	/** 表情面板的全部表情，由 getFileText 填入 */
	public List<ChatEmoji> emojis = new ArrayList<ChatEmoji>();

	/** 表情文字 → 图片 id */
	private Map<String, Integer> faceMap = new HashMap<String, Integer>();

	private FaceConversionUtil() {
	}

	public static FaceConversionUtil getInstace() {
		if (instance == null) {
			instance = new FaceConversionUtil();
		}
		return instance;
	}

	/**
	 * 读入 assets/emoji 的表情表
	 */
	public void getFileText(Context context) {
		List<ChatEmoji> list = new ArrayList<ChatEmoji>();
		Map<String, Integer> map = new HashMap<String, Integer>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("emoji"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Each line is trimmed and split at commas: the first part is a drawable name and
				// the second the emoji text; getIdentifier returns 0 for a name with no matching
				// drawable.
				String[] parts = line.trim().split(",");
				int id = context.getResources().getIdentifier(parts[0], "drawable", context.getPackageName());
				ChatEmoji emoji = new ChatEmoji();
				emoji.setId(id);
				emoji.setCharacter(parts[1]);
				list.add(emoji);
				// A duplicate text keeps both entries in the list, but the map holds only the id
				// from the later line.
				map.put(parts[1], id);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The new map and list are installed only after reading ends, and also after an
		// IOException, in which case the lines read up to that point are kept.
		faceMap = map;
		// emojis is cleared and refilled in place, not reassigned, so anyone holding this list
		// object sees the new content.
		emojis.clear();
		emojis.addAll(list);
	}

	/**
	 * 表情文字换成图片，供输入框追加
	 */
	public SpannableString addFace(Context context, int imgId, String character) {
		SpannableString spannable = new SpannableString(character);
		spannable.setSpan(getImageSpan(context, imgId), 0, character.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	/**
	 * 把文字中已知的表情文字换成图片
	 */
	public SpannableString getExpressionString(Context context, String str) {
		SpannableString spannable = new SpannableString(str);
		// Matches any bracketed run with no bracket inside it; a match missing from faceMap stays
		// plain text.
		Matcher matcher = Pattern.compile("\\[[^\\[\\]]+\\]").matcher(str);
		while (matcher.find()) {
			Integer id = faceMap.get(matcher.group());
			if (id != null) {
				spannable.setSpan(getImageSpan(context, id), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	private ImageSpan getImageSpan(Context context, int imgId) {
		// 20 dp in pixels, rounded half up: at density 2.625 that is 52.5 + 0.5, truncated to 53.
		int size = (int) (FACE_SIZE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
		Drawable drawable = context.getResources().getDrawable(imgId);
		drawable.setBounds(0, 0, size, size);
		return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
	}
}
