/*
 * Prints the text between the last "i_" and the first ".gif" of the sample line, so it prints
 * "Image=edit".
 */
package com.sap.banking.accessibilty;

public class Test
{
	public static void main (String[] args) {
		
		
		String line="ye s ss   i_edit.gif\""; 
		String srchStr= "i_";
		String imageAltName=line.substring(line.lastIndexOf(srchStr)+srchStr.length(), line.indexOf(".gif"));
		
		System.out.println("Image="+imageAltName);
	}

}
