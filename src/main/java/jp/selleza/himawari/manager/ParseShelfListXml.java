/*
 * Reads a stream of shelf-list XML into a list of DB_ShelfList with a pull parser. An "item" start
 * tag creates a new object. The texts of "id" and "shelfName" are stored on the current object,
 * and the "item" end tag appends it to the list. mItem and mItemList are shared between parse and
 * the tag helpers, and each parse call starts a new list. For example,
 * <item><id>2</id><shelfName>Novels</shelfName></item> yields one DB_ShelfList with id 2 and name
 * "Novels".
 */
package jp.selleza.himawari.manager;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.selleza.himawari.TableIO.DB_ShelfList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/*****************************************************************************/
/** 【クラスの説明】
 * ・本棚リストXMLを解析するためのオブジェクトクラス。
 */
/*****************************************************************************/
 public class ParseShelfListXml {
	 
    /*--------------*/
    /* 変数宣言部	*/
    /*--------------*/
     private DB_ShelfList mItem;
     /**
      * Reset at the start of every parse call; the list returned is this field itself.
      */
     private ArrayList<DB_ShelfList> mItemList;

    /*--------------*/
    /* XML解析処理	*/
    /*--------------*/
    public ArrayList<DB_ShelfList> parse(InputStream is) throws IOException, XmlPullParserException {
    	
        /*XMLの解析開始*/
        XmlPullParser parser = Xml.newPullParser();
        // The parser works the encoding out from the stream, because none is given.
        parser.setInput(is, null);

        /*イベントタイプ変数に変数取得*/
        int eventType = parser.getEventType();

        /*リスト*/
        mItemList = new ArrayList<DB_ShelfList>();
        mItem = null;

        // A failing tag helper only skips that event. A failing next() stops the loop, and
        // whatever was collected is still returned.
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
                // nextText in parseStartTag has already moved onto the element's end tag, so this
                // step passes it and parseEndTag only reacts to "item".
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
                mItem = new DB_ShelfList();
            } else if(tag.equals("id")){
                try {
                	// Only int-range digits parse. Other text throws NumberFormatException, which
                	// parse catches and prints, leaving the id unset on that item.
                	long valueLong	= Integer.parseInt(parser.nextText());
                	mItem.setId(valueLong);

                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if(tag.equals("shelfName")){
                try {
                	String valueText= parser.nextText();
                    // Stores the shelf name exactly as nextText returns it, with no trimming.
                    mItem.setShelfName(valueText);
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
                // Each "item" end tag appends the current object. End tags seen before any "item"
                // start tag do nothing.
                if(tag.equals("item")){
                	/*リストにitemを追加*/
                    mItemList.add(mItem);
                }
            }
    }


}
