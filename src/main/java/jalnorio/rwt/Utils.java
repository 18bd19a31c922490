/*
 * Static helpers, mostly stateless. Fixed-size arrays serve as identity sets where null marks a
 * free slot, and other helpers convert spectral units, parse fixed-width numbers and colours, and
 * handle bits and zero-terminated strings.
 */
package jalnorio.rwt;

import java.awt.Color;
import java.awt.Graphics;

public class Utils{

	private static final String notImplementedYet="Not Implemented Yet";
	/**
	 * Fills the free slot that getObjectIndex finds for null, which is the highest-indexed null. A
	 * full array raises an Error.
	 */
	static public int addObject(Object [] arr, Object obj){
		int index=getObjectIndex(arr,null);
		if (index==-1){
			throw new Error(notImplementedYet);
		}
		arr[index]=obj;
		return index;
	}

	static public void removeObject (Object [] arr, Object obj){
		// obj must be present, since a -1 index throws ArrayIndexOutOfBoundsException.
		arr[getObjectIndex(arr,obj)]=null;
	}

	static public void removeAll(Object[] arr){
		for(int i=arr.length;--i>=0;){
			arr[i]=null;
		}
	}

	/**
	 * Adds each non-null element of rArr that wArr does not already hold by identity. wArr needs
	 * enough null slots, or addObject raises an Error.
	 */
	static public void unite(Object[] wArr, Object[] rArr){
		for(int i=rArr.length;--i>=0;){
			Object tmp;
			if ((tmp=rArr[i])!=null)
				if (getObjectIndex (wArr,tmp)==-1) addObject(wArr,tmp);
		}
	}

	static public void substruct (Object[] wArr, Object[] rArr){
		for(int i=rArr.length; --i>=0;){
			Object tmp;
			int ind;
			if ((tmp=rArr[i])!=null){
				ind=getObjectIndex(wArr,tmp);
				if (ind!=-1) wArr[ind]=null;
			}
		}
	}

	static public int countObjects(Object[] arr){
		int count=0;
		for (int i=arr.length;--i>=0;) if (arr[i]!=null) count++;
		return count;
	}

	/**
	 * Compares by reference, not equals, and scans from the end, so the highest matching index is
	 * returned.
	 */
	static public int getObjectIndex(Object[] arr, Object obj){
		for(int i=arr.length; (--i)>=0;){
			if (arr[i]==obj) return i;
		}
		return -1;
	}

	static public float truncate3(float v){
		// Rounds to three decimals, for example 1.23456 becomes 1234.56, then 1235, then 1.235.
		return Math.round(v*1000f)/1000f;
	}

	/**
	 * Reads a fixed column range [from,to). It returns the default when the line is too short or
	 * the field is blank, and throws NumberFormatException for non-numeric text.
	 */
	static public int extractInt(String line,int from, int to, int defaultValue){
		if (to>line.length()) return defaultValue;
		String num=line.substring(from,to).trim();
		if (num.length()==0) return defaultValue;
		return Integer.valueOf(num).intValue();
	}

	static public double trim (double var,int scale){
		return var;
	}

	static public short unsignedByte(byte b){
		// Negative bytes are masked to 0..255, for example -1 becomes 255.
		if (b>0) return (short)b;
		else return (short)((short)b&255);
	}

	static public float hz2nm(float frequency){
		// Uses the speed of light of about 3e17 nm/s: 3e14 Hz gives 1000 nm.
		return ((float)3E17/frequency);
	}

	static public float hz2mkm(float frequency){
		return ((float)3E14/frequency);
	}

	static public float nm2wavem(float nm){
		return ((float)1E7/nm);
	}

	static public float wavem2nm(float wavem){
		return ((float)1E7/wavem);
	}

	static public float mkm2wavem(float mkm){
		return ((float)1e4/mkm);
	}

	static public float wavem2mkm(float wavem){
		return ((float)1e4/wavem);
	}

	/**
	 * Uses the natural log, not log10: 50 percent becomes 0.5, giving ln 2 ≈ 0.693. Zero gives 0,
	 * and a negative value is clamped to 1e-20, giving about 46.05.
	 */
	static public float tr2ab(float tr,boolean percent){
		if (tr!=0){
			if (percent) tr=tr/100f;
			if(tr<0) tr=(float)1E-20;
			return (float)Math.log(1/tr);
		}
		else return (float)0;
	}

	static public float ab2tr(float ab,boolean percent){
		if (percent) return 100f*(float)(1/Math.pow(Math.E,ab));
		else return (float)(1/Math.pow(Math.E,ab));
	}

	static public float ppm2hz(float ppm){return ppm*60f;}
	static public float hz2ppm(float hz){return hz/60f;}

	static public Error NOT_IMPLEMENTED = new Error(notImplementedYet);

	static public void setXORMode(Graphics g, Color c2){
		Color c1=g.getColor();
		// Each inverted XOR channel is masked to its low 8 bits, so all channels stay in 0..255.
		g.setXORMode(new Color(~(c1.getRed()^c2.getRed())&255,~(c1.getGreen()^c2.getGreen())&255,~(c1.getBlue()^c2.getBlue())&255));
	}

	static public void flipArray(float[] array){
		for (int i=0; i<array.length/2; i++) {
			float temp=array[i];
			array[i]=array[array.length-i-1];
			array[array.length-i-1]=temp;
		}
	}

	/**
	 * The string must be non-empty. A leading '#' selects hex, so "#FF0000" gives 0xFF0000, which
	 * is red; otherwise the digits are read as decimal.
	 */
	static public Color getHtmlColor(String color, String def){
		if (color==null) color=def;
		int encoding=10;
		int rgbToInt=0;
		int startIndex=0;
		if (color.charAt(0)=='#') {encoding=16;startIndex=1;}
		for (int i=startIndex; i<color.length(); i++)
			rgbToInt=rgbToInt*encoding+Character.digit(color.charAt(i),encoding);
		return new Color(rgbToInt);
	}

	static public String charsToString(char[] cInt){
		int i=0;
		for (i=0; i<cInt.length; i++)
			if (cInt[i]==0) break;
		// Keeps the characters before the first zero, e.g. "ab\0" -> "ab".
		if (i>0) return new String(cInt,0,i);
		else return "";
	}

	/**
	 * Shifts s right by from bits, then keeps count low bits. For example getBits(44,2,3): 44
	 * becomes 11, and 11 & 7 = 3. Negative s raises an Error.
	 */
	static public int getBits(int s, int from,  int count){
		if(s<0) throw new Error(notImplementedYet);
		for(int i=from;--i>=0;) s=s/2;
		int divider=0;
		for (int i=count;--i>=0;) {
			divider= divider*2+1;
		}
		return s & divider;
	}

	/**
	 * Case-insensitive substring test.
	 */
	static public boolean evristics (String target, String search){
		if (target.toUpperCase().indexOf(search.toUpperCase())!=-1) return true;
		return false;
	}

	//cuts the string at the first zero byte
	static public String DeleteEndofString(String bstr){
		// The deprecated getBytes keeps only the low 8 bits of each char, so chars above 255 do
		// not come back intact.
		byte[] b=new byte[bstr.length()];
		bstr.getBytes(0,bstr.length(),b,0);
		int z=bstr.length();
		for(int i=0;i<bstr.length();i++){
			if(b[i]==0) {
				z=i;
				break;
			}
		}
		byte[] newb=new byte[z];
		for(int i=0;i<z;i++){
			newb[i]=b[i];
		}
		return new String(newb,0);
	}

}//end of class Utils
