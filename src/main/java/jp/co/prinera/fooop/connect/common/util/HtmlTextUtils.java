package jp.co.prinera.fooop.connect.common.util;

import android.net.Uri;
import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlTextUtils {

	/**
	 * 文字列内のURLとハッシュタグをリンクタグに変換する
	 * @param text
	 * @param hashTags
	 * @return 変換後の文字列。textがnullの場合はnull
	 */
	public static String convertHashtag(String text, List<String> hashTags) {
		if (text == null) {
			return null;
		}
		// The text is escaped first, so replacements below must search for the escaped form. An
		// '&' in a URL appears as "&amp;".
		String src = TextUtils.htmlEncode(text);

		// URLの検出とリンク化
		String[] urls = text.split("\\s");
		// Only whitespace-separated tokens that java.net.URL parses are linked; other tokens are
		// skipped.
		for (String anUrl: urls){
			try{
				URL url = new URL(anUrl);
				if (url != null) {
					String encodedUrl = TextUtils.htmlEncode(anUrl);
					// Replaces every occurrence outside existing links. The quoting keeps regex
					// symbols in the URL literal.
					src = replaceOutsideAnchors(src, encodedUrl, "<a href='" + encodedUrl + "'>"+ encodedUrl + "</a>");
				}
			}catch (MalformedURLException e){}
		}

		// ハッシュタグの検出とリンク化
		if (hashTags == null || hashTags.size() <= 0) {
			return src;
		}

		// Deduplicating keeps a tag from being wrapped twice, which would nest anchors.
		HashSet<String> tagSet = new HashSet<String>();
		for (String tag : hashTags) {
			if (!tagSet.contains(tag)) {
				tagSet.add(tag);
			}
		}

		List<String> sortedTags = new ArrayList<String>(tagSet);
		Collections.sort(sortedTags, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return b.length() - a.length();
			}
		});
		for (String tag : sortedTags) {
			String encodedTag = TextUtils.htmlEncode(tag);
			// The display text is HTML-escaped, while the query value is URI-encoded.
			src = replaceOutsideAnchors(src, encodedTag, "<a href='foco://showTweetList?hasTag=" + Uri.encode(tag) + "'>" + encodedTag + "</a>");
		}
		return src;
	}

	private static String replaceOutsideAnchors(String src, String target, String replacement) {
		Matcher m = Pattern.compile("<a [^>]*>.*?</a>|" + Pattern.quote(target), Pattern.DOTALL).matcher(src);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, Matcher.quoteReplacement(m.group().equals(target) ? replacement : m.group()));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
