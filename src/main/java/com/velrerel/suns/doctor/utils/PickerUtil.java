/*
 * Recolors the selection divider of NumberPicker spinners inside TimePicker and DatePicker
 * widgets. It does this by reflectively replacing the private mSelectionDivider field with a
 * ColorDrawable. The two picker methods walk a fixed child-view layout to find their NumberPickers
 * and pass each one to setNumberPickerDividerColor.
 */
package com.velrerel.suns.doctor.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.lang.reflect.Field;

/**
 * PickerUtil  反射调控
 *
 */
public class PickerUtil {
	
	/**
	 * Private constructor, so this static-only helper is never instantiated.
	 */
	private PickerUtil(){}
	
	public static void  setDatePickerDividerColor(Context context,TimePicker datePicker,int id){
		
		// Assumes child 0 is a LinearLayout holding a NumberPicker at index 0 and a LinearLayout
		// of more pickers at index 1; another layout throws ClassCastException.
		LinearLayout llFirst = (LinearLayout) datePicker.getChildAt(0);
        LinearLayout mSpinners = (LinearLayout) llFirst.getChildAt(1);
        NumberPicker numberPicker = (NumberPicker) llFirst.getChildAt(0);
        setNumberPickerDividerColor(context, numberPicker, id);
        for (int i = 0; i < mSpinners.getChildCount(); i++) {
            // Catching here means a child that is not a NumberPicker is skipped and the loop
            // continues.
            try {
                numberPicker = (NumberPicker) mSpinners.getChildAt(i);
                setNumberPickerDividerColor(context, numberPicker, id);

            } catch (Exception e) {
            }
        }

    }


	public static void setNumberPickerDividerColor(Context context, NumberPicker numberPicker, int id) {
		// getDeclaredFields sees only fields declared on NumberPicker itself; if mSelectionDivider
		// is absent, nothing changes.
		Field[] pickerFields = NumberPicker.class.getDeclaredFields();

		for (Field pf : pickerFields) {
			if (pf.getName().equals("mSelectionDivider")) {
				pf.setAccessible(true);
				try {
					// id is passed to ColorDrawable as an ARGB color value, not resolved as a
					// resource; failures are printed and ignored.
					pf.set(numberPicker, new ColorDrawable(id));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}

				break;
			}
		}
	}
	
	
	public static void  setDatePickerDividerColor(Context context,DatePicker datePicker,int id){
		
		LinearLayout llFirst = (LinearLayout) datePicker.getChildAt(0);
		// Here the spinners sit at child 0 of the first child, and the casts below are not caught,
		// so an unexpected child throws.
		LinearLayout mSpinners = (LinearLayout) llFirst.getChildAt(0);
		for (int i = 0; i < mSpinners.getChildCount(); i++) {
	            NumberPicker numberPicker = (NumberPicker) mSpinners.getChildAt(i);
	            setNumberPickerDividerColor(context, numberPicker, id);
	          
	        }
       
    }
}
