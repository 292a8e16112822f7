/*
 * Lists editable plan text lines held in the public planItems list, with a 1-based serial number
 * and a delete icon on each row. Tapping a row's text opens a single reused dialog that is
 * prefilled with that text. Its sure button writes the edit back to both the tapped TextView and
 * planItems, using the currentPosition and currentTextView recorded at tap time. The canEdit flag
 * decides whether the edit listener is attached and whether the delete icon is shown.
 */
package com.velrerel.suns.doctor.main.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;

import java.util.ArrayList;

public class NormalPlanListAdapter extends BaseAdapter implements View.OnClickListener{

	private Context context;
	/**
	 * Public backing list; it is edited in place by the delete icon and the dialog's sure button.
	 */
	public ArrayList<String> planItems;
	
	private AlertDialog alertDialog;
	private EditText etInputContent;
	private Button btnCancel,btnSure;
	/**
	 * Dialog content view, inflated once in the constructor and reused by every dialog showing.
	 */
	private View inflate;
	/**
	 * currentPosition and currentTextView are set by the last text tap and read by the sure
	 * button, so they always refer to the most recently tapped row.
	 */
	private int currentPosition;
	private TextView currentTextView;
	private boolean canEdit = true; 
	
	public NormalPlanListAdapter(Context context){
		super();
		this.context = context;
		planItems = new ArrayList<String>();
		// The dialog view is inflated before initView and initListener run, because both read
		// children from it.
		inflate = View.inflate(context, R.layout.dialog_input_content, null);
		initView();
		initListener();
	}
	
	private void initListener() {
		btnCancel.setOnClickListener(this);
		btnSure.setOnClickListener(this);
	}

	private void initView() {
		btnCancel = (Button) inflate.findViewById(R.id.btn_cancel);
		btnSure = (Button) inflate.findViewById(R.id.btn_sure);
		etInputContent = (EditText) inflate.findViewById(R.id.et_input_content);
	}



	@Override
	public int getCount() {
		return planItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	class ViewHolder{
		TextView titleTextView;
		TextView serialTextView;
		ImageView deleteImageView;
	}

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {	
		final ViewHolder holder;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.normal_plan_list_item, null);
			holder.titleTextView = (TextView)convertView.findViewById(R.id.tv_item_context);
			holder.serialTextView = (TextView) convertView.findViewById(R.id.tv_serial_number);
			holder.deleteImageView = (ImageView) convertView.findViewById(R.id.iv_delete);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.titleTextView.setText(planItems.get(position));
		// When editing is off, no new edit listener is attached and the delete icon becomes
		// invisible.
		if(canEdit == true){
			holder.titleTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showModifyDialog(holder.titleTextView.getText().toString());
					currentPosition = position;
					currentTextView = holder.titleTextView;
				}
			});
		}else{
			holder.deleteImageView.setVisibility(View.INVISIBLE);
		}
		// The listener is set again on every bind, so position always matches the row currently
		// shown.
		holder.deleteImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				planItems.remove(position);
				// Removing an entry and refreshing makes every following row rebind, which
				// renumbers the serials.
				notifyDataSetChanged();
			}
		});
		// Serial numbers start at 1, so position 0 shows "1".
		holder.serialTextView.setText(String.valueOf(position+1));
		return convertView;
	}

	
	private void showModifyDialog(String content) {
		// The dialog is built once, on first use, and keeps the shared inflate view for later
		// showings.
		if(alertDialog==null){
			alertDialog = new AlertDialog.Builder(context).create();
			alertDialog.setView(inflate);
		}
		etInputContent.setText(content);
		alertDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_cancel:
				alertDialog.dismiss();
			break;
		// Both the visible TextView and planItems at currentPosition receive the same edited text,
		// so the row and the data stay in step.
		case R.id.btn_sure:{
				alertDialog.dismiss();
				currentTextView.setText(etInputContent.getText().toString());
				planItems.set(currentPosition, etInputContent.getText().toString());
			}
			break;
		}
	}

	/**
	 * Stores the argument unchanged: false disables editing on later binds and true enables it.
	 */
	public void setCanNotEdit(boolean canEdit){
		this.canEdit = canEdit;
	}
}
