/*
 * Builds a KeyApi implementation from a selector of the form code#name, registering a JCA provider
 * first for codes 1, 2 and 3. The code before '#' picks the class, and the text after it goes to
 * that class's constructor. The no-argument createKey follows the same path as code 2.
 */
package com.cn.pelvera.pki.key;

import com.cn.pelvera.pki.key.cos.GeneralCoskey;
import com.cn.pelvera.pki.key.da.DAKeyApp;
import com.cn.pelvera.pki.key.keystore.KeyStoreApp;
import com.cn.pelvera.pki.key.seal.GfaSealApp;
import com.datech.jce.provider.DatechCrypto;

import java.security.Provider;
import java.security.Security;

import org.apache.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class KeyFactory {
	  private static Logger log = Logger.getLogger(KeyFactory.class);
	  /**
	   * Predefined selectors; each begins with a code that createKey(String) accepts.
	   */
	  public static final String KEYSTORE = "2#BC";
	  public static final String GFASEAL = "1#gfasealpkcs11";
	  public static final String DAJCE = "3#DatechCrypto";
	  public static final String FTEPASS = "1#ep1pk111";
	  public static final String[] FTCOSARRAY = {"0#ngp11v211","0#akxdp11"};
	  public static final String GFACOSKEY="0#eSEAL-E_PKCS11";
	  public KeyFactory()
	    {
	    }
		public static KeyApi createKey()
		{
			Provider p = new BouncyCastleProvider();
			// Security.addProvider leaves an already installed provider of the same name in place,
			// so repeated calls register it only once.
			Security.addProvider(p);
			return new KeyStoreApp();
		}
	  public static KeyApi createKey(String lib)
	    {
	      Provider p;
		  if (lib == null || lib.indexOf("#") == -1) {
		        log.error("***lib参数错误****" + lib);
		        return null;
		      }
	      // For example, "1#gfasealpkcs11" splits into ["1", "gfasealpkcs11"], while "a#b#c" gives
	      // three parts and "2#" gives one part, so both of those return null.
	      String[] libNew = lib.split("#");
	      if (libNew == null || libNew.length != 2) {
		        log.error("***lib参数标示错误****" + lib);
		        return null;
		      }
	      if (libNew[0].equals("1"))
	      {
	        p = new BouncyCastleProvider();
	        Security.addProvider(p);
	        return new GfaSealApp(libNew[1]);
	      }
	      if (libNew[0].equals("2"))
	      {
	        p = new BouncyCastleProvider();
	        Security.addProvider(p);
	        return new KeyStoreApp();
	      }
	      if (libNew[0].equals("3")) {
	    	  p = new DatechCrypto();
			     Security.addProvider(p);
			     return new DAKeyApp(libNew[1]);
		      }
	      // Code 0 builds GeneralCoskey without registering any provider.
	      if (libNew[0].equals("0"))
	      {
	            return new GeneralCoskey(libNew[1]);
	      }

	      // An unknown code such as "9#x", or the empty code produced by "#x", ends here with
	      // null.
	      log.error(libNew[0] + "***标示错误****" + libNew[1]);
	      return null;
	    }

}
