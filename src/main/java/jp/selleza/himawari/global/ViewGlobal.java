/*
 * Holds the reading view's state in one eagerly created object returned by getInstance. That state
 * covers the current document location, the table-of-contents, content and landmark lists, display
 * and layout settings, text-to-speech flags and a short navigation history. UpdateParam resets the
 * display state and history for a new document. updateTTSConfig decodes highlight and feedback
 * flags from bit fields of a DB_Config row. The history methods keep a newest-first list of at
 * most MaxHist entries together with a cursor, mHistPosition: setHistory resets the cursor, the
 * move methods shift it, and the get methods read entries relative to it.
 */
package jp.selleza.himawari.global;

import java.io.Serializable;
import java.util.ArrayList;

import jp.selleza.AsagaoLib.util.Item_Contents;
import jp.selleza.himawari.TableIO.DB_Config;

/*
 * ViewActivity用のデータ共有用のインスタンス
 */
public class ViewGlobal implements Serializable {
    private static ViewGlobal instance = new ViewGlobal();

    /**
     * Caps the history length. setHistory trims the list to this size, and the cursor methods use
     * it as the upper bound for mHistPosition.
     */
    private static int MaxHist = 5;

    private long mActId=0;
    private long mMsgId=0;
    private long mPosition =0;
    private String mCurrentDir;
    private String mCurrentName;// ファイル名
    private String mCurrentHtmlName;
    private String mCurrentAnchorName;
    private String mCurrentTitle;
    private long mCurrentListNo;
    private long mCurrentTocNo;
    private String mCurrentFile;
    private int mTxtSize;
    private long mOldListNo;
    /**
     * Newest-first navigation history. It is null until setHistory or UpdateParam creates it,
     * which is why each history method checks for null.
     */
    private ArrayList<Item_Contents> mHistory;
    /**
     * Null until setTOC runs, because neither an initializer nor the constructor sets it;
     * getTOC(int) guards against that case.
     */
    private ArrayList<Item_Contents> mTOC;
    private ArrayList<Item_Contents> mItemContents;
    /**
     * setLandmarks stores its argument as given, so this can still be null after it has been set.
     */
    private ArrayList<Item_Contents> mLandmarks;
    private String mSite;
    /**
     * Starts as "" but its setter passes null through, as do the setters for mFontName,
     * mFootNoteId and mLanguage.
     */
    private String mSelectFontName="";
    private boolean mUpdateNoteFlg=false;
    private int mAdCnt=0;
    /**
     * Cursor into mHistory, where 0 is the newest entry. getHistoryOld reads at the cursor itself,
     * and getHistoryNew reads two slots newer.
     */
    private int mHistPosition;
    private String mFontName="";
    private int mWritingMode=0;
    private int mDocType = 0;
    private int mScale=0;
    private int mDispWidth=0;
    private int mDispHeight=0;
    private int mPageDirection=0;
    /**
     * This field and mCurrentNameFixedR start as "" and their setters turn null into "", so their
     * getters never return null.
     */
    private String mCurrentNameFixedL ="";
    private String mCurrentNameFixedR ="";
    private int mDefaultFontSize = 0;
    private boolean mUseVerticalCSS = false;
    private int mFontSizeMode = 0;
    private String mFootNoteId ="";
    private String mLanguage = "";
    private boolean mTTSEditSpine = false;
    private boolean mForceStart = false;
    private boolean mPagenationStyle = false;
    private boolean mMultiColumnMode = false;
    private boolean mScrollLockMode = false;
    /**
     * Bit set of configuration changes: addConfigUpdateFlg ORs bits in, while setConfigUpdateFlg
     * overwrites the whole value.
     */
    private int mConfigUpdateFlg=0;
    private int mColumnGap = 0;
    private boolean mForceVWritingMode = false;

    private int mPageWidth = 0;
    private int mPageHeight = 0;

    private boolean mBootIntentMode = false;
    private boolean mBootNormalMode = false;
    private boolean mCheckFlgOndraw = false;
    private boolean mCheckFlgViewMode = false;
    private boolean mTTSPlayFlg = false;
    private boolean mInternalLinkFlg;
    private int mScrollX;
    private int mScrollY;
    private int mTTSCnt = 0;
    private int mTTSId = 0;

