/*
 * Returns the text with two full-width spaces added at its start and after every newline, writing
 * into one char array sized for the worst case.
 */
package com.telrilio.vocabulary.adapter;

/**
 * 在字符串开头及每个换行后插入两个全角空格
 */
public class Blank2ge {
	
	public static String Blank(String text){
		// 开头两个空格，每个换行最多再加两个
		char[] destChar = new char[text.length() * 3 + 2];
		String destCharWithExtra = "　　" + text;
		int j = 0;
		for (int i = 0; i < destCharWithExtra.length(); i++, j++) {
			destChar[j] = destCharWithExtra.charAt(i);
			if(destCharWithExtra.charAt(i) == '\n'){
				destChar[j + 1] = '　';
				destChar[j + 2] = '　';
				j += 2;
			}
		}
		// j counts the chars written, so only the filled part of the buffer becomes the result;
		// for "a\nb" that is 7 chars.
		return String.valueOf(destChar, 0, j);
	}
}
