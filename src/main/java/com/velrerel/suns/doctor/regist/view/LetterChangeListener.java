package com.velrerel.suns.doctor.regist.view;

/** LetterView 的字母变化, letter 是字母的字符编码 */
public interface LetterChangeListener {
	void onLetterChanged(int letter);
}