    /**
     * Kept non-null: it starts as "" and setTTSSaveDoc maps null to "". setTTSActiveClassName does
     * the same for the active class name.
     */
    private String mTTSSaveDoc = "";
    private int mTTSSaveId = 0;
    /**
     * This flag and the two highlight flags below start true, and updateTTSConfig rewrites them
     * from configuration bits.
     */
    private boolean mTTSFeedback = true;
    private boolean mHighLight = true;
    private boolean mHighLightSync = true;

    private String mTTSAcriveClassName = "";

    private boolean mKindleMode = false;

    private int mHelpId;
    private int mHelpBranch;
    private boolean mTTSContinue= false;


    /**
     * コンストラクタ
     */
    private ViewGlobal(){
        // Repeats the field initializers. The history and the TOC and content lists are not
        // created here, so they start null.
        mActId = 0;
        mPosition = 0;
        mHistPosition=0;
        mBootNormalMode = false;
        mSelectFontName="";
        mUpdateNoteFlg =false;
        mAdCnt = 0;
        mKindleMode = false;
    }

    /**
     * インスタンス取得
     * @return インスタンス
     */
    public static ViewGlobal getInstance(){
        return instance;
    }

    public String getSite(){
        return mSite;
    }

    /**
     * actid取得
     * @return mActId(Long型) アクトID
     */
    public long getActId(){
        return mActId;
    }

    /**
     * msgid取得
     * @return mMsgId(Long型) メッセージID
     */
    public long getMsgId(){
        return mMsgId;
    }

    /**
     * position取得
     * @return mPosition(Long型)
     */
    public long getPosition(){
        return mPosition;
    }

    /**
     * getCurrentDir()
     * @return String
     */
    public String getCurrentDir(){
        return mCurrentDir;
    }

    public String getCurrentHtmlName(){
        return mCurrentHtmlName;
    }

    public String getCurrentAnchorName(){
        return mCurrentAnchorName;
    }

    public String getCurrentTitle(){
        return mCurrentTitle;
    }

    public long getCurrentListNo(){
        return mCurrentListNo;
    }

    public long getCurrentTocNo(){
        return mCurrentTocNo;
    }

    public String getCurrentFile(){
        return mCurrentFile;
    }

    public long getOldListNo(){
        return mOldListNo;
    }

    public ArrayList<Item_Contents> getItemContents(){
        return mItemContents;
    }

    public ArrayList<Item_Contents> getLandmarks(){
        return mLandmarks;
    }

    public int getTextSize(){
        return mTxtSize;
    }

    public int getAdCnt(){
        return mAdCnt;
    }

    public int getHistPosition(){
        return mHistPosition;
    }

    public String getFontName(){
        return mFontName;
    }

    public int getWritingMode(){
        return mWritingMode;
    }

    public int getScale(){
        return mScale;
    }

    public int getDispWidth(){
        return mDispWidth;
    }

    public int getDispHeight(){
        return mDispHeight;
    }

    public int getPageDirection(){
        return mPageDirection;
    }

    public String getSelectFontName(){
        return mSelectFontName;
    }

    public String getCurrentNameFixedL(){
        return mCurrentNameFixedL;
    }

    public String getCurrentNameFixedR(){
        return mCurrentNameFixedR;
    }

    public int getDefaultFontSize(){
        return mDefaultFontSize;
    }

    public int getFontSizeMode(){
        return mFontSizeMode;
    }

    public boolean getUseVerticalCSS(){
        return mUseVerticalCSS;
    }

    public String getFootNoteId(){
        return mFootNoteId;
    }

    public boolean getUpdateNoteFlg(){
        return mUpdateNoteFlg;
    }

    public String getLanguage(){
        return mLanguage;
    }

    public boolean getTTSEditSpine(){
        return mTTSEditSpine;
    }

    public boolean getHighLight(){
        return mHighLight;}

    public boolean getHighLightSync(){
        return mHighLightSync;}

    public boolean getForceStart(){
        return mForceStart;
    }

    public boolean getPagenationStyle(){
        return mPagenationStyle;
    }

    public boolean getMultiColumnMode(){
        return mMultiColumnMode;
    }

    public boolean getScrollLockMode(){
        return mScrollLockMode;
    }

