package jp.selleza.AsagaoLib.util.xml;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

/**
 *
 * XMLファイルのheaderタグを解析するクラスです。
 */
public class XmlAnalyzeSpreadHeader extends XmlParserUtil {

	private String mEditXhtml;
	private String mOrgUri;

	public XmlAnalyzeSpreadHeader(String xml, String originalUri) {
		mEditXhtml = xml;
		mOrgUri = originalUri;
	}

	public String getEditXhtml() {
		Pattern pattern = Pattern.compile("__himawari_link__");
		mEditXhtml = pattern.matcher(mEditXhtml).replaceAll("link");
		return mEditXhtml;
	}

	@Override
	void parseStartTag(XmlPullParser parser) {

		String tag = parser.getName();
		try {
			tag = tag.toLowerCase();
		} catch (Exception e) {
			return;
		}
		if (tag.equals("link")) {
			analyzeLinkTag(parser);
		}
	}

	@Override
	void parseEndTag(XmlPullParser parser) {
		// 解析終了タグがheadだった場合、解析処理を終了
		if (parser.getName().equals("head")) {
			mEndFlg = true;
		}
	}

	/*
	 *
	 * 見つけたタグがlinkタグだった場合の処理 linkタグのタグ値をSTRING配列に追加し、XMLタグを再作成します。
	 */
	private void analyzeLinkTag(XmlPullParser parser) {
		ArrayList<String[]> attribute = new ArrayList<String[]>();
		String[] value;

		for (int i = 0; i < parser.getAttributeCount(); i++) {
			value = new String[] { null, null, null };
			value[0] = parser.getAttributeName(i);
			value[1] = parser.getAttributeNamespace(i);
			value[2] = parser.getAttributeValue(i);
			if(value[0].equals("href") && !value[2].startsWith("file")
					&& !value[2].startsWith("http://") && !value[2].startsWith("https://")){
				try {
					File f = new File(mOrgUri + value[2])
							.getCanonicalFile();
					value[2] = "file://" + f.getCanonicalPath();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			attribute.add(value);
		}
		// The temporary name does not begin with "link", so the pattern below cannot match tags
		// that were already rewritten.
		String newLinkTag = "<__himawari_link__";
		for (int i = 0; i < attribute.size(); i++) {
			value = attribute.get(i);
			if (value[1] == null || value[1].length() == 0) {
				newLinkTag = newLinkTag + " " + value[0] + "=" + "\""
						+ value[2] + "\"";
			} else {
				newLinkTag = newLinkTag + " " + value[0] + ":" + value[1] + "="
						+ "\"" + value[2] + "\"";
			}
		}
		newLinkTag = newLinkTag + "/>";
		Pattern pattern = Pattern.compile("<link(.+?)/>", Pattern.DOTALL);
		Matcher matcher = pattern.matcher(mEditXhtml);
		// quoteReplacement keeps a '$' or '\' in an attribute value from being read as a group
		// reference.
		mEditXhtml = matcher.replaceFirst(Matcher.quoteReplacement(newLinkTag));
	}

	/*
	 * 見つけたタグがscriptタグだった場合の処理 scriptタグのタグ値をSTRING配列に追加し、XMLタグを再作成します。
	 */
	private void analyzeJavascriptTag(XmlPullParser parser) {
		ArrayList<String[]> attribute = new ArrayList<String[]>();
		String[] value;

		for (int i = 0; i < parser.getAttributeCount(); i++) {
			value = new String[] { null, null, null };
			value[0] = parser.getAttributeName(i);
			value[1] = parser.getAttributeNamespace(i);
			value[2] = parser.getAttributeValue(i);
			if(value[0].equals("src") && !value[2].startsWith("file")){
				try {
					File f = new File(mOrgUri + value[2])
							.getCanonicalFile();
					value[2] = "file://" + f.getCanonicalPath();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			attribute.add(value);
		}
		String newLinkTag = "<__himawari_script__";
		for (int i = 0; i < attribute.size(); i++) {
			value = attribute.get(i);
			if (value[1] == null || value[1].length() == 0) {
				newLinkTag = newLinkTag + " " + value[0] + "=" + "\""
						+ value[2] + "\"";
			} else {
				newLinkTag = newLinkTag + " " + value[0] + ":" + value[1] + "="
						+ "\"" + value[2] + "\"";
			}
		}
		newLinkTag = newLinkTag + " >";
		Pattern pattern = Pattern.compile("<script(.+?)>", Pattern.DOTALL);
		Matcher matcher = pattern.matcher(mEditXhtml);
		mEditXhtml = matcher.replaceFirst(newLinkTag);
	}
}
