/*
 * Static helpers for display text: currency symbols and ids, thumbnail urls, MD5 hex strings,
 * capitalisation, emptiness tests, price grouping and room lists. The private constructor keeps
 * the class from being instantiated.
 */
package branenix.android.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;

public class Helper {
	private Helper(){
		
	}
	
	/**
	 * Codes match case-sensitively, and currency must not be null. "usd" and "usr" both give "$",
	 * and unknown codes give null.
	 */
	public static String getCurrencyString(String currency){
		if(currency.equals("usd") || currency.equals("usr")){
			return "$";
		}else if(currency.equals("eur")){
			return "€";
		}else if(currency.equals("amd")){
			return "Դ";
		}else{
			return null;
		}
	}
	
	public static String getCurrencyString(int currency){
		if(currency == 1 || currency == 777){
			return "$";
		}else if(currency == 3){
			return "€";
		}else if(currency == 5){
			return "Դ";
		}else{
			return null;
		}
	}
	
	public static int getCurrencyID(String currency){
		if(currency.equals("usd")){
			return 1;
		}else if(currency.equals("eur")){
			return 3;
		}else if(currency.equals("amd")){
			return 5;
		}else if(currency.equals("usr")){
			return 777;
		}else{
			return -1;
		}
	}
	
	/**
	 * Inserts the suffix before the last dot, so "p/a.jpg" becomes "p/a_d1w58h58.jpg". The url
	 * needs a dot: without one, lastIndexOf gives -1 and insert then throws.
	 */
	public static String createSmallImageUrl(String url){
		int index = url.lastIndexOf('.');
		
		StringBuilder stringBuilder = new StringBuilder(url);
		stringBuilder.insert(index, "_d1w58h58");
		
		return stringBuilder.toString();
	}
	
	public static String createBigImageUrl(String url){
		return null;
	}
	
	public static String encodeMD5(String msg){
		final String HEX_CHARS = "0123456789ABCDEF";
		StringBuffer res = new StringBuffer();
		
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			byte[] digest = messageDigest.digest(msg.getBytes());
			// The digest has 16 bytes, and each yields two uppercase hex digits, high nibble
			// first, so 0xA7 gives "A7".
			for (int i = 0; i < 16; i++)
				res.append(HEX_CHARS.charAt((digest[i] & 0xF0) >> 4))
						.append(HEX_CHARS.charAt((digest[i] & 0x0F)));
		} catch (NoSuchAlgorithmException ex) {
			throw new RuntimeException(ex);
		}
		return res.toString();
	}
	
	 
	public static String initCap(String str) {
		if(str == null){
			return null;
		}
		
		return new StringBuilder(str.substring(0, 1).toUpperCase()).append(str.substring(1, str.length()).toLowerCase()).toString();
	}
	
	public static boolean isEmpty(String s){
		return s == null || s.trim().length() == 0;
	}
	
	public static boolean isEmpty(Collection c){
		return c == null || c.size() == 0;
	}
	
	public static boolean isEmpty(Object[] s){
		return s == null || s.length == 0;
	}
	
	public static String getFormatedPrice(int price){
		StringBuilder b = new StringBuilder(price + "");
		
		// Inserts a comma every three digits from the right: 1234567 gets commas at 4 and then 1,
		// giving "1,234,567".
		for(int i=b.length()-3; i>0; i-=3){
			b.insert(i, ',');
		}
		
		return b.toString();
	}
	
	/**
	 * Bits 0 to 4 of value map to the labels 1, 2, 3, 4 and 5+. For example, 21 (binary 10101)
	 * gives "1, 3, 5+"; higher bits are ignored.
	 */
	public static String getRoomsString(int value){
		StringBuilder res = new StringBuilder();
		for(int i=0; i<5; ++i){
			boolean hasRoom = (value >> i & 1) == 1;
			if(hasRoom){
				if(i == 4){
					res.append(res.length() > 0 ? ", 5+" : "5+");
				}else{
					res.append(res.length() > 0 ? ", " + (i+1) : (i+1));
				}
			}
		}
		return res.toString();
	}
}