    public int getColumnGap(){
        return mColumnGap;
    }

    public int getConfigUpdateFlg(){
        return mConfigUpdateFlg;
    }

    public int getDocType(){
        return mDocType;
    }

    public boolean getInternalLinkFlg(){
        return mInternalLinkFlg;
    }

    public int getScrollX(){
        return mScrollX;
    }

    public int getScrollY(){
        return mScrollY;
    }

    public int getHelpId(){
        return mHelpId;
    }

    public int getHelpBranch(){
        return mHelpBranch;
    }

    public boolean getBootIntentMode(){
        return mBootIntentMode;
    }

    public boolean getBootNormalMode(){
        return mBootNormalMode;
    }

    public boolean getTTSPlayFlg(){
        return mTTSPlayFlg;
    }

    public int getTTSCnt(){
        return mTTSCnt;
    }

    public int getTTSId(){
        return mTTSId;
    }

    public String getTTSSaveDoc(){
        return mTTSSaveDoc;
    }

    public int getTTSSaveId(){
        return mTTSSaveId;
    }

    public String getTTSActiveClassName(){
        return mTTSAcriveClassName;
    }

    public boolean getTTSContinue(){
        return mTTSContinue;
    }

    public boolean getTTSFeedback(){
        return mTTSFeedback;
    }

    public int getPageWidth(){
        return mPageWidth;
    }

    public int getPageHeight(){
        return mPageHeight;
    }

    public boolean getForceVWritingMode(){
        return mForceVWritingMode;
    }

    public boolean getKindleMode(){
        return mKindleMode;
    }

    public ArrayList<Item_Contents> getTOC(){
        return mTOC;
    }

    /**
     * Bounds-checked lookup that returns null for a negative index, an unset list or an index at
     * or past the end. For example, with three entries, 0 to 2 return items while -1 and 3 return
     * null.
     */
    public Item_Contents getTOC(int num){
        Item_Contents ret = null;
        if (num < 0) {
            return ret;
        }
        if (mTOC == null){
            return ret;
        }
        if (mTOC.size() <= num){
            return ret;
        }
        ret = mTOC.get(num);
        return ret;
    }

    public String getCurrentName(){
        // Never returns null: an unset or null name comes back as "".
        return checkString(mCurrentName);
    }

    /**
     * Maps null to "" and returns any other string unchanged.
     */
    public String checkString(String value){
        String s;
        if (value==null){
            s="";
        } else {
            s=value;
        }
        return s;
    }

    public void setSite(String site){
        mSite=site;
    }

    /**
     * actid設定
     * @param actid(Long型) アクトID
     * @return none
     */
    public void setActId(long actid){
        mActId=actid;
    }

    /**
     * msgid設定
     * @param msgid(Long型) メッセージID
     * @return none
     */
    public void setMsgId(long msgid){
        mMsgId=msgid;
    }

    /**
     * position設定
     * @param position(Long型)
     * @return none
     */
    public void setPosition(long position){
        mPosition =position;
    }

    /**
     * current設定
     * @param dir(String型)
     * @return none
     */
    public void setCurrentDir(String dir){
        mCurrentDir=dir;
    }

    public void setCurrentName(String name){
        mCurrentName=name;
    }

    public void setCurrentHtmlName(String name){
        mCurrentHtmlName=name;
    }

    public void setCurrentAnchorName(String name){
    	mCurrentAnchorName=name;
    }

    public void setCurrentTitle(String title){
        mCurrentTitle=title;
    }

    public void setCurrentListNo(long no){
        mCurrentListNo=no;
    }
    
    public void setCurrentTocNo(long no){
    	mCurrentTocNo = no;
    }

    public void setCurrentFile(String value){
        mCurrentFile=value;
    }

    public void setOldListNo(long no){
        mOldListNo=no;
    }

    public void setItemContents(ArrayList<Item_Contents> item){
        // A null argument becomes an empty list, so getItemContents returns a non-null list once
        // this has been called.
        mItemContents = (item==null)?(new ArrayList<Item_Contents>()):item;
    }
    
    public void setTOC(ArrayList<Item_Contents> item){
        // Same null-to-empty rule as setItemContents, which keeps getTOC non-null once set.
        mTOC = (item == null) ? (new ArrayList<Item_Contents>()) : item;
    }

