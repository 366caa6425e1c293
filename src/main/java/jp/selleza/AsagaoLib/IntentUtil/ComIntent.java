/*
 * Constants shared by both ends of an Intent-borne command: extra key names, the verbs stored
 * under the "Com" key, numeric return codes and numeric ids. The return codes for a verb come in
 * pairs, with success first and the error code one higher (10/11, 20/21, 30/31). The values 1 and
 * 5 serve as general results.
 */
package jp.selleza.AsagaoLib.IntentUtil;

/**
 * Keys, ids and return codes for commands passed between components through an Intent.
 */
public class ComIntent {


    public static final String INTCOMM_COM              = "Com";            // command key
        /**
         * Verb values placed under INTCOMM_COM; each of ins, upd and del has its own OK and error
         * return code below.
         */
        public static final String INTCOMM_COMINS       = "ins";
        public static final String INTCOMM_COMUPD       = "upd";
        public static final String INTCOMM_COMDEL       = "del";
        public static final String INTCOMM_COMCHK       = "chk";

    public static final String INTCOMM_VER   = "ComVer";
    public static final String INTCOMM_CHKFNAME   = "FontName";
    public static final String INTCOMM_CHKFVER   = "FontVer";
    public static final String INTCOMM_CHKHEAD   = "CheckHead";
    public static final String INTCOMM_CHKTERM   = "CheckTerm";

    public static final int RTN_OK = 1;
    public static final int RTN_COMERR = 5;
    public static final int RTN_INSOK = 10;
    public static final int RTN_INSERR = 11;
    public static final int RTN_UPDATEOK = 20;
    public static final int RTN_UPDERR = 21;
    public static final int RTN_DELOK = 30;
    public static final int RTN_DELERR = 31;
    public static final int RTN_CHKOK = 50;

    public static final int ID_COM = 2;
    public static final int ID_VER = 1;
    public static final int ID_CHKPARAM = 10;

        /**
         * The check ids share the 20 range; ID_CHKHEAD is 21 even though it is declared after 22
         * and 23.
         */
        public static final int ID_CHK = 20;
    public static final int ID_CHKFNAME    = 22;
    public static final int ID_CHKFVER     = 23;
    public static final int ID_CHKHEAD     = 21;
    public static final int ID_CHKTERM     = 24;

}
