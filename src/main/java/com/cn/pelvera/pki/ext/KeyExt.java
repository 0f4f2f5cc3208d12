/*
 * Maps key labels to and from a usage suffix. A stored label is a base name plus one of four
 * suffixes, _EN, _NM, _SI or _ST, each paired with a KeyApi usage constant; getStringUsageByInt
 * and getIntUsageByString translate between the two and give "" or 0 for anything unmatched. The
 * other methods test the four suffixes in that fixed order to strip a suffix from a label, report
 * its usage, or both. A suffix counts only when the label ends with it and it does not start at
 * index 0, so a label that is just "_EN" is kept whole with usage 0.
 */
package com.cn.pelvera.pki.ext;

import com.cn.pelvera.pki.key.KeyApi;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class KeyExt {
    
    
    public KeyExt(){
    }
    
    public static void main(String argv[]) {
        new KeyExt();
    }
    
    /**
     * Branches test ENCRYPT, NORMAL, SIGNATURE, then STORAGE; an unknown usage gives "", so
     * appending the result to a base name leaves the bare name.
     */
    public static String getStringUsageByInt(int iUsage){
        String strUsage="";
        
            if ( iUsage == KeyApi.KEYUSAGE_ENCRYPT) {
                strUsage = "_EN";
            } else if ( iUsage == KeyApi.KEYUSAGE_NORMAL) {
                strUsage = "_NM";
            } else if ( iUsage == KeyApi.KEYUSAGE_SIGNATURE) {
                strUsage = "_SI";
            } else if ( iUsage == KeyApi.KEYUSAGE_STORAGE) {
                strUsage = "_ST";
            } else {
                strUsage = "";
            }
            return strUsage;
    }
    
    /**
     * Matching uses exact equals with no trimming or case folding, so "_en" gives 0; a null
     * argument throws NullPointerException.
     */
    public static int getIntUsageByString(String strUsage){
        int iUsage = 0;
            if ( strUsage.equals("_EN") ) {
                iUsage = KeyApi.KEYUSAGE_ENCRYPT;
            } else if ( strUsage.equals("_NM") ) {
                iUsage = KeyApi.KEYUSAGE_NORMAL;
            } else if ( strUsage.equals("_SI") ) {
                iUsage = KeyApi.KEYUSAGE_SIGNATURE;
            } else if ( strUsage.equals("_ST") ) {
                iUsage = KeyApi.KEYUSAGE_STORAGE;
            } else {
                iUsage = 0;
            }
             return iUsage;
    }
    
    
    /**
     * True if the list holds the label bare or with any of the four suffixes, e.g. labels ["k_SI"]
     * and "k" gives true. The argument is not stripped first, so passing "k_SI" looks for "k_SI",
     * "k_SI_EN" and so on.
     */
    public static boolean isLabelExist(List labels,String yourLabel){
    if (labels.contains(yourLabel)) return true;
    if (labels.contains(yourLabel + "_EN")) return true;
    if (labels.contains(yourLabel + "_NM")) return true;
    if (labels.contains(yourLabel + "_SI")) return true;
    if (labels.contains(yourLabel + "_ST")) return true;
        return false;
    }
    
    /**
     * Collects the distinct base names, with each name as both key and value, so the map works as
     * a set: ["a_EN","a_SI","b"] gives {a=a, b=b}. Elements must be Strings or the cast throws
     * ClassCastException, and a null element throws NullPointerException.
     */
    public static Map getRealLabels(List labels){
        Map labelMap = new HashMap();
        Iterator it = labels.iterator();
        while (it.hasNext()) {
        	String label = (String) it.next();
            // The index > 0 guard keeps a label consisting only of the suffix from being cut down
            // to an empty base name.
            if ( label.lastIndexOf("_EN") > 0 && label.endsWith("_EN") ) {
                int iLength = label.length() - "_EN".length();
                String realLabel = label.substring(0, iLength);
                labelMap.put(realLabel, realLabel);   
            } else if ( label.lastIndexOf("_NM") > 0 && label.endsWith("_NM") ) {
                int iLength = label.length() - "_NM".length();
                String realLabel = label.substring(0, iLength);
                labelMap.put(realLabel, realLabel);
            } else if ( label.lastIndexOf("_SI") > 0 && label.endsWith("_SI") ) {
                int iLength = label.length() - "_SI".length();
                String realLabel = label.substring(0, iLength);
                labelMap.put(realLabel, realLabel);
            } else if ( label.lastIndexOf("_ST") > 0 && label.endsWith("_ST") ) {
                int iLength = label.length() - "_ST".length();
                String realLabel = label.substring(0, iLength);
                labelMap.put(realLabel, realLabel);
            } else {
                // Labels without a recognised suffix are stored unchanged.
                String realLabel = label;
                labelMap.put(realLabel, realLabel);
            }
        }   
        return labelMap;
    }
    
    
    /**
     * Returns a one-entry map from the Integer usage to the base name: "seal_SI" gives
     * {KEYUSAGE_SIGNATURE="seal"}, while "seal" gives {0="seal"}. Each key comes from
     * getIntUsageByString on the same literal suffix the branch matched, so key and stripped
     * suffix always agree.
     */
    public static Map getUsageAndRealLbel(String labelWithUsage){
        Map labelMap = new HashMap();
            if ( labelWithUsage.lastIndexOf("_EN") > 0 && labelWithUsage.endsWith("_EN") ) {
                int iLength = labelWithUsage.length() - "_EN".length();
                String realLabel = labelWithUsage.substring(0, iLength);
                Integer IntUsage = new Integer(getIntUsageByString("_EN"));
                labelMap.put(IntUsage, realLabel);
            } else if ( labelWithUsage.lastIndexOf("_NM") > 0 && labelWithUsage.endsWith("_NM") ) {
                int iLength = labelWithUsage.length() - "_NM".length();
                String realLabel = labelWithUsage.substring(0, iLength);
                Integer IntUsage = new Integer(getIntUsageByString("_NM"));
                labelMap.put(IntUsage, realLabel);
            } else if ( labelWithUsage.lastIndexOf("_SI") > 0 && labelWithUsage.endsWith("_SI") ) {
                int iLength = labelWithUsage.length() - "_SI".length();
                String realLabel = labelWithUsage.substring(0, iLength);
                Integer IntUsage = new Integer(getIntUsageByString("_SI"));
                labelMap.put(IntUsage, realLabel);
            } else if ( labelWithUsage.lastIndexOf("_ST") > 0 && labelWithUsage.endsWith("_ST") ) {
                int iLength = labelWithUsage.length() - "_ST".length();
                String realLabel = labelWithUsage.substring(0, iLength);
                Integer IntUsage = new Integer(getIntUsageByString("_ST"));
                labelMap.put(IntUsage, realLabel);
            } else {
                String realLabel = labelWithUsage;
                // Unmatched labels are keyed by 0, the same value getIntUsageByString returns for
                // an unknown suffix.
                labelMap.put(new Integer(0), realLabel);
            }
        return labelMap;
    }
    
    
    /**
     * Strips one suffix using the same rules as getRealLabels: "a_ST" gives "a" and "_ST" gives
     * "_ST". Every branch assigns realLabel, so the initial "" is never returned.
     */
    public static String getRealLabelByLabelWithUsage(String labelWithUsage){
        String realLabel="";
            if ( labelWithUsage.lastIndexOf("_EN") > 0 && labelWithUsage.endsWith("_EN") ) {
                int iLength = labelWithUsage.length() - "_EN".length();
                realLabel = labelWithUsage.substring(0, iLength); 
            } else if ( labelWithUsage.lastIndexOf("_NM") > 0 && labelWithUsage.endsWith("_NM") ) {
                int iLength = labelWithUsage.length() - "_NM".length();
                realLabel = labelWithUsage.substring(0, iLength);
            } else if ( labelWithUsage.lastIndexOf("_SI") > 0 && labelWithUsage.endsWith("_SI") ) {
                int iLength = labelWithUsage.length() - "_SI".length();
                realLabel = labelWithUsage.substring(0, iLength);
            } else if ( labelWithUsage.lastIndexOf("_ST") > 0 && labelWithUsage.endsWith("_ST") ) {
                int iLength = labelWithUsage.length() - "_ST".length();
                realLabel = labelWithUsage.substring(0, iLength);
            } else {
                realLabel = labelWithUsage;
            }
        return realLabel;
    }
    
    /**
     * Returns only the usage half. Together with getRealLabelByLabelWithUsage it gives the same
     * pair that getUsageAndRealLbel puts in its single map entry.
     */
    public static int getUsageByLabelWithUsage(String labelWithUsage){
            int iUsage = 0;
            if ( labelWithUsage.lastIndexOf("_EN") > 0 && labelWithUsage.endsWith("_EN") ) {
                iUsage = getIntUsageByString("_EN");
            } else if ( labelWithUsage.lastIndexOf("_NM") > 0 && labelWithUsage.endsWith("_NM") ) {
                iUsage = getIntUsageByString("_NM");
            } else if ( labelWithUsage.lastIndexOf("_SI") > 0 && labelWithUsage.endsWith("_SI") ) {
                iUsage = getIntUsageByString("_SI");
            } else if ( labelWithUsage.lastIndexOf("_ST") > 0 && labelWithUsage.endsWith("_ST") ) {
                iUsage = getIntUsageByString("_ST");
            } else {
                iUsage = 0;
            }
        return iUsage;
    }


    
}