    public void setLandmarks(ArrayList<Item_Contents> item){
        mLandmarks = item;
    }

    public void setTextSize(int txtsize){
        mTxtSize=txtsize;
    }

    public void setAdCnt(int adcnt){
        mAdCnt=adcnt;
    }

    public void setFontName(String font){
        mFontName=font;
    }

    public void setWritingMode(int mode){
        mWritingMode=mode;
    }

    public void setScale(int scale){
        mScale=scale;
    }

    public void setDispWidth(int width){
        mDispWidth=width;
    }

    public void setDispHeight(int height){
        mDispHeight=height;
    }

    public void setPageDirection(int value){
        mPageDirection=value;
    }

    public void setSelectFontName(String value){
        mSelectFontName=value;
    }

    public void setCurrentNameFixedL(String name){
        mCurrentNameFixedL=(name==null)?"":name;
    }

    public void setCurrentNameFixedR(String name){
        mCurrentNameFixedR=(name==null)?"":name;
    }

    public void setDefaultFontSize(int value){
        mDefaultFontSize=value;
    }

    public void setFontSizeMode(int value){
        mFontSizeMode=value;
    }

    public void setUseVerticalCSS(boolean value){
        mUseVerticalCSS=value;
    }

    public void setFootNoteId(String value){
        mFootNoteId=value;
    }

    public void setUpdateNoteFlg(boolean flg){
        mUpdateNoteFlg=flg;
    }

    public void setLanguage(String value){
        mLanguage=value;
    }

    public void setTTSEditSpine(boolean value){
        mTTSEditSpine=value;
    }

    public void setHighLight(boolean value){
        mHighLight=value;
    }

    public void setHighLightSync(boolean value){
        mHighLightSync=value;
    }

    public void setForceStart(boolean value){
        mForceStart=value;
    }

    public void setPagenationStyle(boolean value){
        mPagenationStyle=value;
    }

    public void setMultiColumnMode(boolean value){
        mMultiColumnMode=value;
    }

    public void setScrollLockMode(boolean value){
        mScrollLockMode=value;
    }

    public void setColumnGap(int value){
        mColumnGap=value;
    }

    public void setConfigUpdateFlg(int value){
        mConfigUpdateFlg=value;
    }

    public void setDocType(int value){
        mDocType=value;
    }

    public void setInternalLinkFlg(boolean value){
        mInternalLinkFlg=value;
    }

    public void setScrollX(int value){
        mScrollX=value;
    }

    public void setScrollY(int value){
        mScrollY=value;
    }

    public void setHelpId(int value){
        mHelpId=value;
    }

    public void setHelpBranch(int value){
        mHelpBranch=value;
    }

    public void setPageWidth(int width){
        mPageWidth=width;
    }

    public void setPageHeight(int height){
        mPageHeight=height;
    }

    public void setBootIntentMode(boolean value){
        mBootIntentMode=value;
    }

    public void setBootNormalMode(boolean value){
        mBootNormalMode=value;
    }

    public void setTTSPlayFlg(boolean value){
        mTTSPlayFlg=value;
    }

    public void setTTSCnt(int value){
        mTTSCnt=value;
    }

    public void setTTSId(int value){
        mTTSId=value;
    }

    public void setTTSSaveDoc(String value){
        mTTSSaveDoc=(value==null)?"":value;
    }

    public void setTTSSaveId(int value){
        mTTSSaveId=value;
    }

    public void setTTSActiveClassName(String value){
        mTTSAcriveClassName=(value==null)?"":value;
    }

    public void setTTSContinue(boolean value){
        mTTSContinue=value;
    }

    public void setTTSFeedback(boolean value){
        mTTSFeedback=value;
    }

    public void setForceVWritingMode(boolean value){
        mForceVWritingMode=value;
    }

    public void setKindleMode(boolean value){
        mKindleMode = value;
    }

    public void addConfigUpdateFlg(int value){
        // Adds bits without clearing others. A value of 0x1 followed by adding 0x4 gives 0x5, and
        // adding a bit that is already set changes nothing.
        mConfigUpdateFlg=mConfigUpdateFlg|value;
    }

