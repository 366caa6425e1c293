/*
 * Reads a stream of shelf-book XML into a list of DB_Shelf with a pull parser. An "item" start tag
 * creates a new object. The texts of "id" and "epubFile" are stored on the current object, and the
 * "item" end tag appends it to the list. mItem and mItemList are shared between parse and the two
 * tag helpers, so the helpers only work during a parse call, and each call starts a new list. For
 * example, <item><id>3</id><epubFile>a.epub</epubFile></item> yields one DB_Shelf with id 3 and
 * file "a.epub".
 */
package jp.selleza.himawari.manager;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.selleza.himawari.TableIO.DB_Shelf;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/*****************************************************************************/
/** 【クラスの説明】
 * ・本棚の本リストXMLを解析するためのオブジェクトクラス。
 */
/*****************************************************************************/
 public class ParseShelfBookListXml {
	 
    /*--------------*/
    /* 変数宣言部	*/
    /*--------------*/
     private DB_Shelf mItem;
     /**
      * Replaced with a new list at the start of each parse call, so results from earlier calls are
      * not mixed in.
      */
     private ArrayList<DB_Shelf> mItemList;

    /*--------------*/
    /* XML解析処理	*/
    /*--------------*/
    public ArrayList<DB_Shelf> parse(InputStream is) throws IOException, XmlPullParserException {
    	
        /*XMLの解析開始*/
        XmlPullParser parser = Xml.newPullParser();
        // A null encoding lets the parser work the encoding out from the stream.
        parser.setInput(is, null);

        /*イベントタイプ変数に変数取得*/
        int eventType = parser.getEventType();

        /*リスト*/
        mItemList = new ArrayList<DB_Shelf>();
        mItem = null;

        // An error inside a tag helper is printed, and the loop moves on to the next event. An
        // error from next() is printed and ends the loop, and the items collected so far are still
        // returned.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            try{
                try{
                	/*解析開始タグ取得*/
                    if (eventType == XmlPullParser.START_TAG) {
                        parseStartTag(parser);
                    }

                    /*解析終了タグ取得*/
                    if (eventType == XmlPullParser.END_TAG) {
                        parseEndTag(parser);
                    }
                }catch(Exception e){
                	/*タグ解析エラー時は次のイベントへ進む*/
                    e.printStackTrace();
                }
                // After nextText the parser sits on the end tag of "id" or "epubFile", so this
                // call moves past it and parseEndTag never sees those end tags.
                eventType = parser.next();
            }catch(Exception e){
            	/*読み込みエラー時は解析を終了*/
                e.printStackTrace();
                break;
            }
        }

        return mItemList;
    }

   
    /*-----------------------*/
    /* 開始タグ部の解析処理	 */
    /*-----------------------*/
    void parseStartTag(XmlPullParser parser){
            String tag = parser.getName();
            /*タグ名がXML定義しているものと一致したらば、その要素を取得*/
            if(tag.equals("item")){
                mItem = new DB_Shelf();
            } else if(tag.equals("id")){
                try {
                	// parseInt accepts only int-range numbers. A number outside that range or
                	// other non-numeric text throws NumberFormatException, which the inner catch
                	// in parse prints before moving on.
                	long valueLong	= Integer.parseInt(parser.nextText());
                	mItem.setId(valueLong);

                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if(tag.equals("epubFile")){
                try {
                	String valueText= parser.nextText();
                    // Stores the element's text as returned by nextText, so an empty element gives
                    // an empty string.
                    mItem.setEpubFile(valueText);
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
           }
     }

    /*-----------------------*/
    /* 終了タグ部の解析処理	 */
    /*-----------------------*/
     void parseEndTag(XmlPullParser parser){
            String tag = parser.getName();

            /*mItemが何らかの値を持っていて、その終了タグ名が”item”の場合*/
            if(mItem != null){
                // An "item" end tag adds the current object. End tags seen before the first "item"
                // start tag are ignored.
                if(tag.equals("item")){
                	/*リストにitemを追加*/
                    mItemList.add(mItem);
                }
            }
    }


}
