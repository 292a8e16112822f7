/*
 * Maps positions to initial-letter sections and back by reading CategoryInfo pinyin on each call,
 * with nothing cached.
 */
package com.velrerel.suns.doctor.regist.view;

import com.velrerel.suns.doctor.regist.bean.CategoryInfo;

import java.util.List;

/**
 * 按拼音首字母给列表分组: 分组是大写首字母的字符编码 (LetterView 的字母), 不是字母的归到 '#'.
 * 列表内容可以之后再填, 每次都按当前内容计算.
 */
public class LetterIndexer {

	private List<CategoryInfo> items;

	public LetterIndexer(List<CategoryInfo> items) {
		this.items = items;
	}

	/** 该位置所在分组的字母; 位置不在列表内时为 0 */
	public int getSectionForPosition(int position) {
		// Out-of-range positions give 0, which no section uses, since letterOf yields only 'A' to
		// 'Z' or '#'.
		if (position < 0 || position >= items.size()) {
			return 0;
		}
		return letterOf(items.get(position));
	}

	/** 该字母分组的第一项的位置; 没有这个字母时为 -1 */
	public int getPositionForSection(int section) {
		// Linear scan where the first match wins; sections are contiguous only if the list is
		// sorted by pinyin.
		for (int i = 0; i < items.size(); i++) {
			if (letterOf(items.get(i)) == section) {
				return i;
			}
		}
		return -1;
	}

	/** 该位置是否是它分组的第一项 */
	public boolean isFirstInSection(int position) {
		int section = getSectionForPosition(position);
		// An invalid position gives section 0, so this returns false for it.
		return section != 0 && getPositionForSection(section) == position;
	}

	private static char letterOf(CategoryInfo info) {
		String pinyin = info.getPinyin();
		// Example: "zhang" gives 'Z'; "1a" gives '1', which then becomes '#'. A null pinyin
		// throws.
		char first = pinyin.length() == 0 ? '#' : Character.toUpperCase(pinyin.charAt(0));
		return first >= 'A' && first <= 'Z' ? first : '#';
	}
}
