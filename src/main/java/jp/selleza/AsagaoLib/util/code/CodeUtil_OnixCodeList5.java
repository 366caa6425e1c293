/*
 * Translates numeric identifier-type codes into display labels through two parallel arrays, which
 * must stay the same length and order.
 */
package jp.selleza.AsagaoLib.util.code;

public class CodeUtil_OnixCodeList5 {

	public static final int[] ONIXLIST5_CD = {
		1, 2, 3, 4, 5, 6, 13, 14, 15, 17, 22, 23,
		24, 25, 26, 27, 28	};

	public static final String[] ONIXLIST5_STRING = {
		"Proprietary", "ISBN-10", "GTIN-13", "UPC", "ISMN-10", "DOI", "LCCN",
		"GTIN-14", "ISBN-13", "Legal deposit number", "URN", "OCLC number",
		"Co-publisher\u2019s ISBN-13", "ISMN-13", "ISBN-A", "JP e-code",
		"OLCC number"  };

	public CodeUtil_OnixCodeList5(){
	}

	/**
	 * Returns the label at the first matching index: 15 gives "ISBN-13", and an unlisted 99 gives
	 * "Unknown(99)".
	 */
	public String changeCodeToString(int OnixLists_cd){

		String sRet;
		int icnt;

		for(icnt=0;icnt<ONIXLIST5_CD.length;icnt++){
			if(ONIXLIST5_CD[icnt]==OnixLists_cd){
				sRet = ONIXLIST5_STRING[icnt];
				return sRet;
			}
		}

		sRet = "Unknown("+OnixLists_cd+")";
		return sRet;
	}

}
