/*
 * Maps list positions to the uppercase first letter of each entry's pinyin and back, so a grouped
 * list can tell where a letter group starts. isGroupFirst chains the two lookups.
 */
package com.velrerel.suns.doctor.regist.view;

import com.velrerel.suns.doctor.regist.entity.CommonInfo;

import java.util.List;

public class ListAlphabetIndexer {
	
	private List<CommonInfo> cities;
	
	
	public ListAlphabetIndexer(List<CommonInfo> citys){
		
		this.cities= citys;
	}
	
	
	/**
	 * Returns the letter as an int char code, or 0 for an empty list; with a single entry the
	 * position is ignored.
	 */
	public int getSectionFromPostion(int positon){
		
		char first='\0';
		if(cities.size()!=0){
			
			CommonInfo city;
			if(cities.size()<2){
				
				city = cities.get(0);
			}else{
				
				city = cities.get(positon);
			}
			if(city!=null){

			    first = city.getPinyin().toUpperCase().charAt(0);
			}
		}
		return first;
	}
	
	
	/**
	 * Linear scan returning the first matching index, or -1; for pinyin A, A, B and 'B' it returns
	 * 2.
	 */
	public int getPositionFromSection(int Section){
		
		int sectionIndex=-1;
		for(int i=0;i<cities.size();i++){
			
			if(cities.get(i).getPinyin().toUpperCase().charAt(0)==Section){
				return i;
			}
			
		}
		
		
		return sectionIndex;
	}

	/**
	 * With A, A, B, position 1 maps to 'A', whose first row is 0, so this returns false.
	 */
	public boolean isGroupFirst(int position) {
		int section = getSectionFromPostion(position);
		int position2 = getPositionFromSection(section);
		return position == position2;
	}
}