    /**
     * Resets per-document display state: text size 3, a fresh empty history with the cursor at 0,
     * writing mode, direction, scale, display size and doc type at 0, no current HTML name, an
     * empty language, and both the note-update and forced vertical writing flags cleared. The TOC
     * lists, current name, font and text-to-speech fields are left as they are.
     */
    public void UpdateParam(){
        mTxtSize=3;
        mHistory = new ArrayList<Item_Contents>();
        mHistPosition=0;
        mWritingMode=0;
        mPageDirection=0;
        mScale=0;
        mDispWidth=0;
        mDispHeight=0;
        mCurrentHtmlName=null;
        mUpdateNoteFlg=false;
        mDocType=0;
        mLanguage="";
        mForceVWritingMode=false;
    }


    /**
     * Only DB_Config rows with id 5020 or 5025 change anything. A null config or any other id
     * leaves every flag as it was.
     */
    public void updateTTSConfig(DB_Config config){
        if (config!=null){
            // Bit 0x1 sets the highlight flag, 0x10 the highlight sync flag and 0x100 the feedback
            // flag. For example, a parameter of 0x101 gives highlight on, sync off and feedback
            // on.
            if (config.getId()==5020){
                int configFlg = config.getParamInt();
                if ((configFlg&0x1)>0){
                	mHighLight= true;}
                else{
                	mHighLight=false;}
                if((configFlg&0x10)>0){
                	mHighLightSync=true;}
                else{
                	mHighLightSync=false;}
                if ((configFlg&0x100)>0){
                	mTTSFeedback = true;}
                else{
                	mTTSFeedback=false;}
            }
            // For this id only the sync and feedback bits are read; mHighLight keeps its previous
            // value.
            if (config.getId()==5025){
                int configFlg = config.getParamInt();
                if ((configFlg&0x10)>0){
                	mHighLightSync=true;}
                else{
                	mHighLightSync=false;}
                if ((configFlg&0x100)>0){
                	mTTSFeedback = true;}
                else{
                	mTTSFeedback=false;}
            }
        }
    }

    public void setHistory(Item_Contents item){
        // 最新の履歴を先頭に追加し、MaxHist件まで保持する
        if (mHistory==null){
            mHistory = new ArrayList<Item_Contents>();
        }
        // Inserting at index 0 shifts every older entry one place toward the end.
        mHistory.add(0, item);
        if (mHistory.size()>MaxHist){
            // After the insert the size is at most MaxHist + 1, so removing index MaxHist drops
            // only the oldest entry. Adding F to E, D, C, B, A gives F, E, D, C, B.
            mHistory.remove(MaxHist);
        }
        // Any new entry moves the cursor back to the newest item.
        mHistPosition=0;
    }

    public Item_Contents getHistoryNew(){
        // Returns the entry two slots newer than the cursor, so a cursor of 3 gives index 1. It
        // returns null when the cursor is below 2, the history has fewer than two entries, or that
        // index is past the end.
        if (mHistory==null || mHistory.size()<=1 || mHistPosition<=1 || mHistPosition-2>=mHistory.size()){
            return null;
        } else {
            return mHistory.get(mHistPosition-2);
        }
    }

    public Item_Contents getHistoryNewest(){
        // Returns index 0 whatever the cursor is, or null for a missing or empty history.
        if (mHistory==null || mHistory.isEmpty()){
            return null;
        } else {
            return mHistory.get(0);
        }
    }

    public Item_Contents getHistoryOld(){
        // Returns the entry at the cursor, so a cursor of 0 gives the newest one. It returns null
        // when the cursor is past the last index or has reached MaxHist.
        if (mHistory==null || mHistory.size()-1<mHistPosition || mHistPosition>=MaxHist){
            return null;
        } else {
            return mHistory.get(mHistPosition);
        }
    }

    public void moveHistoryNew(){
        // The cursor never goes below 0, and a missing history leaves it unchanged.
        if (mHistory==null || mHistPosition==0){
            return;
        } else {
            mHistPosition --;
        }
    }

    public void moveHistoryOld(){
        // The cursor stops at MaxHist but is not checked against the list size. With two entries
        // it can still reach 5, and getHistoryOld then returns null.
        if (mHistory==null || mHistPosition>=MaxHist) {
            return;
        } else {
            mHistPosition ++;
        }
    }
}
